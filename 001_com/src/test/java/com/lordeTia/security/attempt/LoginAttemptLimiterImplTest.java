/*
 * Tests the login limiter that wraps an authentication callback for a user name. A failed attempt
 * is recorded in the attempt service and delayed by the service's delay for one failure before the
 * exception reaches the caller. A successful attempt clears the count. For a user with recorded
 * failures, a fourth concurrent attempt while three are in progress fails at once. It fails with
 * TooManyConcurrentAttemptsException, or with TOO_MANY_AUTH_REQUESTS when a /api/login request is
 * bound to the thread.
 */
package com.lordeTia.security.attempt;

import static com.lordeTia.TestApplication.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.service.LordeTiaException;
import com.lordeTia.service.mirror.errors.ErrorCode;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class LoginAttemptLimiterImplTest {

    private final LoginAttemptService service = context().getBean(LoginAttemptService.class);
    private final LoginAttemptLimiter limiter = context().getBean(LoginAttemptLimiter.class);
    private final Authentication authentication = new TestingAuthenticationToken("ann", "secret");

    @Test
    void failureIsRecordedAndDelayedAndSuccessClearsIt() {
        long start = System.nanoTime();
        assertThrows(BadCredentialsException.class, () -> limiter.limit("ann", () -> { throw new BadCredentialsException("bad"); }));
        // The elapsed time must be at least the delay getDelay gives for a count of 1, in
        // milliseconds.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(service.getDelay(Optional.of(1L))));
        assertEquals(Optional.of(1L), service.getFailedLoginCount("ann"));

        assertSame(authentication, limiter.limit("ann", () -> authentication));
        assertEquals(Optional.empty(), service.getFailedLoginCount("ann"));
    }

    @Test
    void furtherConcurrentAttemptsOfAUserWithFailuresFailFastAndAreAnApiErrorOnApiRequests() throws Exception {
        whileThreeAttemptsRun("ann", () -> {
            assertThrows(TooManyConcurrentAttemptsException.class, () -> limiter.limit("ann", () -> authentication));
            assertThrows(TooManyConcurrentAttemptsException.class, () -> limiter.limit("ann", () -> authentication));
        });
        whileThreeAttemptsRun("ann", () -> {
            // Request attributes are thread-local. They are reset in finally so later code on this
            // thread sees no request.
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("POST", "/api/login")));
            try {
                LordeTiaException apiError = assertThrows(LordeTiaException.class, () -> limiter.limit("ann", () -> authentication));
                assertEquals(ErrorCode.TOO_MANY_AUTH_REQUESTS, apiError.getErrorCode());
            } finally {
                RequestContextHolder.resetRequestAttributes();
            }
        });
        // After the three blocked attempts finished, one more recorded failure still lets a single
        // attempt through.
        service.failedLogin("ann");
        assertSame(authentication, limiter.limit("ann", () -> authentication));
    }

    /**
     * Records a failure first, because the callback below succeeds and so clears the count each
     * time. Three worker threads enter the limiter and block inside the callback. The started
     * latch ensures all three are inside before the fourth attempt runs. The release in finally
     * lets the workers finish even if the fourth attempt's assertions fail. The executor must then
     * end within ten seconds.
     */
    private void whileThreeAttemptsRun(String username, Runnable fourthAttempt) throws Exception {
        service.failedLogin(username);
        CountDownLatch started = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService executor = Executors.newFixedThreadPool(3);
        for (int i = 0; i < 3; i++) {
            executor.submit(() -> limiter.limit(username, () -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return authentication;
            }));
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
        try {
            fourthAttempt.run();
        } finally {
            release.countDown();
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }
}
