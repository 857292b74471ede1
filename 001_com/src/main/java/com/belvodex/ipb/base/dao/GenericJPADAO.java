package com.belvodex.ipb.base.dao;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.transaction.annotation.Transactional;

/**
 * {@link GenericDAO} over the JPA EntityManager that the container injects; each call runs in a
 * transaction, joining the caller's.
 *
 * @param <T>  entity type
 * @param <ID> id type
 */
@Transactional
public class GenericJPADAO<T, ID extends Serializable> implements GenericDAO<T, ID> {

    private final Class<T> entityClass;

    private EntityManager entityManager;

    /**
     * entityClass is the type passed to EntityManager.find.
     */
    public GenericJPADAO(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @PersistenceContext
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public T findById(ID id) {
        // A null id returns null instead of reaching find, which rejects a null key with
        // IllegalArgumentException.
        return id == null ? null : entityManager.find(entityClass, id);
    }

    @Override
    public void save(T entity) {
        // A managed entity is written at flush; a new one is persisted; a detached one is merged.
        if (entityManager.contains(entity)) {
            return;
        }
        // A null mapped id marks an entity that was never persisted, for example a BaseEntity
        // before its id is generated.
        Object id = entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
        if (id == null) {
            entityManager.persist(entity);
        } else {
            // The managed copy from merge is dropped, so later changes to the passed object are
            // not tracked.
            entityManager.merge(entity);
        }
    }

    @Override
    public T update(T entity) {
        // The caller must use the returned copy. The argument stays detached if it was.
        return entityManager.merge(entity);
    }

    @Override
    public void delete(T entity) {
        // remove accepts only managed instances, so a detached entity is merged first.
        entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
    }

    @Override
    public void flush() {
        entityManager.flush();
    }
}
