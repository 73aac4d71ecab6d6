/*
 * Spring method interceptor base class that handles each call on a proxied service through a new
 * TransportInvocation. Subclasses fill that invocation in prepareInvoke. The invocation's result
 * is returned to the caller.
 */
package com.norvinix.tsc.spring.interceptor;

import com.norvinix.tsc.TransportInvocation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;

public abstract class ServiceInterceptor implements MethodInterceptor, BeanClassLoaderAware, InitializingBean {

	private Class<?> serviceInterface;

	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

	/**
	 * Spring calls this after injecting properties, so a missing serviceInterface fails at context
	 * startup rather than on the first call.
	 */
	public void afterPropertiesSet() throws Exception {
		prepare();
	}

	private void prepare() {
		if (serviceInterface == null) {
			throw new IllegalArgumentException("Property 'serviceInterface' is required");
		}
	}

	public void setBeanClassLoader(ClassLoader classLoader) {
		this.beanClassLoader = classLoader;
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		return doInvoke(invocation);
	}

	/**
	 * A fresh TransportInvocation per call keeps the iterator, map and result apart between
	 * concurrent calls. invocation.proceed() is never called, so the returned value comes from
	 * ti.invoke() instead of the target method.
	 */
	protected Object doInvoke(MethodInvocation invocation) throws Throwable {
		TransportInvocation ti = new TransportInvocation();
		prepareInvoke(invocation, ti);
		Object result = ti.invoke();
		return result;
	}

	protected abstract void prepareInvoke(MethodInvocation invocation, TransportInvocation ti);

	public Class<?> getServiceInterface() {
		return this.serviceInterface;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public ClassLoader getBeanClassLoader() {
		return this.beanClassLoader;
	}
}
