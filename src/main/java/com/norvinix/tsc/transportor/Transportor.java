/*
 * Declares a single operation that builds a result from a context map of named values.
 */
package com.norvinix.tsc.transportor;

import java.util.Map;

public interface Transportor {

	Object transport(Map<String, Object> context);

}
