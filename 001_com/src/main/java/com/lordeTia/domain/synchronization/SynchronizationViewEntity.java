package com.lordeTia.domain.synchronization;

import com.lordeTia.domain.CommonEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToMany;

import java.util.HashSet;
import java.util.Set;

/**
 * A synchronization as its lists show it: the stored status (a SynchronizationStatus name) and
 * whether it is waiting or running right now.
 */
@Entity(name = "synchronizationView")
public class SynchronizationViewEntity implements CommonEntity {

    @Id
    @GeneratedValue
    private Long id;

    private String status;

    private Boolean waiting;

    private Boolean running;

    @ManyToMany
    private Set<TagEntity> tags = new HashSet<>();

    protected SynchronizationViewEntity() {}

    public SynchronizationViewEntity(String status, Boolean waiting, Boolean running) {
        this.status = status;
        this.waiting = waiting;
        this.running = running;
    }

    @Override
    public Long getEntityId() {
        return id;
    }

    public Set<TagEntity> getTags() {
        return tags;
    }
}
