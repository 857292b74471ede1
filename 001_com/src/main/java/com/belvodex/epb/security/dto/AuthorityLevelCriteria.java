package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * What an authority level is asked for: the type, and optionally the user login, product and
 * sub-type. A blank login means the current user.
 */
public class AuthorityLevelCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String userLogin;
    private String productCd;
    private String subTypeCd;

    public AuthorityLevelCriteria(String type, String userLogin, String productCd, String subTypeCd) {
        this.type = type;
        this.userLogin = userLogin;
        this.productCd = productCd;
        this.subTypeCd = subTypeCd;
    }

    public String getType() {
        return type;
    }

    public String getUserLogin() {
        return userLogin;
    }

    /**
     * The only setter, so the login can be filled in after the type, product and sub-type are
     * fixed at construction.
     */
    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getProductCd() {
        return productCd;
    }

    public String getSubTypeCd() {
        return subTypeCd;
    }

    /**
     * Every field appears, and a null one prints as the text null.
     */
    @Override
    public String toString() {
        return "[type=" + type + ", userLogin=" + userLogin + ", productCd=" + productCd + ", subTypeCd=" + subTypeCd + "]";
    }
}
