package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * Filters of a product access role search: parts of the code and of the name; empty ones are not
 * used.
 */
public class ProductAccessRoleSearchCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both filters start null, so the search is narrowed by neither until one is set.
     */
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
