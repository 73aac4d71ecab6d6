/*
 * Turns any input into its toString text and returns null for a null input; the context map is
 * never read.
 */
package com.norvinix.tsc.transfor;

import java.util.Map;

public class StringResultTransfor implements ResultTransfor {

	@Override
	public Object transfor(Object object, Map<String, Object> context) {
		String result = null;
		if (object != null) {
			result = object.toString();
		}
		return result;
	}

}
