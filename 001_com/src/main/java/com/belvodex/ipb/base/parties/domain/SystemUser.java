package com.belvodex.ipb.base.parties.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The account that the platform itself runs as; user searches leave it out.
 */
@Entity
@DiscriminatorValue("SYSTEM_USER")
public class SystemUser extends UserProfile {
    private static final long serialVersionUID = 1L;

    public SystemUser() {
        // Both constructors set the flag, so every SystemUser is marked, however it is made.
        setSystemUserInd(true);
    }

    public SystemUser(String domain, String name, String login) {
        super(domain, name, login);
        setSystemUserInd(true);
    }
}
