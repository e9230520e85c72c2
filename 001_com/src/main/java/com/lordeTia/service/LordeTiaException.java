/*
 * Unchecked exception that may carry an ErrorCode; the message-only constructor leaves both the
 * code and the cause null.
 */
package com.lordeTia.service;

import com.lordeTia.service.mirror.errors.ErrorCode;

public class LordeTiaException extends RuntimeException {

    private final ErrorCode errorCode;

    public LordeTiaException(String message) {
        this(null, message, null);
    }

    public LordeTiaException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
