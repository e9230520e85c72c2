/*
 * Codes a LordeTiaException can carry; only one exists, for authentication requests.
 */
package com.lordeTia.service.mirror.errors;

public enum ErrorCode {
    TOO_MANY_AUTH_REQUESTS
}
