package com.welvinex.awf.web.vc;

/**
 * Raised when a tag template cannot be loaded or rendered.
 */
public class TagException extends RuntimeException {

    public TagException(String message, Throwable cause) {
        super(message, cause);
    }
}
