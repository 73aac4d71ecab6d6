/*
 * Narrows Transfor to a marker subtype that adds no methods of its own.
 */
package com.norvinix.tsc.transfor;

public interface ResultTransfor extends Transfor {

}
