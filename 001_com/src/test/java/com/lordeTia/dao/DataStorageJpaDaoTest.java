/*
 * Tests DataStorageDao against the shared test database, which is emptied before each test. The
 * first test reads an activity log's activity and resume data. Which column is read and written
 * depends on the dao's configurationDbType field. The other tests cover batched deletes and
 * paginated IN-list queries. The helpers persist in their own transactions. transactional(counter)
 * hands the dao a per-batch callback that counts how many batches it opened.
 */
package com.lordeTia.dao;

import static com.lordeTia.TestApplication.context;
import static com.lordeTia.TestApplication.entityManager;
import static com.lordeTia.TestApplication.inTransaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordeTia.TestApplication;
import com.lordeTia.domain.activity.ActivityLogViewEntity;
import com.lordeTia.domain.activity.DataStorageEntity;
import com.lordeTia.domain.synchronization.SynchronizationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class DataStorageJpaDaoTest {

    /**
     * A singleton from the shared context, so any field changed on it stays changed for later
     * tests unless restored.
     */
    private final DataStorageDao dao = context().getBean(DataStorageDao.class);

    @BeforeEach
    void emptyDatabase() {
        TestApplication.deleteAllData();
    }

    /**
     * Returns the same instance, which after the transaction carries its generated id.
     */
    private <T> T persisted(T entity) {
        inTransaction(() -> entityManager().persist(entity));
        return entity;
    }

    /**
     * Collects the ids returned by dao.persist in insertion order, all inside one transaction.
     */
    private List<Long> persistData(SynchronizationEntity sync, int count) {
        List<Long> ids = new ArrayList<>();
        inTransaction(() -> {
            for (int i = 0; i < count; i++) {
                ids.add(dao.persist(new DataStorageEntity(sync, "data", "text")));
            }
        });
        return ids;
    }

    /**
     * The dao calls this once per batch. The counter shows how the work was split, and each batch
     * runs in its own transaction.
     */
    private static Consumer<Runnable> transactional(AtomicInteger calls) {
        return batch -> {
            calls.incrementAndGet();
            inTransaction(batch);
        };
    }

    @Test
    void activityAndResumeDataAreReadAndUpdatedThroughTheFieldOfTheDatabaseType() {
        SynchronizationEntity sync = persisted(new SynchronizationEntity());
        DataStorageEntity resume = persisted(new DataStorageEntity(sync, "resume data", "resume text"));
        DataStorageEntity activity = persisted(new DataStorageEntity(sync, "activity data", "activity text"));
        Long logId = persisted(new ActivityLogViewEntity(sync, activity, resume)).getEntityId();

        assertEquals("activity text", dao.loadActivityDataByActivityLogId(logId));
        assertEquals("resume text", dao.loadResumeDataByActivityLogId(logId));
        // An activity log id that does not exist gives null rather than an exception.
        assertNull(dao.loadActivityDataByActivityLogId(logId + 100));
        inTransaction(() -> dao.updateData(resume.getEntityId(), "new resume text"));
        assertEquals("new resume text", dao.loadResumeDataByActivityLogId(logId));

        // With "postgresql" the dao reads and updates the data column instead of the text column,
        // so the reads switch from "activity text" to "activity data". The finally block restores
        // "h2" because the bean is shared.
        ReflectionTestUtils.setField(dao, "configurationDbType", "postgresql");
        try {
            assertEquals("activity data", dao.loadActivityDataByActivityLogId(logId));
            inTransaction(() -> dao.updateData(resume.getEntityId(), "new resume data"));
            assertEquals("new resume data", dao.loadResumeDataByActivityLogId(logId));
        } finally {
            ReflectionTestUtils.setField(dao, "configurationDbType", "h2");
        }
    }

    @Test
    void deletesOneSynchronizationsDataInBatches() {
        SynchronizationEntity sync = persisted(new SynchronizationEntity());
        SynchronizationEntity other = persisted(new SynchronizationEntity());
        persistData(sync, 3);
        List<Long> kept = persistData(other, 1);
        AtomicInteger reads = new AtomicInteger();
        AtomicInteger deletes = new AtomicInteger();

        // Three rows with batch size 2 give two read batches and two delete batches (2 + 1). The
        // row of the other synchronization must survive.
        assertEquals(3, dao.selectIdsBySyncIdAndDeleteInBatches(sync.getEntityId(), DataStorageEntity.SELECT_IDS_BY_SYNC_ID, 2,
                transactional(reads), transactional(deletes)));
        assertEquals(2, reads.get());
        assertEquals(2, deletes.get());
        assertEquals(kept, dao.findAllIds());
    }

    @Test
    void batchedDeletesAndPaginatedQueriesSplitTheirWork() {
        AtomicInteger batches = new AtomicInteger();
        // An empty table deletes nothing and never calls the batch callback.
        assertEquals(0, dao.deleteInBatches(DataStorageEntity.DELETE_IN_RANGE, transactional(batches)));
        assertEquals(0, batches.get());

        List<Long> ids = persistData(null, 1500);
        var emf = entityManager().getEntityManagerFactory();
        // Named queries are added to the factory at runtime. A short-lived EntityManager builds
        // them and is closed by try-with-resources.
        try (var em = emf.createEntityManager()) {
            emf.addNamedQuery("test.idsIn", em.createQuery("SELECT ds.id FROM dataStorage ds WHERE ds.id IN :ids"));
            emf.addNamedQuery("test.updateIn", em.createQuery("UPDATE dataStorage ds SET ds.data = 'x' WHERE ds.id IN :ids"));
        }
        // 1500 ids in one IN parameter must come back complete and in order. updateAll must report
        // 1500 changed rows.
        assertEquals(ids, new LordeTiaJpaBaseDao.PaginatedQuery("test.idsIn", entityManager()).queryAll("ids", ids));
        inTransaction(() -> assertEquals(1500, new LordeTiaJpaBaseDao.PaginatedQuery("test.updateIn", entityManager()).updateAll("ids", ids)));

        AtomicInteger reads = new AtomicInteger();
        AtomicInteger deletes = new AtomicInteger();
        // Over the id range 0 to 5000 the 1500 rows take three read calls but only two delete
        // calls.
        assertEquals(1500, dao.selectIdsAndDeleteInBatches(DataStorageEntity.SELECT_IDS_IN_RANGE, 0, 5000,
                transactional(reads), transactional(deletes)));
        assertEquals(3, reads.get());
        assertEquals(2, deletes.get());

        persistData(null, 3);
        // The batches counter still holds 0 from above, so 1 means the three rows went in a single
        // batch.
        assertEquals(3, dao.deleteInBatches(DataStorageEntity.DELETE_IN_RANGE, transactional(batches)));
        assertEquals(1, batches.get());
        assertEquals(0, dao.getCount());
    }
}
