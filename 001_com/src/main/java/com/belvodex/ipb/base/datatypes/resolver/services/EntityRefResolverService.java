package com.belvodex.ipb.base.datatypes.resolver.services;

import com.belvodex.ipb.base.datatypes.EntityRef;

/**
 * Resolves entity references without loading the entity.
 */
public interface EntityRefResolverService {

    /** The reference, or null when no resolver serves the type or the entity does not exist. */
    EntityRef resolveEntityRef(String entityType, String entityRefNo);
}
