package com.belvodex.epb.ipb.efolder.spi;

import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.SPI;

import java.util.Set;

/**
 * Interface that can be implemented to create {@link EntityKey}
 * for the entity types it is compatible with.
 */
@SPI
@CanInvoke
public interface EntityKeyProvider {

    /**
     * Provides {@link EntityKey} instance based
     * on business process specific implementation.
     */
    public EntityKey provideEntityKey(String entityRefNo, String entityType, String productCd);

    /**
     * Define if instance is designed to provide
     *  EntityKey for certain entity type.
     */
    public boolean isProviderForType(String type);

    /**
     * Return entity types that ar compatible
     * with instance of EntityKey supplied by provider.
     */
    public Set<String> getCompatibleEntityTypes();
}
