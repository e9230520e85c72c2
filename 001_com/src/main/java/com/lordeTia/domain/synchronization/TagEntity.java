/*
 * Maps a named tag, identified by a generated id; the protected no-argument constructor is for
 * JPA, the public one for callers.
 */
package com.lordeTia.domain.synchronization;

import com.lordeTia.domain.CommonEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

@Entity(name = "tag")
public class TagEntity implements CommonEntity {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    protected TagEntity() {}

    public TagEntity(String name) {
        this.name = name;
    }

    @Override
    public Long getEntityId() {
        return id;
    }
}
