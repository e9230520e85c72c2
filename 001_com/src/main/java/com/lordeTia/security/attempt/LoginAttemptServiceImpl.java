package com.lordeTia.security.attempt;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Counts failed logins per user in memory; a successful login clears the count.
 */
@Service
public class LoginAttemptServiceImpl implements LoginAttemptService {

    /**
     * Each failure adds this much delay, up to MAX_DELAY_MILLIS.
     */
    static final long DELAY_STEP_MILLIS = 500L;
    static final long MAX_DELAY_MILLIS = 5000L;

    private final Map<String, Long> failedLoginCounts = new ConcurrentHashMap<>();

    @Override
    public Optional<Long> getFailedLoginCount(String username) {
        return Optional.ofNullable(failedLoginCounts.get(username));
    }

    @Override
    public void successfulLogin(String username) {
        failedLoginCounts.remove(username);
    }

    @Override
    public void failedLogin(String username) {
        failedLoginCounts.merge(username, 1L, Long::sum);
    }

    @Override
    public Long getDelay(Optional<Long> failedLoginCount) {
        return Math.min(failedLoginCount.orElse(0L) * DELAY_STEP_MILLIS, MAX_DELAY_MILLIS);
    }
}
