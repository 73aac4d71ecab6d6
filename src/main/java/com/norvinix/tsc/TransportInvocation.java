/*
 * Carries one proxied service call through an interceptor chain and then a fixed pipeline. The
 * Spring-side interceptor fills in the transportor, processor, result transformer, interceptor
 * iterator and a shared parameter map before calling invoke. Each interceptor re-enters invoke,
 * and the shared iterator moves the chain one step. When the iterator is used up or absent, invoke
 * runs the processor, then the transportor, then the transformer, all on the same map. The value
 * ends up in the result field, which every nesting level returns.
 */
package com.norvinix.tsc;

import com.norvinix.tsc.factory.ObjectFactory;
import com.norvinix.tsc.factory.SpringObjectFactory;
import com.norvinix.tsc.interceptor.Interceptor;
import com.norvinix.tsc.protocol.HttpProtocolProcessor;
import com.norvinix.tsc.transfor.ResultTransfor;
import com.norvinix.tsc.transportor.Transportor;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class TransportInvocation {

	public static final String TRANSPORT_INVOCATION="TRANSPORT_INVOCATION";
	
	/**
	 * Thread name plus creation time in milliseconds, so two invocations made on one thread in the
	 * same millisecond get the same name.
	 */
	private String name=Thread.currentThread().getName()+"-"+new Date().getTime();
	
	private Transportor transportor;

	private Iterator<Interceptor> interceptors;
	
	private ResultTransfor resultTransfor;
	
	private HttpProtocolProcessor processor;
	
	private Class<?> resultType;
	
	private Object[] parameters;
	
	private Map<String,Object> map;
	
	private Object result;
	
	/**
	 * Returns the result field rather than a local, so an outer call returns whatever the
	 * innermost call stored. If an interceptor does not call invoke, the pipeline never runs and
	 * result keeps its earlier value, which is null unless setResult was used.
	 */
	public Object invoke() {
		
		// each interceptor is expected to call invoke() again to continue the chain
		if(interceptors!=null && interceptors.hasNext()){
			interceptors.next().intercept(this);
		}else{
			if(processor!=null){
				// The returned string is ignored here; the transportor receives the same map
				// afterwards.
				processor.protocol(map);
			}
			if(transportor!=null){
				result=transportor.transport(map);
			}
			if(resultTransfor!=null){
				// The transformer gets the raw transport result plus the map and replaces result;
				// with no transportor it receives the current result field.
				result=resultTransfor.transfor(result, map);
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private ObjectFactory getObjectFactory(){
		return SpringObjectFactory.getInstance();
	}

	public Transportor getTransportor() {
		return transportor;
	}

	public void setTransportor(Transportor transportor) {
		this.transportor = transportor;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public void setInterceptors(Iterator<Interceptor> interceptors) {
		this.interceptors = interceptors;
	}

	public void setResultTransfor(ResultTransfor resultTransfor) {
		this.resultTransfor = resultTransfor;
	}

	public void setProcessor(HttpProtocolProcessor processor) {
		this.processor = processor;
	}

	public Class<?> getResultType() {
		return resultType;
	}

	public void setResultType(Class<?> resultType) {
		this.resultType = resultType;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getName() {
		return name;
	}
	
}
