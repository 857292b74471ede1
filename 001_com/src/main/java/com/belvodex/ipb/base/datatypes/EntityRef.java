package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

/**
 * Reference to an entity by its type and reference number.
 */
public class EntityRef implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are fixed at construction, and neither is checked for null.
     */
    private final String entityType;
    private final String entityRefNo;

    public EntityRef(String entityType, String entityRefNo) {
        this.entityType = entityType;
        this.entityRefNo = entityRefNo;
    }
}
