/*
 * Holds the code of an authority sub-type as a serializable value whose equality and hash rest
 * only on that code, so instances can key hash sets and maps.
 */
package com.belvodex.epb.security.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A sub-type of an authority type, by its code.
 */
public class AuthoritySubType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;

    /**
     * The code stays null here; two such instances compare equal, since Objects.equals treats two
     * nulls as equal.
     */
    public AuthoritySubType() {
    }

    public AuthoritySubType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AuthoritySubType && Objects.equals(code, ((AuthoritySubType) obj).getCode());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
