/*
 * Turns a proxied service method call into a TransportInvocation whose collaborators come from
 * annotations. The transportor, processor and transformer are each read from the method, falling
 * back to the declaring class. Interceptors are collected from both. Each annotation's beanName is
 * resolved through the static Spring factory, and results are cached per Method in shared static
 * maps. Neither the Transportor annotation nor the transportor cache yields a transportor, so the
 * HTTP transportor is used.
 */
package com.norvinix.tsc.spring.interceptor;

import com.norvinix.tsc.TransportInvocation;
import com.norvinix.tsc.annotation.Processor;
import com.norvinix.tsc.factory.SpringObjectFactory;
import com.norvinix.tsc.interceptor.Interceptor;
import com.norvinix.tsc.protocol.HttpProtocolProcessor;
import com.norvinix.tsc.transfor.ResultTransfor;
import com.norvinix.tsc.transportor.HttpTransportor;
import com.norvinix.tsc.transportor.Transportor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.ResolvableType;

public class HttpServiceInterceptor extends ServiceInterceptor {

	private static final HttpTransportor HTTP_TRANSPORTOR = HttpTransportor.getInstance();
	/**
	 * Static caches keyed by Method are shared by every instance and thread. The synchronized
	 * wrapper guards each get and put but not the get-then-put pair, so two threads may both
	 * resolve a method on first use; the later put wins.
	 */
	private static final Map<Method, Transportor> TRANSPORTOR_MAP = Collections.synchronizedMap(new HashMap<Method, Transportor>());
	private static final Map<Method, ResultTransfor> RESULT_TRANSFOR_MAP = Collections.synchronizedMap(new HashMap<Method, ResultTransfor>());
	private static final Map<Method, HttpProtocolProcessor> HTTP_PROTOCOL_PROCESSOR_MAP = Collections.synchronizedMap(new HashMap<Method, HttpProtocolProcessor>());
	private static final Map<Method, List<Interceptor>> INTERCEPTOR_MAP = Collections.synchronizedMap(new HashMap<Method, List<Interceptor>>());
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

	@Override
	protected void prepareInvoke(MethodInvocation invocation, TransportInvocation ti) {

		Method method = invocation.getMethod();
		Object[] args = invocation.getArguments();
		// Transportors can read the call arguments through the invocation stored in the map.
		ti.setParameters(args);

		Class<?> returnType = method.getReturnType();
		// For a collection return type the element type is recorded instead; e.g. List<User> gives
		// User, List<List<User>> gives List, and List<?> or a raw List stays List.
		if (Collection.class.isAssignableFrom(returnType)) {
			Class<?> elementType = ResolvableType.forMethodReturnType(method).asCollection().resolveGeneric(0);
			if (elementType != null) {
				returnType = elementType;
			}
		}
		ti.setResultType(returnType);

		// A new map is made for each call. It holds ti under TRANSPORT_INVOCATION so the
		// processor, transportor and transformer, which get only the map, can reach the parameters
		// and result type.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(TransportInvocation.TRANSPORT_INVOCATION, ti);
		ti.setMap(map);

		// beans named by the method's or the declaring class's annotations
		Transportor transportor = getTransportorFromMethod(method);
		ti.setTransportor(transportor);
		ResultTransfor resultTransfor = getResultTransforFromMethod(method);
		ti.setResultTransfor(resultTransfor);
		HttpProtocolProcessor processor = getHttpProtocolProcessorFromMethod(method);
		ti.setProcessor(processor);

		// This is always a list, possibly empty; an empty list sends invoke straight to the
		// pipeline.
		List<Interceptor> interceptors = getInterceptorsFromMethod(method);

		if (interceptors != null) {
			ti.setInterceptors(interceptors.iterator());
		}
	}

	/**
	 * Calls beanName() reflectively so one helper serves all four annotations. It yields a
	 * String[] for Interceptor and a String for the others, and any reflection failure is rethrown
	 * unchecked.
	 */
	private <T> T getAnnotationBeanName(Annotation an) {
		T result = null;
		try {
			Method method = an.getClass().getMethod("beanName", EMPTY_CLASS_ARRAY);
			result = (T) method.invoke(an, EMPTY_OBJECT_ARRAY);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	/**
	 * Because the fallback is never null, each method is resolved once and then served from the
	 * cache.
	 */
	private Transportor getTransportorFromMethod(Method method) {
		Transportor result = TRANSPORTOR_MAP.get(method);
		if (result == null) {
			result = getBeanFromMethodOrClassAnnotation(method, com.norvinix.tsc.annotation.Transportor.class);
			if (result == null) {
				result = HTTP_TRANSPORTOR;
			}
			TRANSPORTOR_MAP.put(method, result);
		}
		return result;
	}

	private List<Interceptor> getInterceptorsFromMethod(Method method) {
		List<Interceptor> result = INTERCEPTOR_MAP.get(method);
		if (result == null) {
			result = getBeanFromMethodAndClassAnnotation(method, com.norvinix.tsc.annotation.Interceptor.class);
			INTERCEPTOR_MAP.put(method, result);
		}
		return result;
	}

	/**
	 * Null when neither method nor class names a processor; invoke then skips that step.
	 */
	private HttpProtocolProcessor getHttpProtocolProcessorFromMethod(Method method) {
		HttpProtocolProcessor result = HTTP_PROTOCOL_PROCESSOR_MAP.get(method);
		if (result == null) {
			result = getBeanFromMethodOrClassAnnotation(method, Processor.class);
			HTTP_PROTOCOL_PROCESSOR_MAP.put(method, result);
		}
		return result;
	}

	/**
	 * Null when nothing names a transformer, and invoke then keeps the raw transport result.
	 */
	private ResultTransfor getResultTransforFromMethod(Method method) {
		ResultTransfor result = RESULT_TRANSFOR_MAP.get(method);
		if (result == null) {
			result = getBeanFromMethodOrClassAnnotation(method, com.norvinix.tsc.annotation.ResultTransfor.class);
			RESULT_TRANSFOR_MAP.put(method, result);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private <T> T getBeanFromClassAnnotation(Class<?> cls, Class<? extends Annotation> annotationClass) {
		T result = null;
		Annotation annotation = cls.getAnnotation(annotationClass);
		if (annotation != null) {
			Object beanName = getAnnotationBeanName(annotation);
			result = getBeanByBeanName(beanName);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private <T> T getBeanByBeanName(Object beanName) {
		T result = null;
		if (beanName != null) {
			if (beanName instanceof String) {
				result = SpringObjectFactory.getInstance().getObject(beanName.toString());
			} else if (beanName.getClass().isArray()) {
				String[] beanNameArray = (String[]) beanName;
				List<Object> list = new ArrayList<Object>();
				for (String bn : beanNameArray) {
					Object o = SpringObjectFactory.getInstance().getObject(bn);
					if (o != null) {
						list.add(o);
					}
				}
				result = (T) list;
			}
		}
		return result;
	}

	/**
	 * A method-level annotation wins; the class annotation is read only when the method yields no
	 * bean.
	 */
	private <T> T getBeanFromMethodOrClassAnnotation(Method method, Class<? extends Annotation> annotationClass) {
		T result = null;
		if (result == null) {
			result = getBeanFromMethodAnnotation(method, annotationClass);
			if (result == null) {
				result = getBeanFromClassAnnotation(method.getDeclaringClass(), annotationClass);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private <T> T getBeanFromMethodAndClassAnnotation(Method method, Class<? extends Annotation> annotationClass) {
		T result = null;
		if (result == null) {

			List list = new ArrayList();
			List beanList = getBeanFromMethodAnnotation(method, annotationClass);
			if (beanList != null) {
				list.addAll(beanList);
			}
			beanList = getBeanFromClassAnnotation(method.getDeclaringClass(), annotationClass);
			if (beanList != null) {
				list.addAll(beanList);
			}
			result = (T) list;
		}
		return result;
	}

	private <T> T getBeanFromMethodAnnotation(Method method, Class<? extends Annotation> annotationClass) {
		T result = null;
		if (result == null) {
			Annotation annotation = method.getAnnotation(annotationClass);
			if (annotation != null) {
				Object beanName = getAnnotationBeanName(annotation);
				result = getBeanByBeanName(beanName);
			}
		}
		return result;
	}
}
