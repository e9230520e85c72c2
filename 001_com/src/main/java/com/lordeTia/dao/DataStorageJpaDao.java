/*
 * Reads and writes serialized activity and resume state held in data storage rows linked from
 * activity logs, and deletes rows for a synchronization in repeated select-then-delete rounds. The
 * configured database type chooses which column each query uses: dataAsString on H2, data
 * otherwise. Single-row reads return null when no row matches.
 */
package com.lordeTia.dao;

import com.lordeTia.domain.activity.DataStorageEntity;
import com.lordeTia.domain.synchronization.SynchronizationEntity;

import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class DataStorageJpaDao extends LordeTiaJpaBaseDao<DataStorageEntity> implements DataStorageDao {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final static Class<DataStorageEntity> entityClass = DataStorageEntity.class;

    /**
     * Compared case-insensitively with "h2" by isEmbeddedDb; any other value, including null,
     * selects the data column.
     */
    @Value("${config.db.type}")
    protected String configurationDbType;

    public DataStorageJpaDao() {
        super(entityClass);
    }

    @Override
    public String loadActivityDataByActivityLogId(Long activityLogId) {

        TypedQuery<String> query;

        // Both columns hold the same payload. Reading one while updateData writes the other would
        // lose data, so all three methods must branch identically.
        if(isEmbeddedDb()){
            query = getEntityManager().createQuery("SELECT ds.dataAsString FROM activityLog al JOIN dataStorage ds ON al.activityState = ds AND al.id = :activityLogId", String.class);
        } else {
            query = getEntityManager().createQuery("SELECT ds.data FROM activityLog al JOIN dataStorage ds ON al.activityState = ds AND al.id = :activityLogId", String.class);
        }

        query.setParameter("activityLogId", activityLogId);

        try {
            // Only NoResultException is mapped to null; more than one matching row still throws.
            return query.getSingleResult();
        } catch (NoResultException ignored) {
            return null;
        }
    }

    @Override
    public String loadResumeDataByActivityLogId(Long activityLogId) {

        TypedQuery<String> query;

        if(isEmbeddedDb()){
            query = getEntityManager().createQuery("SELECT ds.dataAsString FROM activityLog al JOIN dataStorage ds ON al.resumeState = ds AND al.id = :activityLogId", String.class);
        } else {
            query = getEntityManager().createQuery("SELECT ds.data FROM activityLog al JOIN dataStorage ds ON al.resumeState = ds AND al.id = :activityLogId", String.class);
        }

        query.setParameter("activityLogId", activityLogId);

        try {
            return query.getSingleResult();
        } catch (NoResultException ignored) {
            return null;
        }
    }

    @Override
    public void updateData(Long dataStorageId, String data) {

        Query query;

        if(isEmbeddedDb()){
            query = getEntityManager().createQuery("UPDATE dataStorage ds SET ds.dataAsString = :data WHERE ds.id = :id");
        } else {
            query = getEntityManager().createQuery("UPDATE dataStorage ds SET ds.data = :data WHERE ds.id = :id");
        }

        query.setParameter("id", dataStorageId);
        query.setParameter("data", data);

        query.executeUpdate();
    }

    private boolean isEmbeddedDb(){
        return "h2".equalsIgnoreCase(this.configurationDbType);
    }

    /**
     * Each round increments the batch number, then reads ids inside readBatchWrapper and deletes
     * them inside deleteBatchWrapper, so callers can give each phase its own transaction. The
     * wrappers must run the runnable before returning, because the ids are passed between the two
     * lambdas through holders. The loop ends only when a select returns no ids, so deleted rows
     * must drop out of the next select. For example, rounds deleting 1000, 1000 and 500 return
     * 2500, and the fourth, empty select stops the loop.
     */
    @Override
    public long selectIdsBySyncIdAndDeleteInBatches(Long syncId, String selectQueryName, int deleteBatchSize, Consumer<Runnable> readBatchWrapper, Consumer<Runnable> deleteBatchWrapper) {

        // Holders let the lambdas update counters and ids, which plain local variables captured by
        // a lambda could not.
        final ValueHolder<Long> deleted = new ValueHolder<>(0L);
        final ValueHolder<Long> batchNumber = new ValueHolder<>(0L);
        final ValueHolder<List<Long>> ids = new ValueHolder<>(List.of());

        do {
            batchNumber.value++;

            readBatchWrapper.accept(() -> {
                logger.info("Removing data from {}. Batch: {}]", SynchronizationEntity.class.getSimpleName(), batchNumber.value);

                TypedQuery<Long> selectNamedQuery = getEntityManager().createNamedQuery(selectQueryName, Long.class);
                selectNamedQuery.setParameter("syncId", syncId);
                selectNamedQuery.setMaxResults(BATCHED_DELETE_BATCH_SIZE);

                ids.value = selectNamedQuery.getResultList();
            });

            deleteBatchWrapper.accept(() -> {
                if (!ids.value.isEmpty()) {
                    // deleteByIds is called with deleteBatchSize, and its returned counts are
                    // summed into the total.
                    deleted.value += deleteByIds(ids.value, entityClass, deleteBatchSize);
                }
            });

        } while(!ids.value.isEmpty());

        return deleted.value;
    }
}
