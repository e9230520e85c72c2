/*
 * Maps an activity log row to its synchronization and to two DataStorageEntity rows, one holding
 * the activity's state and one its resume state.
 */
package com.lordeTia.domain.activity;

import com.lordeTia.domain.CommonEntity;
import com.lordeTia.domain.synchronization.SynchronizationEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * One activity of a synchronization, with the stored state it left and the state to resume from.
 */
@Entity(name = "activityLog")
public class ActivityLogViewEntity implements CommonEntity {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private SynchronizationEntity synchronization;

    @ManyToOne
    private DataStorageEntity activityState;

    @ManyToOne
    private DataStorageEntity resumeState;

    /**
     * JPA needs a no-argument constructor; being protected keeps other code on the public
     * constructor.
     */
    protected ActivityLogViewEntity() {}

    public ActivityLogViewEntity(SynchronizationEntity synchronization, DataStorageEntity activityState, DataStorageEntity resumeState) {
        this.synchronization = synchronization;
        this.activityState = activityState;
        this.resumeState = resumeState;
    }

    /**
     * Null until the entity is persisted and an id is generated.
     */
    @Override
    public Long getEntityId() {
        return id;
    }
}
