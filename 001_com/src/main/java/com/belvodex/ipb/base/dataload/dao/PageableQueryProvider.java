package com.belvodex.ipb.base.dataload.dao;

import com.belvodex.ipb.base.dataload.PageableList;

import java.util.Map;

/**
 * Runs a caller's JPQL query page by page.
 */
public interface PageableQueryProvider {

    /**
     * @param jpql        query with its own select and order by
     * @param namedParams values of the query's named parameters
     * @param pageSize    rows per page
     */
    <T> PageableList<T> fetchPageableData(String jpql, Map<String, Object> namedParams, int pageSize);
}
