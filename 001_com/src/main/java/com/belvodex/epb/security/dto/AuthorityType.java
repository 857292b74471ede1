package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * A kind of authority level, such as billing or claims, by its value.
 */
public class AuthorityType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String value;

    /**
     * Compared by identity, so two instances with the same value are distinct set members.
     */
    public AuthorityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
