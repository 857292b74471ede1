package com.belvodex.ipb.base.datatypes.resolver.services;

import com.belvodex.ipb.base.datatypes.BaseEntity;
import com.belvodex.ipb.base.datatypes.EntityRef;

/**
 * Finds entities by type and reference number.
 */
public interface EntityResolverService {

    /** The entity, or null when there is none. */
    BaseEntity resolveEntity(String entityType, String entityRefNo);

    /** Reference of the entity; null for a null entity. */
    EntityRef getEntityRef(BaseEntity entity);
}
