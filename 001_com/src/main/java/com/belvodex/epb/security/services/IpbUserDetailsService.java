package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.Principal;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * This interface contains methods for synchronization with external sources. As user entity in external sources have
 * ticks, comparison with a ticks cache will be increment a ticks count. So there should not be any methods for
 * get a user entity by its id to avoid ticks caching.
 */
@Internal
public interface IpbUserDetailsService extends UserDetailsService {

    /**
     * Give a user entity by user's name.
     * @param name - user's full name in format as declared in {@link com.belvodex.epb.security.model.User#getName()}
     * @return Either a read-only cached instance of a user or a new data cache object.
     * @throw AuthenticationException  when user not found
     */
    @Deprecated
    Principal findPrincipalByFullName(String name);

    /**
     * Given a full login is a login in combination with domain.
     * Domain has a predefined value for remote directories, and for local database.
     * Full login format:
     *  - <code>domain</code>\<code>login</code> For remote directories.
     *  - <code>domain</code>|<code>login</code> For local database as '|' illegal symbol to use in Windows AD'
     *  - <code>login</code> For local database. Domain omitted.
     *
     * @param fullLogin a full login in a format described above.
     * @return user profile.
     * @throw AuthenticationException  when user not found.
     */
     	UserProfile findPrincipalByFullLoginName(String fullLogin);

}
