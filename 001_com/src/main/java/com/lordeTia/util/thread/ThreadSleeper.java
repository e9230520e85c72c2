package com.lordeTia.util.thread;

public class ThreadSleeper {

    /**
     * An interrupt ends the sleep early and stays set on the thread.
     */
    public void sleepFor(Long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
