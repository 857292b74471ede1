/*
 * Stores one agency code as a mutable entity; the code is not checked, so null or blank values are
 * kept as given.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import javax.persistence.Entity;

/**
 * An agency location that a user profile works for.
 */
@Entity
public class UserAgencyLocation extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String agencyCode;

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }
}
