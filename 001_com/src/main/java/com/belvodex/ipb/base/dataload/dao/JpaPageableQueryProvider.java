/*
 * Pages a caller's JPQL query through an injected EntityManager. fetchPageableData copies the
 * parameters and returns an anonymous PageableList. That list creates, binds and runs a new query
 * on each getPage call, so every page is a separate round trip that reads the data as it stands at
 * that moment.
 */
package com.belvodex.ipb.base.dataload.dao;

import com.belvodex.ipb.base.dataload.PageableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * {@link PageableQueryProvider} that runs the query through the injected EntityManager, one page a
 * call.
 */
public class JpaPageableQueryProvider implements PageableQueryProvider {

    private EntityManager entityManager;

    @PersistenceContext
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public <T> PageableList<T> fetchPageableData(final String jpql, Map<String, Object> namedParams, final int pageSize) {
        // Copying keeps later changes to the caller's map out of the pages; a null map throws
        // NullPointerException here.
        final Map<String, Object> params = new HashMap<String, Object>(namedParams);
        return new PageableList<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public List<T> getPage(int page) {
                Query query = entityManager.createQuery(jpql);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    query.setParameter(entry.getKey(), entry.getValue());
                }
                // Example: page 2 with pageSize 50 skips 100 rows and returns at most 50; a page
                // past the end returns an empty list.
                return query.setFirstResult(page * pageSize).setMaxResults(pageSize).getResultList();
            }
        };
    }
}
