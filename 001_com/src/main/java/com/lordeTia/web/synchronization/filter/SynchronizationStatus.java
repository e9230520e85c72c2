/*
 * The seven status values of a synchronization.
 */
package com.lordeTia.web.synchronization.filter;

public enum SynchronizationStatus {
    SUCCESSFUL, WARNING, FAILED, FINISHED, NEW, SCHEDULED, RUNNING
}
