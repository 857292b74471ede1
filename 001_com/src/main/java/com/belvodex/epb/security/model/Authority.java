package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.BaseEntity;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Something granted to a principal: a {@link Role} or a {@link Privilege}. Both share the
 * S_AUTHORITY table; the DTYPE column tells them apart.
 */
@Entity
@Table(name = "S_AUTHORITY")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@CanInvoke
public abstract class Authority extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String name;

    /** Who deployed the authority. */
    private String owner;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Authorities are equal when they are of the same class and have the same name; id and owner
     * do not count.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass() keeps a Role and a Privilege with the same name apart.
        return obj != null && getClass() == obj.getClass() && Objects.equals(name, ((Authority) obj).getName());
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
