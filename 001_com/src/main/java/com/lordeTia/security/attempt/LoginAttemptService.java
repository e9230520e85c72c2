package com.lordeTia.security.attempt;

import java.util.Optional;

/**
 * Remembers failed logins per user and tells how long to slow down the next failure.
 */
public interface LoginAttemptService {

    Optional<Long> getFailedLoginCount(String username);

    void successfulLogin(String username);

    void failedLogin(String username);

    Long getDelay(Optional<Long> failedLoginCount);
}
