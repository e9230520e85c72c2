package com.lordeTia.service.mirror.replication.async;

import com.lordeTia.domain.synchronization.SchedulerPriority;

import org.springframework.stereotype.Component;

/**
 * Gives each scheduler priority its own multi-queue priority.
 */
@Component
public class PriorityMapper {

    public int toMultiQueuePriority(SchedulerPriority priority) {
        return priority.ordinal();
    }
}
