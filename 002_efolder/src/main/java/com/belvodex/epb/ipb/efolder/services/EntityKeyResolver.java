/*
 * Resolves an EntityKey through registered EntityKeyProvider beans and falls back to a plain
 * EntityKey when no provider claims the type. registerBeans must run first: it rejects two
 * providers that declare the same compatible type and stores the providers in registration order.
 */
package com.belvodex.epb.ipb.efolder.services;

import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.epb.ipb.efolder.spi.EntityKeyProvider;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.util.BeanRegistry;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@CanInvoke
public class EntityKeyResolver implements BeanRegistry<EntityKeyProvider> {

    private Set<EntityKeyProvider> providersSet = new LinkedHashSet<>();

    public EntityKey resolveEntityKey(String entityId, String entityType, String productCd) {
        for (EntityKeyProvider entityKeyProvider: providersSet) {
            // Matching asks isProviderForType rather than getCompatibleEntityTypes, so the first
            // provider in set order that answers true wins.
            if (entityKeyProvider.isProviderForType(entityType)) {
                return entityKeyProvider.provideEntityKey(entityId, entityType, productCd);
            }
        }
        return new EntityKey(entityId, entityType, productCd);
    }

    @Override
    public void registerBeans(Map<String, EntityKeyProvider> providers) {
        init(providers);
    }

    private void init (Map<String, EntityKeyProvider> providers) {
        Set<String> registeredEntityTypes = new LinkedHashSet<>();
        for (EntityKeyProvider provider: providers.values()) {
            for (String type: provider.getCompatibleEntityTypes()) {
                if (registeredEntityTypes.contains(type)) {
                    // Example: provider A declares {LOAN} and provider B declares {LOAN, CLIENT};
                    // on reaching B's LOAN this throws and names B's simple class name, B is never
                    // added, and A stays registered.
                    throw new RuntimeException(MessageFormat.format("EntityKey provider {0} contains already registered compatible entity type {1}.",
                            provider.getClass().getSimpleName(), type));
                }
                registeredEntityTypes.add(type);
            }
            providersSet.add(provider);
        }
    }
}
