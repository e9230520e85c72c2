/*
 * Unchecked exception with a fixed message, needing no argument.
 */
package com.lordeTia.security.attempt;

public class TooManyConcurrentAttemptsException extends RuntimeException {

    public TooManyConcurrentAttemptsException() {
        super("Too many concurrent login attempts.");
    }
}
