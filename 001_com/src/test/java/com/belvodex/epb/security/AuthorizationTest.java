/*
 * Tests AuthorizationServiceImpl and PrivilegeAuthorizationService against a security context
 * filled by hand. Each test logs a profile in with given authorities through login, then checks
 * single, all and any grants. The @After hook clears the context so that no login leaks into the
 * next test. The second test shows a SystemUser principal passing every check, with
 * SystemUserVoter granting it and denying an ordinary profile.
 */
package com.belvodex.epb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.security.services.PrivilegeAuthorizationService;
import com.belvodex.epb.security.services.impl.AuthorizationServiceImpl;
import com.belvodex.epb.security.vote.SystemUserVoter;
import com.belvodex.ipb.base.parties.domain.SystemUser;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Authorization checks of the current user, and the system-user bypass.
 */
public class AuthorizationTest {

    /**
     * Created directly with no wiring; the tests rely on it reading the authentication that login
     * puts in the context.
     */
    private final AuthorizationServiceImpl authorizationService = new AuthorizationServiceImpl();

    @After
    public void logout() {
        SecurityContextHolder.clearContext();
    }

    private static Authentication login(UserProfile user, String... authorities) {
        // The profile itself becomes the principal, with null credentials; the authorities are the
        // privilege names checked below.
        Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, AuthorityUtils.createAuthorityList(authorities));
        SecurityContextHolder.getContext().setAuthentication(authentication);
        return authentication;
    }

    @Test
    public void checksThePrivilegesOfTheCurrentUser() {
        login(new UserProfile("corporate", "clerk", "clerk"), "READ", "WRITE");
        assertTrue(authorizationService.granted("READ"));
        assertFalse(authorizationService.granted("ADMIN"));
        // An empty privilege name counts as granted, and allGranted below also accepts a null
        // entry.
        assertTrue(authorizationService.granted(""));
        assertTrue(authorizationService.allGranted(new String[]{"READ", "WRITE"}));
        assertFalse(authorizationService.allGranted(new String[]{"READ", "ADMIN"}));
        // Passes because at least one entry, WRITE or the empty name, is granted.
        assertTrue(authorizationService.anyGranted(new String[]{"ADMIN", "", "WRITE"}));
        assertFalse(authorizationService.anyGranted(new String[]{"ADMIN"}));
        assertTrue(authorizationService.allGranted(new String[]{"", null}));

        PrivilegeAuthorizationService privileges = new PrivilegeAuthorizationService();
        privileges.setAuthorizationService(authorizationService);
        assertTrue(privileges.allPrivilegesGranted(Arrays.asList("READ", "WRITE")));
        assertFalse(privileges.anyPrivilegeGranted(Collections.singletonList("ADMIN")));
        // An empty list is reported as granted by anyPrivilegeGranted.
        assertTrue(privileges.anyPrivilegeGranted(Collections.<String>emptyList()));
        assertFalse(privileges.privilegeGranted("ADMIN"));

        // Once the context is cleared, the same READ check that passed above is denied.
        SecurityContextHolder.clearContext();
        assertFalse("nobody logged in", authorizationService.granted("READ"));
    }

    @Test
    public void letsTheSystemUserThrough() {
        // The system user is given no authorities, so the grants below rest on it being a
        // SystemUser.
        Authentication system = login(new SystemUser("corporate", "system", "system"));
        assertTrue(authorizationService.granted("ANYTHING"));
        assertTrue(authorizationService.allGranted(new String[]{"A", "B"}));
        SystemUserVoter voter = new SystemUserVoter();
        // Object and attributes are both null; only the logged-in principal differs between this
        // vote and the next.
        assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(system, null, null));
        assertEquals(AccessDecisionVoter.ACCESS_DENIED, voter.vote(login(new UserProfile("corporate", "clerk", "clerk"), "READ"), null, null));
    }
}
