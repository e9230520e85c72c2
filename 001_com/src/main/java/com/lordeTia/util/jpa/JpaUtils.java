/*
 * Builds criteria queries over a whole entity table, without conditions: loadAll selects every row
 * of the given entity class as a list, and count returns the number of those rows as a single
 * Long. Both run on the EntityManager the caller passes in.
 */
package com.lordeTia.util.jpa;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;

import java.util.List;

public class JpaUtils {

    private JpaUtils() {}

    public static <T> List<T> loadAll(EntityManager entityManager, Class<T> entityClass) {
        CriteriaQuery<T> query = entityManager.getCriteriaBuilder().createQuery(entityClass);
        query.select(query.from(entityClass));
        return entityManager.createQuery(query).getResultList();
    }

    public static Long count(EntityManager entityManager, Class<?> entityClass) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> query = cb.createQuery(Long.class);
        query.select(cb.count(query.from(entityClass)));
        return entityManager.createQuery(query).getSingleResult();
    }
}
