/*
 * Integration tests of AccessManagementService and UserManagementService in the example Spring
 * context. They cover deploying authorities per owner, with and without replace, granting and
 * revoking authorities, editing role privileges, deleting authorities, name searches and paging.
 * Each test uses its own name prefix, since all tests run against one cached context.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.security.model.Authority;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.datatypes.UserRef;
import com.belvodex.ipb.base.parties.domain.SystemUser;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Authority administration through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class AccessManagementTest {

    @Resource
    private AccessManagementService accessManagementService;
    @Resource
    private UserManagementService userManagementService;

    /**
     * An unsaved privilege that carries only its name.
     */
    private static Privilege privilege(String name) {
        Privilege privilege = new Privilege();
        privilege.setName(name);
        return privilege;
    }

    private static Role role(String name, Privilege... privileges) {
        Role role = new Role();
        role.setName(name);
        role.getPrivileges().addAll(Arrays.asList(privileges));
        return role;
    }

    /**
     * Saves an enabled corporate profile whose name and login are the same.
     */
    private UserProfile saveProfile(String name) {
        UserProfile profile = new UserProfile("corporate", name, name);
        profile.setEnabled(true);
        userManagementService.savePrincipal(profile);
        return profile;
    }

    @Test
    public void deploysAuthoritiesAndReplacesOnlyTheOwnersOwn() {
        // Owner amt deploys P1, P2, R1 {P1, P2} and R0 {P1}. Owner someone deploys AMT_OTHER.
        accessManagementService.deployAuthorities(Arrays.<Authority>asList(privilege("AMT_P1"), privilege("AMT_P2"),
                role("AMT_R1", privilege("AMT_P1"), privilege("AMT_P2")), role("AMT_R0", privilege("AMT_P1"))), "amt", false);
        accessManagementService.deployAuthorities(Collections.<Authority>singletonList(privilege("AMT_OTHER")), "someone", false);
        Role deployed = accessManagementService.findRoleByName("AMT_R1");
        assertEquals("amt", deployed.getOwner());
        // The deployed role holds both privileges, given by name only in the request.
        assertEquals(2, deployed.getPrivileges().size());

        // Redeploy with replace: P2 leaves the role and is deleted, P3 is new, the other owner's stays,
        // R0 goes and its P1, deployed again, stays.
        accessManagementService.deployAuthorities(Arrays.<Authority>asList(privilege("AMT_P1"), privilege("AMT_P3"),
                role("AMT_R1", privilege("AMT_P1"), privilege("AMT_P3"))), "amt", true);
        // After the replace, R1 holds exactly the stored P1 and P3.
        Role redeployed = accessManagementService.findRoleByName("AMT_R1");
        assertEquals(redeployed.getPrivileges(), new java.util.HashSet<>(Arrays.asList(
                accessManagementService.findPrivilegeByName("AMT_P1"), accessManagementService.findPrivilegeByName("AMT_P3"))));
        assertNull(accessManagementService.findAuthorityByName("AMT_P2"));
        assertNull(accessManagementService.findRoleByName("AMT_R0"));
        assertNotNull(accessManagementService.findAuthorityByName("AMT_OTHER"));
        // findRoleByName returns only roles, so a privilege name gives null.
        assertNull("a privilege name is no role", accessManagementService.findRoleByName("AMT_P1"));
        assertEquals(deployed.getId(), accessManagementService.findAuthorityById(deployed.getId()).getId());
    }

    @Test
    public void deployReplacesAnAuthorityOfAnotherKindWithTheSameName() {
        // Same owner and no replace: deploying a privilege under an existing role's name swaps the
        // authority's kind.
        accessManagementService.deployAuthorities(Collections.<Authority>singletonList(role("AMT_SWAP")), "amt2", false);
        accessManagementService.deployAuthorities(Collections.<Authority>singletonList(privilege("AMT_SWAP")), "amt2", false);
        assertTrue(accessManagementService.findAuthorityByName("AMT_SWAP") instanceof Privilege);
    }

    @Test
    public void grantsRevokesAndFindsUsersWithAuthorities() {
        Privilege privilege = privilege("AMT_GRANT_P");
        Role role = role("AMT_GRANT_R", privilege);
        accessManagementService.saveAuthority(role);
        UserProfile direct = saveProfile("amt.direct");
        UserProfile throughRole = saveProfile("amt.role");
        // The system user also receives the privilege, yet it must not be counted among the users
        // with that privilege.
        SystemUser system = new SystemUser("corporate", "amt.system", "amt.system");
        userManagementService.savePrincipal(system);
        accessManagementService.grantAuthority(direct, privilege);
        accessManagementService.grantAuthority(throughRole, role);
        accessManagementService.grantAuthority(system, privilege);

        // Two users hold the privilege, one directly and one through the role. The system user is
        // not among them.
        List<UserRef> refs = accessManagementService.findUserReferencesWithAuthorities(Collections.singleton("AMT_GRANT_P"));
        assertEquals(2, refs.size());
        for (UserRef ref : refs) {
            assertEquals("corporate", ref.getDomain());
            assertTrue(ref.getLoginName().equals("amt.direct") || ref.getLoginName().equals("amt.role"));
        }
        assertEquals(2, accessManagementService.findUsersWithAuthority("AMT_GRANT_P").size());
        assertTrue(accessManagementService.findUsersWithAuthorities(Collections.singleton("AMT_NONE")).isEmpty());

        User loaded = userManagementService.findUserByDomainAndName("corporate", "amt.direct");
        // The revoke runs on a freshly loaded user. Afterwards only the user holding the role
        // still has the privilege, leaving a count of 1.
        accessManagementService.revokeAuthority(loaded, privilege);
        assertFalse(userManagementService.findUserEffectiveAuthorities(direct.getId(), false).contains("AMT_GRANT_P"));
        assertEquals(1, accessManagementService.findUsersWithAuthority("AMT_GRANT_P").size());
    }

    @Test
    public void editsRolePrivilegesAndDeletesAuthorities() {
        Privilege privilege = privilege("AMT_EDIT_P");
        accessManagementService.saveAuthority(privilege);
        Role role = role("AMT_EDIT_R");
        accessManagementService.saveAuthority(role);
        // addPrivilege changes only the role object; updateAuthority stores the change before
        // findRolesByPrivilege can see it.
        accessManagementService.addPrivilege(role, privilege);
        accessManagementService.updateAuthority(role);
        assertEquals(1, accessManagementService.findRolesByPrivilege(privilege).size());
        Role sample = new Role();
        sample.setName("amt_edit");
        sample.setDomain(null);
        // The lower-case sample "amt_edit" finds AMT_EDIT_R, so the match ignores case, and a null
        // domain does not narrow it.
        assertEquals(1, accessManagementService.findRolesLike(sample).size());
        assertEquals(1, accessManagementService.findRolesLike("AMT_EDIT").size());
        assertEquals(1, accessManagementService.findPrivilegesLike("AMT_EDIT").size());

        Role loaded = accessManagementService.findRoleByName("AMT_EDIT_R");
        // As with adding, the removal counts only once updateAuthority has run.
        accessManagementService.removePrivilege(loaded, privilege);
        accessManagementService.updateAuthority(loaded);
        assertTrue(accessManagementService.findRolesByPrivilege(privilege).isEmpty());

        UserProfile holder = saveProfile("amt.holder");
        accessManagementService.grantAuthority(holder, privilege);
        // Deleting a privilege that is still granted takes it from its holder, whose effective
        // authorities fall to ROLE_USER alone.
        accessManagementService.deleteAuthority(accessManagementService.findPrivilegeByName("AMT_EDIT_P"));
        assertNull(accessManagementService.findAuthorityByName("AMT_EDIT_P"));
        assertEquals(Collections.singleton("ROLE_USER"), userManagementService.findUserEffectiveAuthorities(holder.getId(), false));
        accessManagementService.deleteAuthority(accessManagementService.findRoleByName("AMT_EDIT_R"));
        assertNull(accessManagementService.findAuthorityByName("AMT_EDIT_R"));
    }

    @Test
    public void pagesPrivilegesAndListsAll() {
        for (int i = 0; i < 3; i++) {
            Privilege privilege = privilege("AMT_PAGE_" + i);
            // Descriptions are "paged 0", "paged 1" and null for the third privilege.
            privilege.setDescription(i == 2 ? null : "paged " + i);
            accessManagementService.saveAuthority(privilege);
        }
        // Name and description filters with a page size of 2. Page 0 holds the first two names,
        // page 1 the third.
        List<Privilege> first = accessManagementService.getPageablePrivilegeList("amt_page", "PAGED", 2).getPage(0);
        assertEquals(Arrays.asList("AMT_PAGE_0", "AMT_PAGE_1"), Arrays.asList(first.get(0).getName(), first.get(1).getName()));
        List<Privilege> second = accessManagementService.getPageablePrivilegeList("amt_page", "PAGED", 2).getPage(1);
        assertEquals("no description passes the filter", "AMT_PAGE_2", second.get(0).getName());
        // The checks use at least, not equality, because other tests and the shared context add
        // authorities of their own.
        assertTrue(accessManagementService.findAllPrivileges().size() >= 3);
        assertTrue(accessManagementService.findAllAuthorities().size() >= accessManagementService.findAllRoles().size() + 3);
    }
}
