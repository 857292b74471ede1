/*
 * Read-only snapshot of a product access role: the constructor sets every field once and only
 * getters follow. Equality and hash use the id alone, so two summaries of one stored role match
 * even when their other fields differ.
 */
package com.belvodex.epb.security.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Summary of a product access role; equal summaries have the same id.
 */
public class ProductAccessRoleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String name;
    private Date effective;
    private Date expiration;
    private String description;
    private Boolean active;

    /**
     * Arguments are stored as given; the Date objects are kept by reference, so changing them
     * elsewhere changes this summary too.
     */
    public ProductAccessRoleInfo(Long id, String code, String name, Date effective, Date expiration, String description, Boolean active) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.effective = effective;
        this.expiration = expiration;
        this.description = description;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Date getEffective() {
        return effective;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getActive() {
        return active;
    }

    @Override
    public boolean equals(Object obj) {
        // Summaries with null ids all equal each other, since Objects.equals treats two nulls as
        // equal, so a HashSet keeps only one of them.
        return obj instanceof ProductAccessRoleInfo && Objects.equals(id, ((ProductAccessRoleInfo) obj).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
