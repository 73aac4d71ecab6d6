/*
 * Lifecycle hooks plus one call step in an invocation chain.
 */
package com.norvinix.tsc.interceptor;

import com.norvinix.tsc.TransportInvocation;

public interface Interceptor {
	public void init();

	public void destroy();

	public void intercept(TransportInvocation invocation);
}
