/*
 * Declares a single conversion step that takes an object and a map of named context values and
 * returns a new object.
 */
package com.norvinix.tsc.transfor;

import java.util.Map;

public interface Transfor {

	Object transfor(Object object, Map<String,Object> context);
}
