package com.lordeTia.security.runas;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Runs a task as the background user, for work that no signed-in user started.
 */
public class RunAsBackgroundUserCallback {

    public static final String BACKGROUND_USER = "background";

    private static final Authentication BACKGROUND_AUTHENTICATION = UsernamePasswordAuthenticationToken.authenticated(
            BACKGROUND_USER, null, AuthorityUtils.createAuthorityList("ROLE_BACKGROUND"));

    public void run(Runnable task) {
        SecurityContext previous = SecurityContextHolder.getContext();
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(BACKGROUND_AUTHENTICATION);
        SecurityContextHolder.setContext(context);
        try {
            task.run();
        } finally {
            // An empty previous context is cleared rather than set, so the thread keeps no
            // security state it did not have.
            if (previous.getAuthentication() == null) {
                SecurityContextHolder.clearContext();
            } else {
                SecurityContextHolder.setContext(previous);
            }
        }
    }
}
