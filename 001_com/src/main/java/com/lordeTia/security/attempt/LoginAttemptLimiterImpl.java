package com.lordeTia.security.attempt;

import com.lordeTia.service.LordeTiaException;
import com.lordeTia.service.mirror.errors.ErrorCode;
import com.lordeTia.util.thread.ThreadSleeper;
import com.lordeTia.web.api.ApiCall;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helps limiting resource usage when bad credentials are received.
 * <p>In order to achieve that it uses two strategies:
 * <ol>
 * <li>limit the number of concurrent authentications per user</li>
 * <li>look up previous bad credentials attempts and introduce a slowing down in login response</li>
 * </ol>
 * <p>Login resource usage limiter
 */
@Component
public class LoginAttemptLimiterImpl implements LoginAttemptLimiter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Collecting numbers of current authentication attempts per user.
     * Used to limit the number of concurrent requests.
     */
    private final ConcurrentHashMap<String, Integer> loginCounts = new ConcurrentHashMap<>();

    private final LoginAttemptService loginAttemptService;

    @Value("${lordeTia.security.preventConcurrentFailingLoginAttempts:true}")
    private boolean preventConcurrentFailingLoginAttempts;

    /**
     * The service must be able to report, record and delay failed logins for a given user name.
     */
    public LoginAttemptLimiterImpl(LoginAttemptService loginAttemptService) {
        this.loginAttemptService = loginAttemptService;
    }

    /**
     * Limits failed login attempts by time of authentication.
     * @param authenticator delivers a single-time valid Authentication for given username
     * @return a valid authentication
     */
    @Override
    @Transactional(propagation = Propagation.NEVER)
    public Authentication limit(String username, Supplier<Authentication> authenticator) {
        Optional<Long> count = loginAttemptService.getFailedLoginCount(username);
        // An empty failed-login count counts as zero, so users who have never failed skip the
        // concurrency limit.
        boolean userWithPreviousAttempts = count.orElse(0L) > 0L;

        // Limit number of concurrent requests for a single user based on property
        Consumer<Runnable> concurrentRequestLimiter =
                preventConcurrentFailingLoginAttempts && userWithPreviousAttempts ?
                runnable -> runnable.run() : runnable -> {};
        // Start and finish share one limiter, so counting is on or off for the whole call.
        boolean counted = false;
        try {
            // A fourth concurrent attempt throws here before the authenticator runs, and that
            // exception goes through failed-login handling like bad credentials.
            concurrentRequestLimiter.accept(() -> authenticationStarted(username));
            counted = true;
            Authentication authentication = authenticator.get();
            loginAttemptService.successfulLogin(username);
            return authentication;
        } catch(Exception e) {
            handleFailedAuthentication(e, username);
            // Reached only when handling did not already throw the dedicated API error.
            throw e;
        } finally {
            // Only an attempt that was counted is uncounted; a refused one leaves the count as is.
            if (counted) {
                concurrentRequestLimiter.accept(() -> loginFinished(username));
            }
        }
    }

    private void handleFailedAuthentication(Exception e, String username) {
        loginAttemptService.failedLogin(username);
        // Concurrency rejections return without the delay, so they fail fast.
        if (TooManyConcurrentAttemptsException.class.isAssignableFrom(e.getClass())) {
            logger.debug("Too many login attempts.");

            // For API requests report a dedicated error code
            if (ApiCall.isApiRequest()) {
                throw new LordeTiaException(ErrorCode.TOO_MANY_AUTH_REQUESTS, e.getMessage(), e);
            }

            return;
        }

        // Read after failedLogin so the delay reflects the attempt just recorded.
        Long delay = loginAttemptService.getDelay(loginAttemptService.getFailedLoginCount(username));
        if (delay > 0) {
            logger.info("Bad credentials for user '{}'. Delay: {}", username, delay);
            // Sleeps on the request thread, slowing the failed response before the exception is
            // rethrown.
            new ThreadSleeper().sleepFor(delay);
        }
    }

    /**
     * Limits concurrent authentications for a single user to three.
     */
    private void authenticationStarted(String username) {
        // compute is atomic per user name, and if the function throws, the mapping is left
        // unchanged. With a count of 3, a fourth call throws and the count stays 3 until one of
        // the three running attempts finishes.
        loginCounts.compute(username, (user, counter) -> {
            if (counter == null) {
                counter = 1;
            } else {
                counter++;
            }
            if (counter > 3) {
                throw new TooManyConcurrentAttemptsException();
            }
            return counter;
        });
    }

    /**
     * Invoked when the authentication invocation terminates, with success or failure.
     */
    private void loginFinished(String username) {
        // The entry is removed once it reaches zero, so idle users leave no trace in the map. An
        // absent user is ignored.
        loginCounts.computeIfPresent(username, (user, counter) -> {
            counter--;
            if (counter <= 0) {
                return null;
            } else {
                return counter;
            }
        });
    }
}
