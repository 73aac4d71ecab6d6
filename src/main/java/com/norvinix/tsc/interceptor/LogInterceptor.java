/*
 * Prints its own class name, then continues the invocation chain.
 */
package com.norvinix.tsc.interceptor;

import com.norvinix.tsc.TransportInvocation;

public class LogInterceptor extends AbstractInterceptor {

	@Override
	public boolean doIntercept(TransportInvocation invocation) {
		System.out.println(this.getClass().getName());
		// Stores the downstream result in the invocation, which the outer invoke returns.
		invocation.invoke();
		return true;
	}

}
