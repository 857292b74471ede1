package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Lookup;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Functional role which is assigned to {@link User}. Functional role is
 * collection of {@link Privilege}. The persistence class representing the
 * functional roles
 *
 */
@Entity
@DiscriminatorValue("ROLE")
@CanInvoke
@CanExtend
public class Role extends Authority {

    /**
     * Case-insensitive ordering, unlike Privilege.compareTo, which is case-sensitive.
     */
    public static final Comparator<Role> COMPARATOR_BY_NAME_ASC = new Comparator<Role>() {
        @Override
        public int compare(Role r1, Role r2) {
            return r1.getName().compareToIgnoreCase(r2.getName());
        }
    };
    /**
     * The role that EffectiveAuthoritiesCalculator and UserManagementServiceImpl add for every user.
     */
    public static final String DEFAULT_ROLE = "ROLE_USER";

    public static final String DEFAULT_DOMAIN = "corporate";

    /**
     * List of assigned privileges.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinTable(name = "S_ROLE_PRIVILEGES", joinColumns = {
                    @JoinColumn(name = "role_id")
            }, inverseJoinColumns = {
                    @JoinColumn(name = "priv_id")
            })
    @XmlTransient
    @Fetch(FetchMode.SELECT)
    @BatchSize(size = 50)
    private Set<Privilege> privileges = new HashSet<Privilege>();

    private String category;

    /**
     * New roles get the corporate domain unless it is set; the getter's column is non-null.
     */
    private String domain = DEFAULT_DOMAIN;

    /**
     * Standard getter.
     *
     * @return return privileges
     * @see #privileges
     */
    public Set<Privilege> getPrivileges() {
        return privileges;
    }

    /**
     * Updates privileges. Updates privileges. Use this method wisely
     * otherwise it may produce unexpected results.
     *
     * @param privileges new privileges
     * @see #privileges
     */
    public void updatePrivileges(final Set<Privilege> privileges) {
        // Clears and refills the existing set, keeping the same collection instance, unlike
        // setPrivileges, which replaces it. Passing this role's own set empties it before copying,
        // so the role ends with no privileges.
        this.privileges.clear();
        this.privileges.addAll(privileges);
    }

    /**
     * Standard setter.
     *
     * @param privileges new privileges
     * @see #privileges
     */
    public void setPrivileges(final Set<Privilege> privileges) {
        this.privileges = privileges;
    }


    /**
     * Standard getter/setter
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    @Column(nullable = false)
    @Lookup("Domain")
    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below relies on super.equals() returning true only for Role instances.
        if (!super.equals(obj)) {
            return false;
        }
        Role otherRole = (Role) obj;
        // Equality also needs the same privilege sets, so changing privileges changes equality.
        return getPrivileges() == null ? otherRole.getPrivileges() == null : getPrivileges().equals(otherRole.getPrivileges());
    }

    @Override
    public int hashCode() {
        // Adds 7 times the number of privileges, so the hash changes when privileges are added or
        // removed. A role in a HashSet must not change its privileges while it is stored there.
        return super.hashCode() + 7 * (null == getPrivileges() ? 0 : getPrivileges().size());
    }
}
