/*
 * Collects user search filters in a mutable bean: callers set only the fields they filter on and
 * leave the rest null. Each field has a plain getter and setter pair with no checks or trimming,
 * so blank strings pass through unchanged to whatever reads them.
 */
package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * Filters of a user search; blank ones, and a null IPB flag, are not used.
 */
public class ProfileSearchCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userLogin;
    private String userFirstName;
    private String userLastName;
    private String userName;
    private String domain;
    private String type;
    private String roleName;
    private String agencyNumber;
    /**
     * A Boolean rather than a boolean, so null can mean that the filter is off, which is different
     * from asking for true or false.
     */
    private Boolean ipbUser;

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public void setAgencyNumber(String agencyNumber) {
        this.agencyNumber = agencyNumber;
    }

    /**
     * JavaBeans introspection accepts an "is" getter only for a primitive boolean, so bean tools
     * may see ipbUser here as a property with a setter but no getter.
     */
    public Boolean isIpbUser() {
        return ipbUser;
    }

    public void setIpbUser(Boolean ipbUser) {
        this.ipbUser = ipbUser;
    }
}
