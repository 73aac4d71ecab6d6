/*
 * Marks a type or method with the bean name of its result transformer.
 */
package com.norvinix.tsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ResultTransfor {
	public String beanName();
}
