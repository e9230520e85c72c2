package com.lordeTia.context.util;

import java.time.LocalDateTime;

/**
 * Writes straight to the console, for shutdown steps that may run after logging has stopped.
 */
public class ConsoleLog {

    private ConsoleLog() {}

    public static void log(String message) {
        System.out.println(LocalDateTime.now() + " " + message);
    }

    public static void log(String message, Exception e) {
        log(message);
        e.printStackTrace(System.out);
    }
}
