/*
 * Stand-in for an entity key provider of a business process, which is not part of these modules:
 * for its entity types the key leaves out the product code, so the entity has one folder tree for
 * all products.
 */
package com.belvodex.stubs;

import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.epb.ipb.efolder.spi.EntityKeyProvider;

import java.util.LinkedHashSet;
import java.util.Set;

public class TypeOnlyEntityKeyProvider implements EntityKeyProvider {

    private Set<String> entityTypes = new LinkedHashSet<>();

    @Override
    public EntityKey provideEntityKey(String entityRefNo, String entityType, String productCd) {
        return new EntityKey(entityRefNo, entityType);
    }

    @Override
    public boolean isProviderForType(String type) {
        return entityTypes.contains(type);
    }

    @Override
    public Set<String> getCompatibleEntityTypes() {
        return entityTypes;
    }

    public void setEntityTypes(Set<String> entityTypes) {
        this.entityTypes = entityTypes;
    }
}
