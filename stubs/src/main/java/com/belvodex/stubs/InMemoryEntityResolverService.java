/*
 * Stand-in for the platform's entity resolvers, which are not part of these modules: entities are
 * registered by type and reference number. References of the types listed in refResolvedTypes
 * resolve directly; the others only through their entity.
 */
package com.belvodex.stubs;

import com.belvodex.ipb.base.datatypes.BaseEntity;
import com.belvodex.ipb.base.datatypes.EntityRef;
import com.belvodex.ipb.base.datatypes.resolver.services.EntityRefResolverService;
import com.belvodex.ipb.base.datatypes.resolver.services.EntityResolverService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryEntityResolverService implements EntityResolverService, EntityRefResolverService {

    private final Map<String, RegisteredEntity> entities = new ConcurrentHashMap<>();
    private Set<String> refResolvedTypes = new HashSet<>();

    /** An entity known by its type and reference number. */
    public static class RegisteredEntity extends BaseEntity {
        private static final long serialVersionUID = 1L;

        private final EntityRef ref;

        RegisteredEntity(EntityRef ref) {
            this.ref = ref;
        }
    }

    public void register(String entityType, String entityRefNo) {
        entities.put(entityType + "/" + entityRefNo, new RegisteredEntity(new EntityRef(entityType, entityRefNo)));
    }

    @Override
    public BaseEntity resolveEntity(String entityType, String entityRefNo) {
        return entities.get(entityType + "/" + entityRefNo);
    }

    @Override
    public EntityRef getEntityRef(BaseEntity entity) {
        return entity instanceof RegisteredEntity ? ((RegisteredEntity) entity).ref : null;
    }

    @Override
    public EntityRef resolveEntityRef(String entityType, String entityRefNo) {
        return refResolvedTypes.contains(entityType) ? getEntityRef(resolveEntity(entityType, entityRefNo)) : null;
    }

    public void setRefResolvedTypes(Set<String> refResolvedTypes) {
        this.refResolvedTypes = refResolvedTypes;
    }
}
