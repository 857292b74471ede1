/*
 * Carries one user search result as a read-only row; which constructor is used decides which
 * fields are set. The eleven-argument constructor fills login, login name, type and the enabled
 * and availability flags for a user that logs in. The seven-argument one sets the job title
 * instead and leaves login, login name, type and enabled null.
 */
package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * A row of a user search. The login name is the principal name; the login is the UserLogin's.
 */
public class ProfileDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String firstName;
    private String lastName;
    private String login;
    private String loginName;
    private Boolean ipbUser;
    private String domain;
    private String type;
    private String agencyNumber;
    private boolean availableForWorkInd;
    private Boolean enabled;
    private String jobTitle;

    /**
     * The job title stays null on this path; availableForWorkInd is a primitive, so it is always
     * set.
     */
    public ProfileDto(Long id, String firstName, String lastName, String login, String loginName, Boolean ipbUser, String domain,
                      String type, String agencyNumber, boolean availableForWorkInd, Boolean enabled) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.login = login;
        this.loginName = loginName;
        this.ipbUser = ipbUser;
        this.domain = domain;
        this.type = type;
        this.agencyNumber = agencyNumber;
        this.availableForWorkInd = availableForWorkInd;
        this.enabled = enabled;
    }

    /** A non-IPB user, which has no login. */
    public ProfileDto(Long id, String firstName, String lastName, Boolean ipbUser, String domain, String agencyNumber, String jobTitle) {
        // availableForWorkInd is not assigned here, so it keeps the primitive default false.
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.ipbUser = ipbUser;
        this.domain = domain;
        this.agencyNumber = agencyNumber;
        this.jobTitle = jobTitle;
    }

    public Long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLogin() {
        return login;
    }

    public String getLoginName() {
        return loginName;
    }

    public Boolean getIpbUser() {
        return ipbUser;
    }

    public String getDomain() {
        return domain;
    }

    public String getType() {
        return type;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    /**
     * Never null, unlike getEnabled and getIpbUser, which return wrapper Booleans and are null
     * when the row was built without them.
     */
    public boolean isAvailableForWorkInd() {
        return availableForWorkInd;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getJobTitle() {
        return jobTitle;
    }
}
