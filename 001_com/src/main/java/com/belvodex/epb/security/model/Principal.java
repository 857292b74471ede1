package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.BaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A user or a group that authorities are granted to. Users and groups share the S_PRINCIPAL
 * table and one id space; the DTYPE column tells them apart.
 */
@Entity
@Table(name = "S_PRINCIPAL")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@CanInvoke
public abstract class Principal extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String name;
    private String domain;

    /**
     * Authorities granted directly, one S_PERMISSIONS row each; a permission removed from the set
     * is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "principal_id")
    private Set<Permission> configuredPermissions = new HashSet<>();

    /**
     * Protected no-argument constructor for JPA.
     */
    protected Principal() {
    }

    protected Principal(String domain, String name) {
        this.domain = domain;
        this.name = name;
    }

    /**
     * Full login of a principal: "domain\login", or the login alone when there is no domain.
     */
    public static String addDomain(String login, String domain) {
        // Example: login jsmith with domain CORP gives CORP\jsmith; a null or empty domain gives
        // jsmith; a null login with domain CORP gives CORP\null.
        return StringUtils.isEmpty(domain) ? login : domain + "\\" + login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the managed set itself; with cascade and orphan removal, adding or removing entries
     * adds or deletes S_PERMISSIONS rows.
     */
    public Set<Permission> getConfiguredPermissions() {
        return configuredPermissions;
    }

    /**
     * Principals are equal when they have the same domain and name, so a detached or fresh copy
     * finds the managed one in a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rather than getClass(), so a User and a Group with the same domain and name
        // are equal.
        if (!(obj instanceof Principal)) {
            return false;
        }
        Principal other = (Principal) obj;
        return new EqualsBuilder().append(getName(), other.getName()).append(getDomain(), other.getDomain()).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so changing the name or domain of a principal
        // already in a HashSet leaves it unfindable there.
        return new HashCodeBuilder().append(getName()).append(getDomain()).toHashCode();
    }
}
