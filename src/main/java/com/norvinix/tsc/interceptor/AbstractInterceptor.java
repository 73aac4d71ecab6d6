/*
 * Base interceptor with no-op lifecycle methods that forwards intercept to doIntercept.
 */
package com.norvinix.tsc.interceptor;

import com.norvinix.tsc.TransportInvocation;

public abstract class AbstractInterceptor implements Interceptor {

	public void init() {
	}

	public void destroy() {
	}

	public void intercept(TransportInvocation invocation) {
		// The boolean from doIntercept is discarded.
		doIntercept(invocation);
	}
	
	protected abstract boolean doIntercept(TransportInvocation invocation);

}
