/*
 * Names one authority that a product access role grants; the role's permissions set owns these
 * rows through PAR_ID, and the authority is joined by auth_id and loaded eagerly.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An authority that a product access role grants.
 */
@Entity
@Table(name = "PAR_PERMISSIONS")
public class ProductPermission extends BaseEntity {
    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "auth_id")
    private Authority authority;

    public Authority getAuthority() {
        return authority;
    }

    public void setAuthority(Authority authority) {
        this.authority = authority;
    }
}
