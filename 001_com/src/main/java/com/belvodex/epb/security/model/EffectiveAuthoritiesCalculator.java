/*
 * Computes the set of authority names for a user through static methods. Normally it delegates to
 * a UserManagementService, which is stored in a static field when Spring calls afterPropertiesSet.
 * When useMock is true, it builds the set in memory from the user's groups and the user's own
 * permissions.
 */
package com.belvodex.epb.security.model;

import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

@Deprecated
@CanInvoke
public final class EffectiveAuthoritiesCalculator implements InitializingBean {

    /**
     * Public, static and mutable, so flipping it changes the behaviour for every caller in the
     * JVM.
     */
    public static boolean useMock = false;

    private UserManagementService userManagementService;

    private static UserManagementService singleton;

    public static Set<String> calculateEffectiveAuthorities(User user, boolean rolesOnly) {
        if (useMock) {
            return calculateEffectiveAuthoritiesMock(user, rolesOnly);
        }

        // Calls fail with IllegalStateException until setUserManagementService and then
        // afterPropertiesSet have run.
        if (singleton != null) {
            return singleton.findUserEffectiveAuthorities(user.getId(), rolesOnly);
        } else {
            throw new IllegalStateException("Singleton instance is not initialized, please make sure to setup spring context properly");
        }
    }

    /**
     * For example, take a role R holding privileges P1 and P2, plus a direct privilege P3. With
     * rolesOnly false the result is {R, P1, P2, P3, ROLE_USER}; with rolesOnly true it is {R,
     * ROLE_USER}.
     */
    public static Set<String> calculateEffectiveAuthoritiesMock(User user, boolean rolesOnly) {
        Set<String> effectiveAuthorities = new HashSet<String>();

        for (Group group : user.getGroups()) {
            retrieveImmediateAuthorities(group, rolesOnly, effectiveAuthorities);
        }

        retrieveImmediateAuthorities(user, rolesOnly, effectiveAuthorities);

        // Added last, so the default role is present even for a user with no groups or
        // permissions.
        effectiveAuthorities.add(Role.DEFAULT_ROLE);
        return effectiveAuthorities;
    }

    /**
     * Adds names to the caller's set, so names repeated across groups collapse into a single
     * entry.
     */
    public static void retrieveImmediateAuthorities(Principal principal, boolean rolesOnly, Set<String> resultSet) {
        for (Permission perm : principal.getConfiguredPermissions()) {
            Authority authority = perm.getAuthority();
            boolean isRole = (authority instanceof Role);

            // A privilege's own name is added only when rolesOnly is false.
            if (!rolesOnly || isRole) {
                resultSet.add(authority.getName());
            }

            if (!rolesOnly && isRole) {
                for (Privilege p : ((Role) authority).getPrivileges()) {
                    resultSet.add(p.getName());
                }
            }
        }
    }

    /**
     * Copies the injected service into the static field; if no service was set, the field becomes
     * null.
     */
    public void afterPropertiesSet() throws Exception {
        singleton = userManagementService;
    }

    public void setUserManagementService(UserManagementService userManagementService) {
        this.userManagementService = userManagementService;
    }
}
