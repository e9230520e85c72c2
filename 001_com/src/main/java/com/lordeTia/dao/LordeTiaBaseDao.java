/*
 * Declares data access for one entity type: lookups by query string, criteria, id and id range,
 * persist, update and remove, filtered and paged reads through LordeTiaFilter, counts, and deletes
 * by id or in batches, with the EntityManager behind them exposed.
 */
package com.lordeTia.dao;

import com.lordeTia.dao.filter.LordeTiaFilter;
import com.lordeTia.domain.CommonEntity;
import com.welvinex.awf.page.Page;
import com.welvinex.awf.page.PageInfo;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaQuery;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Loading, querying, updating and deleting entities of one type.
 */
public interface LordeTiaBaseDao<T extends CommonEntity> {

    EntityManager getEntityManager();

    CriteriaQuery<T> getQuery();

    List<T> find(String queryString, Object... values);

    List<T> find(String queryString, Map<String, Object> values);

    List<T> find(Long fromId, int count);

    List<T> find(String queryString, Map<String, Object> values, PageInfo pageInfo);

    T findById(Long id);

    List<T> findByIds(Collection<Long> ids);

    List<T> loadAll();

    List<Long> findAllIds();

    Long persist(T entity);

    T update(T entity);

    void remove(T entity);

    /**
     * Returns a Page built from the filter's conditions, ordering and page info; findListByFilter
     * takes the same filter and returns a plain List instead.
     */
    Page<T> findByFilter(LordeTiaFilter filter);

    List<T> findListByFilter(LordeTiaFilter filter);

    Long getCount();

    Long getCount(LordeTiaFilter filter);

    T findSingleResultOrNullByQuery(String queryString, Map<String, Object> values);

    T findSingleResult(String queryString, Map<String, Object> values);

    <U extends CommonEntity> int deleteByIds(List<Long> ids, Class<U> classToDelete);

    <U extends CommonEntity> int deleteByIds(List<Long> ids, Class<U> classToDelete, int batchSize);

    long deleteInBatches(String queryName, Consumer<Runnable> batchWrapper);

    /**
     * Read and delete batches have separate sizes, and each batch is handed as a Runnable to its
     * own wrapper, which is responsible for running it.
     */
    long selectIdsAndDeleteInBatches(String selectQueryName, int readBatchSize, int deleteBatchSize,
            Consumer<Runnable> readBatchWrapper, Consumer<Runnable> deleteBatchWrapper);
}
