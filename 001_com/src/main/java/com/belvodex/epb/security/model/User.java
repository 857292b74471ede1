/*
 * Base entity for principals that log in. It adds names, validity dates, flags and group
 * membership to Principal's name, domain and direct permissions. Membership is owned here and
 * mirrored by Group.users, so only changes to this set reach S_USER_GROUP. Effective authorities
 * are not stored; EffectiveAuthoritiesCalculator computes them on each call.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Transient;

/**
 * A person or account that logs in. Every kind of user has a DTYPE value that contains USER.
 */
@Entity
@CanInvoke
public abstract class User extends Principal {
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String firstNamePhonetic;
    private String middleName;
    private String lastName;
    private String lastNamePhonetic;
    private Date activationDate;
    private Date expirationDate;
    /**
     * Primitive, so a new user starts disabled until setEnabled(true) is called.
     */
    private boolean enabled;
    private String jobTitle;
    /**
     * Defaults to TRUE and has no accessor in this class; NonIpbUser starts the same flag as
     * FALSE.
     */
    private Boolean ipbUser = Boolean.TRUE;
    private boolean systemUserInd;

    /** Owning side of the membership: S_USER_GROUP rows follow this set. */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "S_USER_GROUP", joinColumns = @JoinColumn(name = "user_id"),
            inverseJoinColumns = @JoinColumn(name = "group_id"))
    private Set<Group> groups = new HashSet<>();

    protected User() {
    }

    protected User(String domain, String name) {
        super(domain, name);
    }

    /** Names of the roles and privileges granted to the user, directly or through groups. */
    @Transient
    public Set<String> getEffectiveAuthorities() {
        // Each call runs the calculator again with false as its second argument. Nothing is cached
        // on the entity, and @Transient keeps the result out of the table.
        return EffectiveAuthoritiesCalculator.calculateEffectiveAuthorities(this, false);
    }

    /**
     * Returns the live set, so adding or removing a group here changes S_USER_GROUP on flush; the
     * group's users set is not updated by this.
     */
    public Set<Group> getGroups() {
        return groups;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstNamePhonetic() {
        return firstNamePhonetic;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastNamePhonetic() {
        return lastNamePhonetic;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public boolean isSystemUserInd() {
        return systemUserInd;
    }

    public void setSystemUserInd(boolean systemUserInd) {
        this.systemUserInd = systemUserInd;
    }
}
