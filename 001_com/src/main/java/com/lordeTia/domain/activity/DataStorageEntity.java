/*
 * Maps stored activity state, linked to the synchronization it belongs to, and defines three named
 * queries over it: ids by synchronization, and a select and a bulk delete over an id range. The
 * range queries exclude the lower bound and include the upper, so idLower 100 and idUpper 200
 * cover ids 101 through 200.
 */
package com.lordeTia.domain.activity;

import com.lordeTia.domain.CommonEntity;
import com.lordeTia.domain.synchronization.SynchronizationEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;

import org.hibernate.Length;

/**
 * Stored state of an activity of a synchronization. The text lives in dataAsString on the
 * embedded H2 database and in data on the others.
 */
@Entity(name = "dataStorage")
@NamedQuery(name = DataStorageEntity.SELECT_IDS_BY_SYNC_ID,
        query = "SELECT ds.id FROM dataStorage ds WHERE ds.synchronization.id = :syncId")
@NamedQuery(name = DataStorageEntity.SELECT_IDS_IN_RANGE,
        query = "SELECT ds.id FROM dataStorage ds WHERE ds.id > :idLower AND ds.id <= :idUpper")
@NamedQuery(name = DataStorageEntity.DELETE_IN_RANGE,
        query = "DELETE FROM dataStorage ds WHERE ds.id > :idLower AND ds.id <= :idUpper")
public class DataStorageEntity implements CommonEntity {

    /**
     * The annotations above refer to these constants, so callers that use them stay in step with
     * the query names.
     */
    public static final String SELECT_IDS_BY_SYNC_ID = "dataStorage.selectIdsBySyncId";
    public static final String SELECT_IDS_IN_RANGE = "dataStorage.selectIdsInRange";
    public static final String DELETE_IN_RANGE = "dataStorage.deleteInRange";

    @Id
    @GeneratedValue
    private Long id;

    @Lob
    private String data;

    /**
     * LONG32 asks Hibernate for a column wide enough for long text without making it a LOB.
     */
    @Column(length = Length.LONG32)
    private String dataAsString;

    @ManyToOne
    private SynchronizationEntity synchronization;

    protected DataStorageEntity() {}

    public DataStorageEntity(SynchronizationEntity synchronization, String data, String dataAsString) {
        this.synchronization = synchronization;
        this.data = data;
        this.dataAsString = dataAsString;
    }

    @Override
    public Long getEntityId() {
        return id;
    }
}
