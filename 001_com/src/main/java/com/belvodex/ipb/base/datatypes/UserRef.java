/*
 * Serializable lightweight handle on a user. It has a chain of constructors in which each wider
 * one delegates to the next narrower, then sets its extra fields. Only id, domain and login name
 * have setters; the display fields are fixed at construction. Fields the chosen constructor omits
 * stay null, or false for availableForWorkInd.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

/**
 * Light reference to a user: id, domain and login name, with optional display data.
 */
public class UserRef implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;
    private String domain;
    private String loginName;
    private String firstName;
    private String lastName;
    private String locationCd;
    /**
     * Primitive, so it reads false unless a constructor taking it was used.
     */
    private boolean availableForWorkInd;
    private String agencyNumber;
    private String agencyName;

    /**
     * Leaves every field null and the flag false, for callers that fill in the key fields through
     * the setters.
     */
    public UserRef() {
    }

    public UserRef(Long userId, String domain, String loginName) {
        this.userId = userId;
        this.domain = domain;
        this.loginName = loginName;
    }

    public UserRef(Long userId, String domain, String loginName, String firstName, String lastName, String locationCd) {
        this(userId, domain, loginName);
        this.firstName = firstName;
        this.lastName = lastName;
        this.locationCd = locationCd;
    }

    public UserRef(Long userId, String domain, String loginName, String firstName, String lastName, String locationCd,
                   boolean availableForWorkInd) {
        this(userId, domain, loginName, firstName, lastName, locationCd);
        this.availableForWorkInd = availableForWorkInd;
    }

    /**
     * Calls the seven-argument constructor, which in turn calls the six- and three-argument ones,
     * so every field is assigned exactly once.
     */
    public UserRef(Long userId, String domain, String loginName, String firstName, String lastName, String locationCd,
                   boolean availableForWorkInd, String agencyNumber, String agencyName) {
        this(userId, domain, loginName, firstName, lastName, locationCd, availableForWorkInd);
        this.agencyNumber = agencyNumber;
        this.agencyName = agencyName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocationCd() {
        return locationCd;
    }

    public boolean isAvailableForWorkInd() {
        return availableForWorkInd;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public String getAgencyName() {
        return agencyName;
    }
}
