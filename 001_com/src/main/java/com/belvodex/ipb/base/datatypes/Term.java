package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;

/**
 * A period from an effective date to an expiration date; a null expiration never ends.
 */
@Embeddable
public class Term implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date effective;
    private Date expiration;

    /**
     * JPA needs this no-argument constructor to build the embeddable. Both dates stay null, which
     * is an open-ended term.
     */
    public Term() {
    }

    public Term(Date effective, Date expiration) {
        this.effective = effective;
        this.expiration = expiration;
    }

    public Date getEffective() {
        return effective;
    }

    public Date getExpiration() {
        return expiration;
    }
}
