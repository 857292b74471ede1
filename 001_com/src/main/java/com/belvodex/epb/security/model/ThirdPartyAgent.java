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
    private Long userProfile_fk;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getUserProfile_fk() {
        return userProfile_fk;
    }

    public void setUserProfile_fk(Long userProfile_fk) {
        this.userProfile_fk = userProfile_fk;
    }
}
