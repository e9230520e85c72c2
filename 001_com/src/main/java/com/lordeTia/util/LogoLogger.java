/*
 * Logs a text banner at info level, with the given version filled into the {} placeholder;
 * backslashes are doubled in the text block so that each prints once.
 */
package com.lordeTia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoLogger {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void logLogo(String version) {
        logger.info("""

                  _                   _       _____ _
                 | |    ___  _ __ __| | ___|_   _(_) __ _
                 | |   / _ \\| '__/ _` |/ _ \\ | | | |/ _` |
                 | |__| (_) | | | (_| |  __/ | | | | (_| |
                 |_____\\___/|_|  \\__,_|\\___| |_| |_|\\__,_|   version {}
                """, version);
    }
}
