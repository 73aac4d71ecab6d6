/*
 * Exposes the Spring bean factory through a static instance so code without injection can fetch
 * beans. Spring registers the instance when it calls setApplicationContext.
 */
package com.norvinix.tsc.factory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringObjectFactory implements ObjectFactory,ApplicationContextAware{

	private BeanFactory beanFactory;
	
	private static SpringObjectFactory factory=null;
	
	public final static SpringObjectFactory getInstance(){
		// Null until Spring has called setApplicationContext on an instance.
		return factory;
	}
	
	
	@SuppressWarnings("unchecked")
	public <T> T getObject(String name) {
		T result=null;
		if(beanFactory.containsBean(name)){
			result= (T) beanFactory.getBean(name);
		}
		return result;
	}
	
	public <T> T getObject(Class<T> clazz){
		return beanFactory.getBean(clazz);
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.beanFactory=applicationContext;
		// The latest context-aware instance becomes the static one, replacing any earlier one.
		factory=this;
	}

}
