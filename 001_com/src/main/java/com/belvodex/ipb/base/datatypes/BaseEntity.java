/*
 * Mapped superclass that gives each subclass entity a Long primary key, generated by the JPA
 * provider on persist. The id stays null until then, which GenericJPADAO.save treats as a new
 * entity.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the persistent entities: a generated Long id.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
