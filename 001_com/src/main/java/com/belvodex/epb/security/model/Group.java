package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;

/**
 * A group of users; the authorities granted to it apply to its members.
 */
@Entity
@DiscriminatorValue("GROUP")
@CanInvoke
public class Group extends Principal {
    private static final long serialVersionUID = 1L;

    /** Case-insensitive ordering by name, as for roles. */
    public static final Comparator<Group> COMPARATOR_BY_NAME_ASC = new Comparator<Group>() {
        @Override
        public int compare(Group g1, Group g2) {
            // Throws NullPointerException if either group has a null name.
            return g1.getName().compareToIgnoreCase(g2.getName());
        }
    };

    /** Inverse side of User.groups. */
    @ManyToMany(mappedBy = "groups")
    private Set<User> users = new HashSet<>();

    public Group() {
    }

    /**
     * Domain comes first, the same order as the Principal constructor.
     */
    public Group(String domain, String name) {
        super(domain, name);
    }

    public Set<User> getUsers() {
        return users;
    }
}
