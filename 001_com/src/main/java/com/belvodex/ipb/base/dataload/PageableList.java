package com.belvodex.ipb.base.dataload;

import java.util.List;

/**
 * Result of a query read one page at a time.
 *
 * @param <T> row type
 */
public interface PageableList<T> {

    /**
     * Rows of one page.
     *
     * @param page page number, from 0
     */
    List<T> getPage(int page);
}
