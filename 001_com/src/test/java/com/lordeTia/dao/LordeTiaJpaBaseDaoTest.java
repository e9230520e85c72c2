/*
 * Tests the generic base DAO through two beans: synchronization views and activity log views. Each
 * persisted entity gets a short name keyed by its generated id. Results compare as the sorted,
 * joined names, so a result of c and a reads "ac" and an empty result reads "". The first test
 * covers count, load, find by id or page, named queries with positional and named parameters,
 * single results, update and remove. The second test checks every filter operator, the status and
 * tag rules, AND and OR groups, ordering, paging, and filtering of activity logs through their
 * synchronization.
 */
package com.lordeTia.dao;

import static com.lordeTia.TestApplication.context;
import static com.lordeTia.TestApplication.entityManager;
import static com.lordeTia.TestApplication.inTransaction;
import static com.lordeTia.dao.filter.ConditionEntry.RUNNING;
import static com.lordeTia.dao.filter.ConditionEntry.STATUS;
import static com.lordeTia.dao.filter.ConditionEntry.TAG;
import static com.lordeTia.dao.filter.ConditionEntry.WAITING;
import static com.lordeTia.dao.filter.ConditionGroup.ConditionGroupOperator.AND;
import static com.lordeTia.dao.filter.ConditionGroup.ConditionGroupOperator.OR;
import static com.lordeTia.dao.filter.ConditionItem.ConditionItemOperator.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.TestApplication;
import com.lordeTia.dao.filter.Condition;
import com.lordeTia.dao.filter.ConditionGroup;
import com.lordeTia.dao.filter.ConditionItem;
import com.lordeTia.dao.filter.LordeTiaFilter;
import com.lordeTia.domain.CommonEntity;
import com.lordeTia.domain.activity.ActivityLogViewEntity;
import com.lordeTia.domain.synchronization.SynchronizationEntity;
import com.lordeTia.domain.synchronization.SynchronizationViewEntity;
import com.lordeTia.domain.synchronization.TagEntity;
import com.welvinex.awf.page.Page;
import com.welvinex.awf.page.PageInfo;

import jakarta.persistence.NoResultException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * getBean with the raw LordeTiaBaseDao class is assigned to parameterized fields, which needs the
 * unchecked suppression.
 */
@SuppressWarnings("unchecked")
class LordeTiaJpaBaseDaoTest {

    private final LordeTiaBaseDao<SynchronizationViewEntity> syncViews = context().getBean("synchronizationViewDao", LordeTiaBaseDao.class);
    private final LordeTiaBaseDao<ActivityLogViewEntity> activityLogs = context().getBean("activityLogViewDao", LordeTiaBaseDao.class);
    /**
     * Filled by persisted. Lookups of an id that was never registered give null.
     */
    private final Map<Long, String> names = new HashMap<>();

    @BeforeEach
    void emptyDatabase() {
        TestApplication.deleteAllData();
    }

    /**
     * The name is stored only after the persist transaction, once the entity has its id.
     */
    private <T extends CommonEntity> T persisted(String name, T entity) {
        inTransaction(() -> entityManager().persist(entity));
        names.put(entity.getEntityId(), name);
        return entity;
    }

    /**
     * Sorting makes the string independent of the order the DAO returns rows in.
     */
    private String names(List<? extends CommonEntity> entities) {
        return entities.stream().map(e -> names.get(e.getEntityId())).sorted().collect(Collectors.joining());
    }

    /**
     * Puts all conditions into one AND group. With no conditions it matches every row ("abcd"
     * below).
     */
    private static LordeTiaFilter filter(Condition... conditions) {
        LordeTiaFilter filter = new LordeTiaFilter();
        filter.setFilterConditions(new ConditionGroup(AND, conditions));
        return filter;
    }

    @Test
    void genericCallsPersistFindAndRemove() {
        SynchronizationViewEntity a = persisted("a", new SynchronizationViewEntity("NEW", false, false));
        persisted("b", new SynchronizationViewEntity("FAILED", false, false));
        persisted("c", new SynchronizationViewEntity("FAILED", false, false));
        var emf = entityManager().getEntityManagerFactory();
        try (var em = emf.createEntityManager()) {
            // The same query with a positional ?1 and a named :status parameter exercises both
            // find overloads.
            emf.addNamedQuery("test.byStatusAt", em.createQuery("SELECT s FROM synchronizationView s WHERE s.status = ?1 ORDER BY s.id"));
            emf.addNamedQuery("test.byStatus", em.createQuery("SELECT s FROM synchronizationView s WHERE s.status = :status ORDER BY s.id"));
        }

        assertEquals(3, syncViews.getCount());
        assertEquals("abc", names(syncViews.loadAll()));
        assertEquals(3, syncViews.findAllIds().size());
        assertEquals("a", names(List.of(syncViews.findById(a.getEntityId()))));
        assertNull(syncViews.findById(null));
        assertTrue(syncViews.findByIds(List.of()).isEmpty());
        // Ids here are consecutive, so starting one past a's id gives b and c with a limit of 5,
        // and only b with a limit of 1.
        assertEquals("bc", names(syncViews.find(a.getEntityId() + 1, 5)));
        assertEquals("b", names(syncViews.find(a.getEntityId() + 1, 1)));
        assertEquals("bc", names(syncViews.find("test.byStatusAt", "FAILED")));
        assertEquals("bc", names(syncViews.find("test.byStatus", Map.of("status", "FAILED"))));
        // PageInfo(1, 5) skips the first of the id-ordered rows b and c, leaving c.
        assertEquals("c", names(syncViews.find("test.byStatus", Map.of("status", "FAILED"), new PageInfo(1, 5))));
        assertEquals("a", names(List.of(syncViews.findSingleResult("test.byStatus", Map.of("status", "NEW")))));
        // findSingleResult lets NoResultException through, while findSingleResultOrNullByQuery
        // turns the same empty result into null.
        assertThrows(NoResultException.class, () -> syncViews.findSingleResult("test.byStatus", Map.of("status", "RUNNING")));
        assertNull(syncViews.findSingleResultOrNullByQuery("test.byStatus", Map.of("status", "RUNNING")));

        // update returns the managed instance, which is removed in the same transaction.
        inTransaction(() -> syncViews.remove(syncViews.update(a)));
        // The id list still includes a's removed id. Only b and c come back.
        assertEquals("bc", names(syncViews.findByIds(List.copyOf(names.keySet()))));
    }

    @Test
    void filtersApplyGroupsOperatorsStatusAndTagRulesOrderingAndPaging() {
        TagEntity red = persisted("red", new TagEntity("red"));
        TagEntity blue = persisted("blue", new TagEntity("blue"));
        SynchronizationViewEntity a = new SynchronizationViewEntity("SUCCESSFUL", false, false);
        a.getTags().add(blue);
        SynchronizationViewEntity c = new SynchronizationViewEntity("SUCCESSFUL", false, true);
        c.getTags().addAll(List.of(red, blue));
        SynchronizationViewEntity d = new SynchronizationViewEntity("NEW", false, false);
        d.getTags().add(red);
        persisted("a", a);
        persisted("b", new SynchronizationViewEntity("FAILED", true, false));
        persisted("c", c);
        persisted("d", d);

        // Data: a SUCCESSFUL with blue; b FAILED and waiting; c SUCCESSFUL and running, with red
        // and blue; d NEW with red. Status IN and NOT_IN follow rules beyond the status column.
        // SCHEDULED matches only the waiting b, and RUNNING only the running c. SUCCESSFUL matches
        // a but not the running c. Comparisons are by string, so GT "NEW" gives the SUCCESSFUL
        // rows and LT gives FAILED. BETWEEN includes both ends.
        List<Map.Entry<String, ConditionItem>> expected = List.of(
                Map.entry("b", new ConditionItem(STATUS, IN, List.of("SCHEDULED"))),
                Map.entry("c", new ConditionItem(STATUS, IN, List.of("RUNNING"))),
                Map.entry("a", new ConditionItem(STATUS, IN, List.of("SUCCESSFUL"))),
                Map.entry("acd", new ConditionItem(STATUS, NOT_IN, List.of("SCHEDULED"))),
                Map.entry("abd", new ConditionItem(STATUS, NOT_IN, List.of("RUNNING"))),
                Map.entry("bcd", new ConditionItem(STATUS, NOT_IN, List.of("SUCCESSFUL"))),
                Map.entry("ab", new ConditionItem(TAG, NOT_IN, List.of("red"))),
                Map.entry("bd", new ConditionItem(STATUS, IN, List.of("FAILED", "NEW"))),
                Map.entry("ac", new ConditionItem(STATUS, NOT_IN, List.of("FAILED", "NEW"))),
                Map.entry("d", new ConditionItem(STATUS, EQUAL, "NEW")),
                Map.entry("abc", new ConditionItem(STATUS, NOT_EQUAL, "NEW")),
                Map.entry("", new ConditionItem(STATUS, IS_EMPTY, null)),
                Map.entry("abcd", new ConditionItem(STATUS, IS_NOT_EMPTY, null)),
                Map.entry("", new ConditionItem(STATUS, IS_NULL, null)),
                Map.entry("abcd", new ConditionItem(STATUS, IS_NOT_NULL, null)),
                Map.entry("ac", new ConditionItem(STATUS, GT, "NEW")),
                Map.entry("acd", new ConditionItem(STATUS, GE, "NEW")),
                Map.entry("b", new ConditionItem(STATUS, LT, "NEW")),
                Map.entry("bd", new ConditionItem(STATUS, LE, "NEW")),
                Map.entry("ac", new ConditionItem(STATUS, LIKE, "UCC")),
                Map.entry("bd", new ConditionItem(STATUS, NOT_LIKE, "UCC")),
                Map.entry("d", new ConditionItem(STATUS, STARTS_WITH, "NE")),
                Map.entry("b", new ConditionItem(STATUS, ENDS_WITH, "ED")),
                Map.entry("b", new ConditionItem(WAITING, IS_TRUE, null)),
                Map.entry("abd", new ConditionItem(RUNNING, IS_FALSE, null)),
                Map.entry("bd", new ConditionItem(STATUS, BETWEEN, new Object[] {"FAILED", "NEW"})),
                Map.entry("ac", new ConditionItem(STATUS, NOT_ON, new Object[] {"FAILED", "NEW"})),
                Map.entry("cd", new ConditionItem(TAG, IS_MEMBER, red)));
        // The operator name is the failure message, so a failing entry names its operator.
        expected.forEach(e -> assertEquals(e.getKey(), names(syncViews.findListByFilter(filter(e.getValue()))), e.getValue().getOperator().name()));

        // Two items in the AND group: SUCCESSFUL and not running leaves only a.
        assertEquals("a", names(syncViews.findListByFilter(filter(
                new ConditionItem(STATUS, EQUAL, "SUCCESSFUL"), new ConditionItem(RUNNING, IS_FALSE, null)))));
        LordeTiaFilter orFilter = new LordeTiaFilter();
        // OR over NEW (d), an empty AND group and waiting-and-not-running (b). The count of 2
        // shows the empty group adds no rows.
        orFilter.setFilterConditions(new ConditionGroup(OR, new ConditionItem(STATUS, EQUAL, "NEW"), new ConditionGroup(AND),
                new ConditionGroup(AND, new ConditionItem(WAITING, IS_TRUE, null), new ConditionItem(RUNNING, IS_FALSE, null))));
        assertEquals(2, syncViews.getCount(orFilter));
        assertEquals("abcd", names(syncViews.findListByFilter(filter())));

        LordeTiaFilter paged = filter();
        // The result order is status descending, then id ascending: a, c, d, b. The page starting
        // at index 1 with size 2 therefore holds c and d.
        paged.setOrdering(new String[] {"status", "id"}, false, true);
        paged.setPageInfo(new PageInfo(1, 2));
        Page<SynchronizationViewEntity> page = syncViews.findByFilter(paged);
        assertEquals(List.of(c.getEntityId(), d.getEntityId()), page.getRows().stream().map(CommonEntity::getEntityId).toList());
        // The total counts all four matching rows, not just the two on the page.
        assertEquals(4, page.getTotal());
        assertArrayEquals(new String[] {"status", "id"}, page.getOrderBy());

        // Three activity logs: x and z on the untagged synchronization s1, y on s2, which carries
        // red.
        SynchronizationEntity tagged = new SynchronizationEntity();
        tagged.getTags().add(red);
        SynchronizationEntity untagged = persisted("s1", new SynchronizationEntity());
        persisted("s2", tagged);
        persisted("x", new ActivityLogViewEntity(untagged, null, null));
        persisted("y", new ActivityLogViewEntity(tagged, null, null));
        persisted("z", new ActivityLogViewEntity(untagged, null, null));
        // TAG NOT_IN on activity logs is judged by the log's synchronization's tags, so only x and
        // z remain.
        assertEquals("xz", names(activityLogs.findListByFilter(filter(new ConditionItem(TAG, NOT_IN, List.of("red"))))));
        LordeTiaFilter byAssociation = filter();
        // The result is synchronization id descending, then log id descending: y (s2), then z
        // before x. The names are joined without sorting, so the order is checked.
        byAssociation.setOrdering(new String[] {"synchronization.id", "id"}, false, false);
        assertEquals("yzx", activityLogs.findByFilter(byAssociation).getRows().stream()
                .map(e -> names.get(e.getEntityId())).collect(Collectors.joining()));
    }
}
