/*
 * Collects JPQL conditions, orderings and named parameters; createQuery then assembles the string
 * and binds the parameters on the given EntityManager. Nothing is cleared, so each createQuery
 * call rebuilds the query from everything added so far.
 */
package com.belvodex.ipb.base.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Builds a JPQL query from a base select: the conditions are joined with "and" into its where
 * clause, the orders follow in the order added.
 */
public class QueryBuilderJpa {

    private final String baseJpql;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    /**
     * Insertion order fixes the binding order; adding the same name twice keeps the latest value.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public QueryBuilderJpa(String baseJpql) {
        this.baseJpql = baseJpql;
    }

    public void addCondition(String condition) {
        conditions.add(condition);
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void addOrder(String path, boolean ascending) {
        // Example: addOrder("p.name", false) stores "p.name desc".
        orders.add(path + (ascending ? " asc" : " desc"));
    }

    public Query createQuery(EntityManager entityManager) {
        StringBuilder jpql = new StringBuilder(baseJpql);
        for (int i = 0; i < conditions.size(); i++) {
            // A where clause is always opened here, so the base select must not already have one.
            // Each condition is parenthesised so that an "or" inside it cannot bind across the
            // "and". Example: base "select p from P p" with "a = 1" and "b = 2 or c = 3" gives
            // "select p from P p where (a = 1) and (b = 2 or c = 3)".
            jpql.append(i == 0 ? " where " : " and ").append('(').append(conditions.get(i)).append(')');
        }
        for (int i = 0; i < orders.size(); i++) {
            jpql.append(i == 0 ? " order by " : ", ").append(orders.get(i));
        }
        Query query = entityManager.createQuery(jpql.toString());
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            // Every added parameter is bound, so each name must appear in the assembled query, or
            // setParameter throws IllegalArgumentException.
            query.setParameter(parameter.getKey(), parameter.getValue());
        }
        return query;
    }

    @SuppressWarnings("rawtypes")
    public static List runQuery(Query query) {
        return query.getResultList();
    }
}
