/*
 * Scheduler priorities from LOW to HIGH; VALUES holds them, unmodifiable, in declaration order.
 */
package com.lordeTia.domain.synchronization;

import java.util.List;

public enum SchedulerPriority {
    LOW, NORMAL, HIGH;

    public static final List<SchedulerPriority> VALUES = List.of(values());
}
