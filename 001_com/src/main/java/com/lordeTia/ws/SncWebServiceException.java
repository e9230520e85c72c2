/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.lordeTia.ws;

public class SncWebServiceException extends RuntimeException {

    public SncWebServiceException(String message) {
        super(message);
    }
}
