/*
 * Generic JPA data access for one entity class, which is fixed at construction, through an
 * injected EntityManager. Simple lookups run named queries with positional or named parameters, or
 * Criteria queries on the "id" attribute. Filter searches build a Criteria query from a tree of
 * conditions: applyFilter walks the top-level group, processCondition recurses into nested groups,
 * and createPredicate maps each item's operator to a predicate; prepareOrdering then adds sort
 * columns before paging is applied. Bulk deletes split id lists into chunks of at most 1000 or
 * walk id ranges between the smallest and largest id. Each chunk runs through a caller-supplied
 * wrapper, and affected rows are summed in a ValueHolder that the lambdas share.
 */
package com.lordeTia.dao;

import com.welvinex.awf.page.ListPage;
import com.welvinex.awf.page.Page;
import com.welvinex.awf.page.PageImpl;
import com.welvinex.awf.page.PageInfo;
import com.welvinex.awf.page.PaginationList;
import com.lordeTia.dao.filter.Condition;
import com.lordeTia.dao.filter.ConditionEntry;
import com.lordeTia.dao.filter.ConditionGroup;
import com.lordeTia.dao.filter.ConditionItem;
import com.lordeTia.dao.filter.LordeTiaFilter;
import com.lordeTia.dao.filter.LordeTiaOrderedFilter;
import com.lordeTia.domain.CommonEntity;
import com.lordeTia.domain.activity.ActivityLogViewEntity;
import com.lordeTia.domain.activity.ActivityLogViewEntity_;
import com.lordeTia.domain.synchronization.SynchronizationEntity_;
import com.lordeTia.domain.synchronization.SynchronizationViewEntity;
import com.lordeTia.domain.synchronization.SynchronizationViewEntity_;
import com.lordeTia.domain.synchronization.TagEntity_;
import com.lordeTia.util.jpa.JpaUtils;
import com.lordeTia.web.synchronization.filter.SynchronizationStatus;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CommonAbstractCriteria;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JPA base DAO.
 * This class allows easy querying, loading, updating or deleting entities.
 *
 * @param <T> A specific entity T
 */
public class LordeTiaJpaBaseDao<T extends CommonEntity> implements LordeTiaBaseDao<T> {

    /**
     * Built from the runtime class, so subclasses log under their own class name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Root type of every query built here, and the type passed to EntityManager.find.
     */
    private final Class<T> entityClass;

    /**
     * Filled in by the container; every query and bulk operation in this class goes through this
     * one manager.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Upper bound on how many ids are bound into one IN list. deleteByIds clamps larger batch
     * sizes to it, and PaginatedQuery uses it as its chunk size.
     */
    public static final int MAX_NUMBER_OF_PARAMETERS_IN_STATEMENTS = 1000;

    /**
     * Width of each id range in deleteInBatches, and the read range that
     * selectIdsAndDeleteInBatches falls back to.
     */
    public static final int BATCHED_DELETE_BATCH_SIZE = 10000;

    /**
     * Status names that, in IN and NOT IN filters on STATUS, are matched through the stored status
     * column together with the waiting and running flags. SCHEDULED and RUNNING are instead mapped
     * to a single flag.
     */
    private static final Set<String> STATUSES_REQUIRING_SYNC_NOT_TO_WAIT_AND_RUN = Set.of(
            SynchronizationStatus.SUCCESSFUL.name(),
            SynchronizationStatus.WARNING.name(),
            SynchronizationStatus.FAILED.name(),
            SynchronizationStatus.FINISHED.name(),
            SynchronizationStatus.NEW.name()
    );

    public LordeTiaJpaBaseDao(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public EntityManager getEntityManager() {
        return this.entityManager;
    }

    @Override
    public CriteriaQuery<T> getQuery() {
        return this.entityManager.getCriteriaBuilder().createQuery(this.entityClass);
    }

    /**
     * Binds parameters by position, starting at 1, so values[0] fills ?1 and values[1] fills ?2. A
     * null array binds nothing. The element type of the result is unchecked and depends on what
     * the named query selects.
     */
    @Override
    public List<T> find(final String queryString, final Object... values) {
        final Query query = this.entityManager.createNamedQuery(queryString);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                query.setParameter(i + 1, values[i]);
            }
        }
        @SuppressWarnings("unchecked")
        List<T> resultList = query.getResultList();
        return resultList;
    }

    @Override
    public List<T> find(final String queryString, final Map<String, Object> values) {
        return createNamedQuery(queryString, values).getResultList();
    }

    /**
     * Keyset-style page: up to count entities whose id is at least fromId, in ascending id order.
     * A caller can continue by passing the last returned id plus one.
     */
    @Override
    public List<T> find(Long fromId, int count) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = cb.createQuery(entityClass);
        Root<T> root = criteriaQuery.from(entityClass);
        criteriaQuery.orderBy(cb.asc(root.get("id")));
        criteriaQuery.where(cb.greaterThanOrEqualTo(root.get("id"), fromId));
        TypedQuery<T> typedQuery = getEntityManager().createQuery(criteriaQuery);
        typedQuery.setMaxResults(count);
        return typedQuery.getResultList();
    }

    /**
     * pageInfo supplies the zero-based first row and the page size, and must not be null here.
     */
    @Override
    public List<T> find(final String queryString, final Map<String, Object> values, PageInfo pageInfo) {
        final Query query = createNamedQuery(queryString, values);
        query.setFirstResult(pageInfo.getFirstIndex());
        query.setMaxResults(pageInfo.getPageSize());
        return query.getResultList();
    }

    @Override
    public T findById(Long id) {
        // Short-circuits a null id, since EntityManager.find rejects a null primary key.
        if (id == null) {
            return null;
        }
        return getEntityManager().find(entityClass, id);
    }

    @Override
    public List<T> findByIds(Collection<Long> ids) {
        // Returns an empty mutable list without querying, so no empty IN clause is built.
        // Non-empty ids are not chunked, so all of them go into a single IN list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> query = criteriaBuilder.createQuery(entityClass);
        Root<T> entity = query.from(entityClass);
        query.select(entity);
        query.where(entity.get("id").in(ids));
        return entityManager.createQuery(query).getResultList();
    }

    @Override
    public List<T> loadAll() {
        return JpaUtils.loadAll(this.entityManager, this.entityClass);
    }

    /**
     * Loads every matching row without a limit: no rows gives null, exactly one gives that row,
     * and two or more throw NonUniqueResultException.
     */
    protected <Q> Q getSingleResultOrNull(TypedQuery<Q> query) {
        List<Q> results = query.getResultList();
        if (results.isEmpty()) {
            return null;
        } else if (results.size() == 1) {
            return results.getFirst();
        } else {
            throw new NonUniqueResultException();
        }
    }

    @Override
    public List<Long> findAllIds() {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
        Root<T> root = criteriaQuery.from(entityClass);
        criteriaQuery.select(root.get("id"));
        return getEntityManager().createQuery(criteriaQuery).getResultList();
    }

    /**
     * Returns the id that the entity reports right after persist.
     */
    @Override
    public Long persist(T entity) {
        getEntityManager().persist(entity);
        return entity.getEntityId();
    }

    /**
     * merge returns the managed instance; callers should keep using the return value rather than
     * the argument.
     */
    @Override
    public T update(T entity) {
        return getEntityManager().merge(entity);
    }

    @Override
    public void remove(T entity) {
        getEntityManager().remove(entity);
    }

    /**
     * With paging, a second query counts all matches of the same filter so the page knows its
     * total, narrowed to int. Without paging, every match is wrapped in a ListPage. Either way the
     * filter's ordering information is passed on to the page.
     */
    @Override
    public Page<T> findByFilter(LordeTiaFilter filter) {
        List<T> result = findListByFilter(filter);
        PageInfo pageInfo = filter.getPageInfo();
        if (pageInfo != null) {
            return filter.applyOrderingTo(
                    new PageImpl<>(new PaginationList<>(result, getCount(filter).intValue()), filter.getPageInfo()));
        }
        return filter.applyOrderingTo(new ListPage<>(result));
    }

    /**
     * Steps run in order: conditions become the WHERE clause, ordering becomes ORDER BY, then the
     * page window is set on the typed query. Without pageInfo all matches are returned.
     */
    @Override
    public List<T> findListByFilter(LordeTiaFilter filter) {
        CriteriaQuery<T> criteriaQuery = getQuery();
        Root<T> root = criteriaQuery.from(entityClass);
        criteriaQuery.select(root);

        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        applyFilter(filter, criteriaQuery, cb, root);
        prepareOrdering(cb, criteriaQuery, root, filter);

        TypedQuery<T> typedQuery = getEntityManager().createQuery(criteriaQuery);

        PageInfo pageInfo = filter.getPageInfo();
        if (pageInfo != null) {
            typedQuery.setFirstResult(pageInfo.getFirstIndex());
            typedQuery.setMaxResults(pageInfo.getPageSize());
        }
        return typedQuery.getResultList();
    }

    @Override
    public Long getCount() {
        return JpaUtils.count(this.getEntityManager(), this.entityClass);
    }

    /**
     * Uses the same applyFilter as findListByFilter but adds no ordering or paging, so the count
     * covers all matches.
     */
    @Override
    public Long getCount(LordeTiaFilter filter) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
        Root<T> root = criteriaQuery.from(entityClass);
        criteriaQuery.select(cb.count(root));
        applyFilter(filter, criteriaQuery, cb, root);
        return getEntityManager().createQuery(criteriaQuery).getSingleResult();
    }

    @Override
    public T findSingleResultOrNullByQuery(String queryString, Map<String, Object> values) {
        // Fetches only the first row in the query's own order, so several matches are not
        // reported; no match gives null.
        final Query query = createNamedQuery(queryString, values).setMaxResults(1);
        @SuppressWarnings("unchecked")
        List<T> resultList = query.getResultList();
        if (resultList.isEmpty()) {
            return null;
        }
        return resultList.getFirst();
    }

    @Override
    public T findSingleResult(String queryString, Map<String, Object> values) {
        // At most two rows are fetched, enough to tell one match from several. An empty result
        // throws NoResultException, more than one NonUniqueResultException.
        final Query query = createNamedQuery(queryString, values).setMaxResults(2);
        @SuppressWarnings("unchecked")
        List<T> resultList = query.getResultList();
        if (resultList.isEmpty()) {
            throw new NoResultException();
        } else if (resultList.size() > 1) {
            throw new NonUniqueResultException();
        }
        return resultList.getFirst();
    }

    @Override
    public <U extends CommonEntity> int deleteByIds(List<Long> ids, Class<U> classToDelete) {
        // Uses the largest allowed chunk and runs each chunk's delete inline.
        return deleteByIds(ids, classToDelete, MAX_NUMBER_OF_PARAMETERS_IN_STATEMENTS, Runnable::run);
    }

    @Override
    public <U extends CommonEntity> int deleteByIds(List<Long> ids, Class<U> classToDelete, int batchSize) {
        return deleteByIds(ids, classToDelete, batchSize, Runnable::run);
    }

    /**
     * Copies ids so the chunk sublists are independent of the caller's list. The chunk size is
     * clamped to 1000. Example: 2500 ids with batch 1000 give three deletes over indexes [0,1000),
     * [1000,2000) and [2000,2500), and the returned total is the sum of their counts. These are
     * bulk Criteria deletes, so they do not pass through the persistence context's managed
     * entities.
     */
    private <U extends CommonEntity> int deleteByIds(List<Long> ids, Class<U> classToDelete, int batchSize, Consumer<Runnable> deleteActionWrapper) {
        batchSize = Math.min(batchSize, MAX_NUMBER_OF_PARAMETERS_IN_STATEMENTS);
        final List<Long> param = new ArrayList<>(ids);
        // A local int cannot be reassigned inside the lambda, so the running total lives in a
        // holder.
        var deleted = new ValueHolder<>(0);
        for (int i = 0; i < param.size(); i += batchSize) {
            final int upper = i + batchSize;
            final List<?> subList = param.subList(i, Math.min(upper, param.size()));
            // The wrapper decides how and when each chunk's delete runs; Runnable::run runs it at
            // once on the current thread.
            deleteActionWrapper.accept(() -> {
                CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
                CriteriaDelete<U> criteriaDelete = criteriaBuilder.createCriteriaDelete(classToDelete);
                Root<U> root = criteriaDelete.from(classToDelete);
                criteriaDelete.where(root.get("id").in(subList));

                deleted.value = deleted.value + entityManager.createQuery(criteriaDelete).executeUpdate();
            });
        }
        return deleted.value;
    }

    /**
     * Applies the given aggregate, min or max, to the id of every row. An empty table makes the
     * aggregate null, and defaultValue is returned instead.
     */
    private Long aggregateId(BiFunction<CriteriaBuilder, Path<Long>, Expression<Long>> aggregate, Long defaultValue) {
        CriteriaBuilder qb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<Long> cq = qb.createQuery(Long.class);
        Root<T> root = cq.from(entityClass);
        cq.select(aggregate.apply(qb, root.get("id")));
        Long aggregated = getEntityManager().createQuery(cq).getSingleResult();
        if (aggregated == null) {
            return defaultValue;
        }
        return aggregated;
    }

    /**
     * Walks fixed id ranges of 10000 and runs the named delete for each, binding idLower and
     * idUpper; the named query decides how the bounds are compared. The log prints ranges as
     * (lower, upper]. Example: ids 5 to 25005 give minId 4 and ranges (4,10004], (10004,20004] and
     * (20004,30004], and the loop stops once idLower reaches 25005 or more. An empty table gives 0
     * for both bounds, so no range runs and 0 is returned.
     */
    @Override
    public long deleteInBatches(String queryName, Consumer<Runnable> batchWrapper) {
        int batchSize = BATCHED_DELETE_BATCH_SIZE;

        // Subtracting one lets the first range, open at its lower end, still include the smallest
        // id. Flooring at 0 keeps an empty table's default from going negative.
        long minId = Math.max(aggregateId(CriteriaBuilder::min, 0L) - 1, 0);
        long maxId = aggregateId(CriteriaBuilder::max, 0L);

        var deleted = new ValueHolder<>(0L);

        for (long idLower = minId, idUpper = minId + batchSize; idLower < maxId; idLower += batchSize, idUpper += batchSize) {
            long idLower_ = idLower;
            long idUpper_ = idUpper;
            batchWrapper.accept(() -> {
                logger.info("Removing data from {}: ({}, {}]", entityClass.getSimpleName(), idLower_, idUpper_);
                var namedQuery = entityManager.createNamedQuery(queryName);
                namedQuery.setParameter("idLower", idLower_);
                namedQuery.setParameter("idUpper", idUpper_);

                deleted.value = deleted.value + namedQuery.executeUpdate();
            });
        }

        return deleted.value;
    }

    /**
     * For each id range, reads the matching ids with a named query that returns Long, then deletes
     * them through deleteByIds. Reads run through readBatchWrapper and deletes through
     * deleteBatchWrapper, so the caller decides how each read and each delete chunk runs.
     * deleteBatchSize is clamped to 1000 downstream. A readBatchSize of zero or less falls back to
     * 10000.
     */
    @Override
    public long selectIdsAndDeleteInBatches(
            String selectQueryName,
            int readBatchSize,
            int deleteBatchSize,
            Consumer<Runnable> readBatchWrapper,
            Consumer<Runnable> deleteBatchWrapper
    ) {
        readBatchSize = readBatchSize > 0 ? readBatchSize : BATCHED_DELETE_BATCH_SIZE;

        ValueHolder<Long> minIdHolder = new ValueHolder<>(0L);
        ValueHolder<Long> maxIdHolder = new ValueHolder<>(0L);
        // Each bound is read inside the read wrapper and carried out of the lambda in a holder.
        readBatchWrapper.accept( () -> minIdHolder.value = Math.max(aggregateId(CriteriaBuilder::min, 0L) - 1, 0));
        readBatchWrapper.accept( () -> maxIdHolder.value = aggregateId(CriteriaBuilder::max, 0L));

        var deleted = new ValueHolder<>(0L);
        // Carries each range's selected ids out of the read lambda to the delete step that follows
        // it.
        ValueHolder<List<Long>> idsToDelete = new ValueHolder<>(List.of());
        for (long idLower = minIdHolder.value, idUpper = minIdHolder.value + readBatchSize; idLower < maxIdHolder.value; idLower += readBatchSize, idUpper += readBatchSize) {
            long idLower_ = idLower;
            // The upper bound is capped at the largest id. Example: min 4, max 25005 and read size
            // 10000 make the last range (20004, 25005] instead of (20004, 30004].
            long idUpper_ = Math.min(idUpper, maxIdHolder.value);
            logger.info("Removing data from {}: ({}, {}]", entityClass.getSimpleName(), idLower_, idUpper_);

            readBatchWrapper.accept(() -> {
                var selectNamedQuery = getEntityManager().createNamedQuery(selectQueryName, Long.class);
                selectNamedQuery.setParameter("idLower", idLower_);
                selectNamedQuery.setParameter("idUpper", idUpper_);

                idsToDelete.value = selectNamedQuery.getResultList();
            });

            // A range with no selected ids skips the delete call entirely.
            if (!idsToDelete.value.isEmpty()) {
                logger.info("Removing data from {}: ({}, {}]", entityClass.getSimpleName(), idLower_, idUpper_);
                // deleteByIds copies the list and clamps the chunk size, so a range with 2500 ids
                // becomes three delete statements, each passed to deleteBatchWrapper.
                deleted.value = deleted.value + this.deleteByIds(idsToDelete.value, entityClass, deleteBatchSize, deleteBatchWrapper);
            }
        }

        return deleted.value;
    }

    /**
     * The i-th order-by field is paired with getAscendingAt(i). A filter with no order-by array
     * leaves the query unordered, and so does a paged query.
     */
    protected void prepareOrdering(
            CriteriaBuilder cb, CriteriaQuery<T> criteriaQuery, Root<T> root, LordeTiaOrderedFilter filter) {
        if (filter.getOrderBy() != null) {
            List<Order> columns = new ArrayList<>(filter.getOrderBy().length);
            int i = 0;
            for (String field : filter.getOrderBy()) {
                Path<T> path = preparePath(root, field);
                columns.add(createOrder(cb, path, filter.getAscendingAt(i)));
                i++;
            }
            criteriaQuery.orderBy(columns);
        }
    }

    protected Order createOrder(CriteriaBuilder cb, Path<T> path, boolean ascending) {
        if (ascending) {
            return cb.asc(path);
        } else {
            return cb.desc(path);
        }
    }

    /**
     * Resolves a dotted field name: with two or more segments, the first is left-joined and the
     * rest are read as attributes. Example: "a.b.c" joins a, then gets b, then c, while "name" is
     * simply root.get("name"). The left join keeps rows whose related entity is missing. Each call
     * adds a new join to the root.
     */
    protected Path<T> preparePath(Root<T> root, String field) {
        String[] fields = field.split("\\.");
        Object o = root;
        int i = 0;
        if (fields.length > 1) {
            o = root.join(fields[i], JoinType.LEFT);
            i++;
        }
        for (; i < fields.length; i++) {
            o = ((Path<T>) o).get(fields[i]);
        }
        return (Path<T>) o;
    }

    /**
     * Takes a raw CriteriaQuery so the same code serves both the entity query and the count query.
     * Predicates that come back null, from empty subgroups or unknown operators, are dropped
     * before combining. By JPA rules an AND of no predicates is true and an OR of none is false.
     */
    protected void applyFilter(LordeTiaFilter filter, CriteriaQuery criteriaQuery, CriteriaBuilder cb, Root<T> root) {
        if(filter.hasNonEmptyFilterConditions()) {
            ConditionGroup cg = filter.getFilterConditions();

            List<Predicate> predicates = new ArrayList<>();
            for (Condition c : filter.getFilterConditions().getGroup()) {
                Predicate predicate = processCondition(c, criteriaQuery, cb, root);
                if (predicate != null) {
                    predicates.add(predicate);
                }
            }

            Predicate result;
            if (cg.getOperator() == ConditionGroup.ConditionGroupOperator.AND) {
                result = cb.and(predicates.toArray(new Predicate[0]));
            } else {
                result = cb.or(predicates.toArray(new Predicate[0]));
            }
            criteriaQuery.where(result);
        }
    }

    /**
     * Recursively turns a condition tree into one predicate, combining children with the group's
     * AND or OR. An empty group returns null so its parent skips it. Any condition that is not a
     * group is cast to ConditionItem.
     */
    protected Predicate processCondition(Condition condition, CommonAbstractCriteria query, CriteriaBuilder cb, Root<T> root) {
        if (condition instanceof ConditionGroup) {
            ConditionGroup cg = (ConditionGroup) condition;
            if (cg.isEmpty()) {
                return null;
            }

            List<Predicate> predicates = new ArrayList<>();
            for (Condition c : cg.getGroup()) {
                Predicate predicate = processCondition(c, query, cb, root);
                if (predicate != null) {
                    predicates.add(predicate);
                }
            }
            if (cg.getOperator() == ConditionGroup.ConditionGroupOperator.AND) {
                return cb.and(predicates.toArray(new Predicate[0]));
            } else {
                return cb.or(predicates.toArray(new Predicate[0]));
            }
        }
        ConditionItem ci = (ConditionItem) condition;
        return createPredicate(ci, query, cb, root);
    }

    /**
     * Maps one item's operator to a predicate on the entry's attribute. Comparison operators cast
     * the value to Comparable. The pattern operators add % around the value as text: LIKE "abc"
     * becomes "%abc%", STARTS_WITH becomes "abc%" and ENDS_WITH becomes "%abc". IS_EMPTY and
     * IS_NOT_EMPTY test string length. An operator with no case yields null, which callers drop.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Predicate createPredicate(ConditionItem ci, CommonAbstractCriteria query, CriteriaBuilder cb, Root<T> root) {
        Predicate predicate;
        switch (ci.getOperator()) {
            case EQUAL:
                predicate = cb.equal(getEntityPath(ci.getEntry(), root), ci.getValue());
                break;

            case NOT_EQUAL:
                predicate = cb.notEqual(getEntityPath(ci.getEntry(), root), ci.getValue());
                break;

            case IS_EMPTY:
                predicate = cb.equal(cb.length(getEntityPath(ci.getEntry(), root)), 0);
                break;

            case IS_NOT_EMPTY:
                predicate = cb.greaterThan(cb.length(getEntityPath(ci.getEntry(), root)), 0);
                break;

            case IS_NULL:
                predicate = cb.isNull(getEntityPath(ci.getEntry(), root));
                break;

            case IS_NOT_NULL:
                predicate = cb.isNotNull(getEntityPath(ci.getEntry(), root));
                break;

            case GT:
            case AFTER:
                predicate = cb.greaterThan(getEntityPath(ci.getEntry(), root), (Comparable) ci.getValue());
                break;

            case GE:
            case AT_OR_AFTER:
                predicate = cb.greaterThanOrEqualTo(getEntityPath(ci.getEntry(), root), (Comparable) ci.getValue());
                break;

            case LT:
            case BEFORE:
                predicate = cb.lessThan(getEntityPath(ci.getEntry(), root), (Comparable) ci.getValue());
                break;

            case LE:
            case AT_OR_BEFORE:
                predicate = cb.lessThanOrEqualTo(getEntityPath(ci.getEntry(), root), (Comparable) ci.getValue());
                break;

            case LIKE:
                predicate = cb.like(getEntityPath(ci.getEntry(), root), "%" + ci.getValue() + "%");
                break;

            case NOT_LIKE:
                predicate = cb.notLike(getEntityPath(ci.getEntry(), root), "%" + ci.getValue() + "%");
                break;

            case STARTS_WITH:
                predicate = cb.like(getEntityPath(ci.getEntry(), root), ci.getValue() + "%");
                break;

            case ENDS_WITH:
                predicate = cb.like(getEntityPath(ci.getEntry(), root), "%" + ci.getValue());
                break;

            case IS_TRUE:
                predicate = cb.isTrue(getEntityPath(ci.getEntry(), root));
                break;

            case IS_FALSE:
                predicate = cb.isFalse(getEntityPath(ci.getEntry(), root));
                break;

            case IN:
                predicate = createInPredicate(ci, cb, root);
                break;

            case NOT_IN:
                predicate = createNotInPredicate(ci, query, cb, root);
                break;

            case BETWEEN:
            case ON:
                // The value must be an Object[] holding the lower bound at index 0 and the upper
                // at index 1. SQL BETWEEN includes both ends, so for ON a day's start and end both
                // match.
                predicate = cb.between(getEntityPath(ci.getEntry(), root), (Comparable) ((Object[]) ci.getValue())[0], (Comparable) ((Object[]) ci.getValue())[1]);
                break;

            case NOT_ON:
                // Same two-element bounds as BETWEEN, negated, so a value equal to either bound is
                // excluded.
                predicate = cb.not(cb.between(getEntityPath(ci.getEntry(), root), (Comparable) ((Object[]) ci.getValue())[0], (Comparable) ((Object[]) ci.getValue())[1]));
                break;

            case IS_MEMBER:
                predicate = cb.isMember(ci.getValue(), getEntityPath(ci.getEntry(), root));
                break;

            default:
                predicate = null;
                break;
        }
        return predicate;
    }

    /**
     * Builds NOT IN, with special cases. On STATUS, SCHEDULED and RUNNING become the matching flag
     * being false. Stored statuses match rows that are waiting, running, or whose status is not in
     * the value collection. On TAG, a correlated NOT EXISTS excludes rows that carry the named
     * tag. Otherwise, a non-null value becomes NOT IN over the collection and a null value becomes
     * IS NOT NULL.
     */
    private Predicate createNotInPredicate(ConditionItem ci, CommonAbstractCriteria query, CriteriaBuilder cb, Root<T> root) {
        if (ci.getEntry() == ConditionEntry.STATUS && SynchronizationStatus.SCHEDULED.name().equals(ci.getValueAsString())) {
            //isWaiting() == false
            return getBooleanPredicate(cb, ConditionEntry.WAITING, ci.getEntry(), root, false);
        } else if (ci.getEntry() == ConditionEntry.STATUS && (SynchronizationStatus.RUNNING.name().equals(ci.getValueAsString()))) {
            // isRunning() == false
            return getBooleanPredicate(cb, ConditionEntry.RUNNING, ci.getEntry(), root, false);
        } else if (ci.getEntry() == ConditionEntry.STATUS && (STATUSES_REQUIRING_SYNC_NOT_TO_WAIT_AND_RUN.contains(ci.getValueAsString()))) {
            // Complement of the matching IN branch: since IN demands not waiting, not running and
            // status in the list, NOT IN accepts waiting, running, or status outside the list.
            Predicate isWaiting = getBooleanPredicate(cb, ConditionEntry.WAITING, ci.getEntry(), root, true);
            Predicate isRunning = getBooleanPredicate(cb, ConditionEntry.RUNNING, ci.getEntry(), root, true);
            Predicate isWaitingOrRunning = cb.or(isWaiting, isRunning);

            Predicate hasNotStatus = cb.not(getEntityPath(ci.getEntry(), root).in((Collection)ci.getValue()));
            return cb.or(isWaitingOrRunning, hasNotStatus);

        } else if (ci.getEntry() == ConditionEntry.TAG && root.getJavaType().equals(SynchronizationViewEntity.class)) {
            // Correlated on the outer row's id and left-joined to tags, so the subquery finds a
            // row only when that entity has a tag with the given name. Entities with no tags are
            // therefore kept.
            Subquery<Long> subQuery = query.subquery(Long.class);
            Root<SynchronizationViewEntity> subRoot = subQuery.from(SynchronizationViewEntity.class);

            Root<SynchronizationViewEntity> cast = (Root<SynchronizationViewEntity>) (Root) root;
            subQuery.select(cb.literal(1L))
                    .where(
                            cb.equal(subRoot.get(SynchronizationViewEntity_.id), cast.get(SynchronizationViewEntity_.id)),
                            subRoot.join(SynchronizationViewEntity_.tags, JoinType.LEFT).get(TagEntity_.name).in(ci.getValueAsString())
                    );
            return cb.not(cb.exists(subQuery));

        } else if (ci.getEntry() == ConditionEntry.TAG && root.getJavaType().equals(ActivityLogViewEntity.class)) {
            // Correlated on the synchronization id, so every activity-log row whose
            // synchronization carries the tag is excluded, not just one log row.
            Subquery<Long> subQuery = query.subquery(Long.class);
            Root<ActivityLogViewEntity> subRoot = subQuery.from(ActivityLogViewEntity.class);

            Root<ActivityLogViewEntity> cast = (Root<ActivityLogViewEntity>) (Root) root;
            subQuery.select(cb.literal(1L))
                    .where(
                            cb.equal(
                                    subRoot.get(ActivityLogViewEntity_.synchronization).get(SynchronizationEntity_.id),
                                    cast.get(ActivityLogViewEntity_.synchronization).get(SynchronizationEntity_.id)),
                            subRoot
                                    .join(ActivityLogViewEntity_.synchronization, JoinType.LEFT)
                                    .join(SynchronizationEntity_.tags, JoinType.LEFT)
                                    .get(TagEntity_.name)
                                    .in(ci.getValueAsString()));
            return cb.not(cb.exists(subQuery));

        } else if (ci.getValue() != null) {
            return cb.not(getEntityPath(ci.getEntry(), root).in((Collection)ci.getValue()));
        } else {
            // not null
            return cb.isNotNull(getEntityPath(ci.getEntry(), root));
        }
    }

    /**
     * Mirrors createNotInPredicate for IN. On STATUS, SCHEDULED means waiting is true and RUNNING
     * means running is true. Other values become IN over the collection, and a null value becomes
     * IS NULL. TAG has no special case here.
     */
    private Predicate createInPredicate(ConditionItem ci, CriteriaBuilder cb, Root<T> root) {
        if (ci.getEntry() == ConditionEntry.STATUS && SynchronizationStatus.SCHEDULED.name().equals(ci.getValueAsString())) {
            // synchronization.waiting == true
            return getBooleanPredicate(cb, ConditionEntry.WAITING, ci.getEntry(), root, true);
        } else if (ci.getEntry() == ConditionEntry.STATUS && SynchronizationStatus.RUNNING.name().equals(ci.getValueAsString())) {
            // synchronization.running == true
            return getBooleanPredicate(cb, ConditionEntry.RUNNING, ci.getEntry(), root, true);
        } else if (ci.getEntry() == ConditionEntry.STATUS && ci.getValue() != null &&
                (STATUSES_REQUIRING_SYNC_NOT_TO_WAIT_AND_RUN.contains(ci.getValueAsString()))) {
            // A stored status counts only while the row is neither waiting nor running. Example: a
            // row whose stored status is FAILED but which is running does not match IN FAILED; NOT
            // IN FAILED matches it instead.
            Predicate isNotWaiting = getBooleanPredicate(cb, ConditionEntry.WAITING, ci.getEntry(), root, false);
            Predicate isNotRunning = getBooleanPredicate(cb, ConditionEntry.RUNNING, ci.getEntry(), root, false);
            Predicate isNotWaitingAndRunning = cb.and(isNotWaiting, isNotRunning);

            Predicate hasStatus = getEntityPath(ci.getEntry(), root).in((Collection)ci.getValue());
            return cb.and(isNotWaitingAndRunning, hasStatus);

        } else if (ci.getValue() != null) {
            return getEntityPath(ci.getEntry(), root).in((Collection)ci.getValue());
        } else {
            // is null
            return cb.isNull(getEntityPath(ci.getEntry(), root));
        }
    }

    /**
     * Compares the flag attribute to boolValue when its path is non-null. Otherwise it falls back
     * on the fallback entry: true requires that attribute to be null and false requires it to be
     * non-null.
     */
    @SuppressWarnings("rawtypes")
    private Predicate getBooleanPredicate(
            CriteriaBuilder cb, ConditionEntry conditionEntry, ConditionEntry fallbackConditionEntry, Root<T> root, boolean boolValue) {
        if (getEntityPath(conditionEntry, root) != null) {
            return cb.equal(getEntityPath(conditionEntry, root), boolValue);
        } else if (boolValue) {
            return cb.isNull(getEntityPath(fallbackConditionEntry, root));
        } else {
            return cb.isNotNull(getEntityPath(fallbackConditionEntry, root));
        }
    }

    /**
     * Overridable mapping from a condition entry to an attribute, by the entry's column name.
     * Every predicate and flag check above resolves attributes through it.
     */
    protected Expression getEntityPath(ConditionEntry entry, Root<T> root) {
        return root.get(entry.getColumnName());
    }

    /**
     * Binds by name, one parameter per map entry; a null map binds nothing.
     */
    private Query createNamedQuery(String queryName, Map<String, Object> params) {
        var query = entityManager.createNamedQuery(queryName);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                query.setParameter(e.getKey(), e.getValue());
            }
        }
        return query;
    }

    /**
     * Runs without parameters by delegating with an empty map.
     */
    protected <U> List<U> findUsingNamedQuery(String queryName, int limit, Class<U> resultClass) {
        return findUsingNamedQuery(queryName, Map.of(), limit, resultClass);
    }

    /**
     * params must not be null, since its entries are iterated directly. limit caps the number of
     * returned rows.
     */
    protected <U> List<U> findUsingNamedQuery(String queryName, Map<String, Object> params, int limit, Class<U> resultClass) {
        TypedQuery<U> query = getEntityManager().createNamedQuery(queryName, resultClass);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        query.setMaxResults(limit);
        return query.getResultList();
    }

    /**
     * Runs one named query over a long list parameter in chunks of 1000, binding each chunk to the
     * same named parameter. It keeps only the query name and manager and shares no state with the
     * DAO instance.
     */
    public static class PaginatedQuery {
        private final String queryName;
        private final EntityManager entityManager;

        public PaginatedQuery(String queryName, EntityManager entityManager) {
            this.queryName = queryName;
            this.entityManager = entityManager;
        }

        /**
         * Results are appended in chunk order. Example: 2001 values run three queries with 1000,
         * 1000 and 1 values. An empty list runs nothing and returns an empty list.
         */
        public <T> List<T> queryAll(String paramName, List<?> param) {
            List<T> list = new LinkedList<>();
            final var batchSize = MAX_NUMBER_OF_PARAMETERS_IN_STATEMENTS;
            for (int i = 0; i < param.size(); i += batchSize) {
                final int upper = i + batchSize;
                final List<?> subList = param.subList(i, Math.min(upper, param.size()));
                Query query = entityManager.createNamedQuery(queryName);
                query.setParameter(paramName, subList);
                list.addAll(query.getResultList());
            }
            return list;
        }

        /**
         * Same chunking as queryAll; returns the sum of the update counts from every chunk.
         */
        public int updateAll(String paramName, List<?> param) {
            final var batchSize = MAX_NUMBER_OF_PARAMETERS_IN_STATEMENTS;
            int result = 0;
            for (int i = 0; i < param.size(); i += batchSize) {
                final int upper = i + batchSize;
                final List<?> subList = param.subList(i, Math.min(upper, param.size()));
                Query query = entityManager.createNamedQuery(queryName);
                query.setParameter(paramName, subList);
                result += query.executeUpdate();
            }
            return result;
        }
    }

    /**
     * Mutable box that lets lambdas handed to wrappers update a total or pass a result back to the
     * enclosing method.
     */
    protected static class ValueHolder<VH> {
        protected VH value;

        public ValueHolder(VH value) {
            this.value = value;
        }
    }
}
