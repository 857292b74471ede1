/*
 * Looks up AuthorityLevelProvider instances: all of them, the one matching a type string, or the
 * default providers.
 */
package com.belvodex.epb.security.services;

import com.belvodex.ipb.base.annotations.Internal;

import java.util.List;

@Internal
public interface AuthorityLevelRegistry {
    
    List<AuthorityLevelProvider> getAuthorityLevelProviders();
    
    AuthorityLevelProvider getAuthorityLevelProviderByType(String type);

    List<AuthorityLevelProvider> getAuthorityLevelDefaultProviders();
}
