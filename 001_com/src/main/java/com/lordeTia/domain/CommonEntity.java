package com.lordeTia.domain;

/**
 * Every entity: identified by a numeric id.
 */
public interface CommonEntity {

    Long getEntityId();
}
