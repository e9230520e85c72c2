/*
 * Takes a user name and a supplier that performs the authentication, and returns an
 * Authentication.
 */
package com.lordeTia.security.attempt;

import java.util.function.Supplier;

import org.springframework.security.core.Authentication;

public interface LoginAttemptLimiter {

    Authentication limit(String username, Supplier<Authentication> authenticator);
}
