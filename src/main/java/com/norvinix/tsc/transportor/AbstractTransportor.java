/*
 * Template base class whose transport method only hands the context map to the subclass's
 * doTransport and returns that result unchanged.
 */
package com.norvinix.tsc.transportor;

import java.util.Map;

public abstract class AbstractTransportor implements Transportor {

	@Override
	public Object transport(Map<String, Object> context) {
		return doTransport(context);
	}

	protected abstract Object doTransport(Map<String, Object> context);

}
