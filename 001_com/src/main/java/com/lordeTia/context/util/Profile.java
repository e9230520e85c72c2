package com.lordeTia.context.util;

import org.springframework.core.env.StandardEnvironment;

public class Profile {

    public static final String DEVELOP = "develop";

    private Profile() {}

    /**
     * Reads spring.profiles.active from the system properties and the environment, so it works
     * before any Spring context exists.
     */
    public static boolean isDevActive() {
        return new StandardEnvironment().matchesProfiles(DEVELOP);
    }
}
