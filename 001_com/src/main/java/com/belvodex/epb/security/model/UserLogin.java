package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The login a user profile signs in with; it may differ from the principal name.
 */
@Entity
@Table(name = "S_USER_LOGIN")
public class UserLogin extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String loginName;

    /**
     * No-argument constructor for JPA; the login name is null until set.
     */
    public UserLogin() {
    }

    public UserLogin(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public String toString() {
        // Prints the login name alone, or null when none is set.
        return loginName;
    }
}
