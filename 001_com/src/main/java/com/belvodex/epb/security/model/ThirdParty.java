package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * An agency; a user belongs to the agency whose code is the user's agency number. A null
 * expiration never expires.
 */
@Entity
public class ThirdParty extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String code;
    private Date expiration;

    /**
     * A single ThirdPartyAgent per row, held through a many-to-one join column.
     */
    @ManyToOne
    private ThirdPartyAgent agents;
}
