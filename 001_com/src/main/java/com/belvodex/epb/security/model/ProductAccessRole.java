/*
 * Maps one PRODUCT_ACCESS_ROLE row with three eagerly loaded collections: the authorities it
 * grants, the products it covers and the principals it is assigned to. Permissions are separate
 * entities owned through PAR_ID and deleted when they leave the set. Products and principals are
 * element collections stored in PAR_PRODUCTS and PAR_PRINCIPALS. Loading a role therefore reads
 * all three sets at once.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;
import com.belvodex.ipb.base.datatypes.Term;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Grants authorities on a set of products to the principals assigned to it, while it is active
 * and within its term.
 */
@Entity
@Table(name = "PRODUCT_ACCESS_ROLE")
public class ProductAccessRole extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String description;
    /**
     * A new role starts active and with an empty Term, so neither is null unless a setter passes
     * null.
     */
    private Boolean active = Boolean.TRUE;

    @Embedded
    private Term term = new Term();

    /**
     * Cascade ALL saves new ProductPermission rows with the role, and orphanRemoval deletes a row
     * once it is removed from this set.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "PAR_ID")
    private Set<ProductPermission> permissions = new HashSet<>();

    /**
     * FetchMode.SELECT loads each of these eager sets with its own select, not with a join on the
     * role query.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "PAR_PRODUCTS", joinColumns = @JoinColumn(name = "PAR_ID"))
    private Set<SecurityProductInfo> products = new HashSet<>();

    /**
     * ProductAccessRolePrincipal compares its principal, and Principal compares domain and name.
     * So one principal appears at most once in this set, even as a detached copy.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "PAR_PRINCIPALS", joinColumns = @JoinColumn(name = "PAR_ID"))
    private Set<ProductAccessRolePrincipal> principals = new HashSet<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public Set<ProductPermission> getPermissions() {
        return permissions;
    }

    public Set<SecurityProductInfo> getProducts() {
        return products;
    }

    public Set<ProductAccessRolePrincipal> getPrincipals() {
        return principals;
    }
}
