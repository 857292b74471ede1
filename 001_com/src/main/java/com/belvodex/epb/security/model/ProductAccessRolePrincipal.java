package com.belvodex.epb.security.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The assignment of a product access role to a principal, one PAR_PRINCIPALS row.
 */
@Embeddable
public class ProductAccessRolePrincipal implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Many assignments may point to one principal; each PAR_PRINCIPALS row stores its id.
     */
    @ManyToOne
    @JoinColumn(name = "PRINCIPAL_ID")
    private Principal principal;

    public Principal getPrincipal() {
        return principal;
    }

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    /** Assignments are equal when they are to the same principal. */
    @Override
    public boolean equals(Object obj) {
        // Relies on Principal.equals, so assignments match when their principals share domain and
        // name, even for a detached copy; two null principals are equal.
        return obj instanceof ProductAccessRolePrincipal && Objects.equals(principal, ((ProductAccessRolePrincipal) obj).getPrincipal());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(principal);
    }
}
