/*
 * Marker supertype for protocol processors; it declares no methods.
 */
package com.norvinix.tsc.protocol;

public interface ProtocolProcessor {

}
