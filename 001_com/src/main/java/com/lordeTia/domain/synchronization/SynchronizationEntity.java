/*
 * Maps a synchronization, identified by a generated id, with its many-to-many set of tags.
 */
package com.lordeTia.domain.synchronization;

import com.lordeTia.domain.CommonEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToMany;

import java.util.HashSet;
import java.util.Set;

@Entity(name = "synchronization")
public class SynchronizationEntity implements CommonEntity {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToMany
    private Set<TagEntity> tags = new HashSet<>();

    @Override
    public Long getEntityId() {
        return id;
    }

    /**
     * Returns the live set, so changes made by callers change the entity's tags.
     */
    public Set<TagEntity> getTags() {
        return tags;
    }
}
