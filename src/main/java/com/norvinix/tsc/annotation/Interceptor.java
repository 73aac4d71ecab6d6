/*
 * Marks a type or method with the names of interceptor beans to run around its calls.
 */
package com.norvinix.tsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Interceptor {
	public String[] beanName();
}
