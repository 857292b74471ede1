package com.belvodex.ipb.base.dao;

import java.io.Serializable;

/**
 * Basic persistence operations on one entity type.
 *
 * @param <T>  entity type
 * @param <ID> id type
 */
public interface GenericDAO<T, ID extends Serializable> {

    /** Finds the entity by id, or null when there is none. */
    T findById(ID id);

    /** Persists a new entity, or merges one that already has an id. */
    void save(T entity);

    /** Merges the entity and returns the managed copy. */
    T update(T entity);

    /** Removes the entity. */
    void delete(T entity);

    /** Writes pending changes to the database. */
    void flush();
}
