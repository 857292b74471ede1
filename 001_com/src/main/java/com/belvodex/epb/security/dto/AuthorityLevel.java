package com.belvodex.epb.security.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * One level of an authority type: the level number is its key.
 */
public class AuthorityLevel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer level;

    public AuthorityLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevel() {
        return level;
    }

    /** Levels are equal when they have the same level number. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AuthorityLevel && Objects.equals(level, ((AuthorityLevel) obj).getLevel());
    }

    /**
     * Hashes the level number alone, to match equals; a null level hashes to 0 and equals only
     * another null level.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(level);
    }
}
