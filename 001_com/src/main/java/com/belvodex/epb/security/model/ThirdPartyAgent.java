package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import javax.persistence.Entity;

/**
 * A producer of an agency, linked to the user profile whose id it holds.
 */
@Entity
public class ThirdPartyAgent extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * A plain id rather than a mapped link, so no join to the profile is mapped.
     */
    private Long userProfile_fk;
}
