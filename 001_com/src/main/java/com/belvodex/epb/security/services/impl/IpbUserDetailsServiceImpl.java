/*
 * Looks up user profiles for Spring Security login through an injected UserManagementService,
 * which the setter must supply before any lookup. loadUserByUsername wraps the profile found by
 * findPrincipalByFullLoginName in a UserDetailsImpl. That method splits an optional domain prefix
 * off the login, finds the profile by login alone, then checks the domain, honouring the service's
 * case-insensitivity flag. Both finders report absence with UsernameNotFoundException rather than
 * null.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.services.IpbUserDetailsService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Loads user profiles from the local database through the user management service.
 */
@Internal
public class IpbUserDetailsServiceImpl implements IpbUserDetailsService {

    /**
     * Null until setUserManagementService runs; every lookup dereferences it.
     */
    private UserManagementService userManagementService;

    /**
     * @param username a full login, see {@link #findPrincipalByFullLoginName(String)}
     */
    @Override
    public UserDetails loadUserByUsername(String username) {
        return new UserDetailsImpl(findPrincipalByFullLoginName(username));
    }

    @Override
    @Deprecated
    public Principal findPrincipalByFullName(String name) {
        Principal principal = userManagementService.findUserByDomainAndName(null, name);
        if (principal == null) {
            throw new UsernameNotFoundException("User not found: " + name);
        }
        return principal;
    }

    /**
     * Takes "domain\login", "domain|login" or a bare login; with a domain, the profile must be in
     * that domain.
     */
    @Override
    public UserProfile findPrincipalByFullLoginName(String fullLogin) {
        // The first backslash or pipe splits the string; -1 means neither occurs, so
        // substring(separator + 1) takes the whole string. Example: "corp|jdoe" gives separator 4,
        // domain "corp", login "jdoe"; "corp\jdoe|x" gives login "jdoe|x".
        int separator = StringUtils.indexOfAny(fullLogin, '\\', '|');
        String domain = separator < 0 ? null : fullLogin.substring(0, separator);
        // The lookup uses the login only; the domain is compared afterwards with the profile's
        // own.
        UserProfile profile = userManagementService.findUserByLogin(fullLogin.substring(separator + 1));
        // A bare login always matches. With a domain, the profile's domain must be equal, ignoring
        // case only when the service reports case-insensitive logins. A null profile
        // short-circuits to false before getDomain is called.
        boolean domainMatches = domain == null || profile != null && (userManagementService.isCaseInsensitiveLogin()
                ? domain.equalsIgnoreCase(profile.getDomain()) : domain.equals(profile.getDomain()));
        // A missing profile and a domain mismatch raise the same exception with the same message.
        if (profile == null || !domainMatches) {
            throw new UsernameNotFoundException("User not found: " + fullLogin);
        }
        return profile;
    }

    public void setUserManagementService(UserManagementService userManagementService) {
        this.userManagementService = userManagementService;
    }
}
