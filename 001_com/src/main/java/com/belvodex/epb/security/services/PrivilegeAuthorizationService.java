/*
 * Wraps AuthorizationService with collection and array overloads that treat a null or empty
 * privilege list as granted. Collection variants convert to an array and defer to the array
 * variants, which alone call allGranted or anyGranted; a single privilege goes straight to
 * granted.
 */
package com.belvodex.epb.security.services;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

@CanInvoke
public class PrivilegeAuthorizationService {

    /**
     * Injected through the setter; every check except the empty shortcuts calls it, so it must be
     * set first.
     */
    private AuthorizationService authorizationService;

    public AuthorizationService getAuthorizationService() {
        return authorizationService;
    }

    public void setAuthorizationService(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    public boolean allPrivilegesGranted(Collection<String> privileges) {
        if (CollectionUtils.isEmpty(privileges)) {
            return true;
        }
        return allPrivilegesGranted(privileges.toArray(new String[privileges.size()]));
    }

    public boolean allPrivilegesGranted(String[] privileges) {
        if (ArrayUtils.isEmpty(privileges)) {
            return true;
        }
        return authorizationService.allGranted(privileges);
    }

    /**
     * Like the all variant, an empty or null requirement returns true here, so no privileges
     * required never denies access.
     */
    public boolean anyPrivilegeGranted(Collection<String> privileges) {
        if (CollectionUtils.isEmpty(privileges)) {
            return true;
        }
        return anyPrivilegeGranted(privileges.toArray(new String[privileges.size()]));
    }

    public boolean anyPrivilegeGranted(String[] privileges) {
        if (ArrayUtils.isEmpty(privileges)) {
            return true;
        }
        return authorizationService.anyGranted(privileges);
    }

    /**
     * No empty check here; the privilege string is passed through unchanged.
     */
    public boolean privilegeGranted(String privilege) {
        return authorizationService.granted(privilege);
    }
}
