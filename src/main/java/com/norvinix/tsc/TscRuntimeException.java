/*
 * Unchecked exception type for this package, with the usual message and cause constructors.
 */
package com.norvinix.tsc;

public class TscRuntimeException extends RuntimeException {

	public TscRuntimeException() {
        super();
    }

    public TscRuntimeException(String message) {
        super(message);
    }

    public TscRuntimeException(Throwable cause) {
        super(cause);
    }

}
