/*
 * Lookup of objects either by name or by type.
 */
package com.norvinix.tsc.factory;

public interface ObjectFactory {

	public <T> T getObject(String name);
	
	public <T> T getObject(Class<T> clazz);
	
}
