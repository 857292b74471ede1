/*
 * Exercises the user service of the example Spring context on the round trip of a principal: save,
 * lookup by domain and name, by login and by id, update, search by sample or criteria, group
 * membership, passwords and effective authorities. The access service grants roles and privileges
 * that the user service then reads back. One test writes third-party rows straight through JDBC,
 * since no service method here creates them. Each test saves principals under names only it uses,
 * so rows other tests save never change its asserted counts.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.epb.security.dto.ProfileDto;
import com.belvodex.epb.security.dto.ProfileSearchCriteria;
import com.belvodex.epb.security.dto.UserDTO;
import com.belvodex.epb.security.model.EffectiveAuthoritiesCalculator;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.model.UserCredentials;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.epb.security.services.impl.SecurityThirdPartyImpl;
import com.belvodex.epb.security.services.impl.UserManagementServiceImpl;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.datatypes.ValidationException;
import com.belvodex.ipb.base.parties.domain.SystemUser;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Users and groups, passwords and effective authorities, through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class UserManagementTest {

    @Resource
    private UserManagementService userManagementService;
    @Resource
    private AccessManagementService accessManagementService;
    /**
     * Used only by the agency test, to write ThirdParty and ThirdPartyAgent rows directly.
     */
    @Resource
    private DataSource dataSource;
    /**
     * Handed to a service built by hand, so that it reads the same persistence unit as the
     * injected service and differs from it only in its case flag.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Saves an enabled profile in domain "corporate" whose login is the name plus ".login", e.g.
     * "umt.jdoe" gets login "umt.jdoe.login", and returns it carrying the id that savePrincipal
     * gave it, which the tests compare with their lookups.
     */
    private UserProfile saveProfile(String name, String firstName, String lastName) {
        UserProfile profile = new UserProfile("corporate", name, name + ".login");
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        // Enabled matters: findEnabledUsersLike leaves out profiles that are not enabled.
        profile.setEnabled(true);
        userManagementService.savePrincipal(profile);
        return profile;
    }

    @Test
    public void savesFindsUpdatesAndDeletesAUser() {
        UserProfile profile = saveProfile("umt.jdoe", "John", "Doe");
        User found = userManagementService.findUserByDomainAndName("corporate", "umt.jdoe");
        assertEquals("Doe", found.getLastName());
        // A null domain matches the name in any domain, while the wrong domain on the next line
        // gives null rather than an exception.
        assertEquals(profile.getId(), userManagementService.findUserByDomainAndName(null, "umt.jdoe").getId());
        assertNull(userManagementService.findUserByDomainAndName("other", "umt.jdoe"));
        // Lookup by login needs the ".login" suffix that saveProfile adds, not the bare name.
        assertEquals(profile.getId(), userManagementService.findUserByLogin("umt.jdoe.login").getId());
        assertEquals(profile.getId(), userManagementService.findPrincipalById(profile.getId()).getId());

        profile.setJobTitle("Clerk");
        userManagementService.updatePrincipal(profile);
        // The new job title is read back through the UserDTO, which also carries the login rather
        // than the name.
        UserDTO info = userManagementService.getUserInfo(profile.getId());
        assertEquals("Clerk", info.getJobTitle());
        assertEquals("umt.jdoe.login", info.getLogin());
        // A null id gives a null DTO rather than an exception.
        assertNull(userManagementService.getUserInfo(null));

        // Credentials are stored first, so the null on the last line shows that deletePrincipal
        // also drops the credentials kept under the user's name.
        userManagementService.saveUserCredentials(userManagementService.createNewUserPassword("umt.jdoe", "secret"));
        userManagementService.deletePrincipal(profile);
        assertNull(userManagementService.findPrincipalById(profile.getId()));
        assertNull(userManagementService.getUserCredentials("umt.jdoe"));
    }

    @Test
    public void matchesLoginsIgnoringCaseWhenConfigured() {
        UserProfile profile = saveProfile("umt.Case", "Cas", "Case");
        userManagementService.saveUserCredentials(userManagementService.createNewUserPassword("umt.Case", "pw"));
        // Built outside Spring with the shared entity manager, so switching case-insensitive login
        // on here leaves the injected bean as it is.
        UserManagementServiceImpl ignoringCase = new UserManagementServiceImpl();
        ignoringCase.setEntityManager(entityManager);
        ignoringCase.setCaseInsensitiveLogin(true);
        // With the flag on, login, domain and name each match whatever their case, and credentials
        // are found by a mixed-case name.
        assertEquals(profile.getId(), ignoringCase.findUserByLogin("UMT.CASE.LOGIN").getId());
        assertEquals(profile.getId(), ignoringCase.findUserByDomainAndName("CORPORATE", "umt.case").getId());
        assertEquals(profile.getId(), ignoringCase.findUserByDomainAndName(null, "UMT.CASE").getId());
        assertNotNull(ignoringCase.getUserCredentials("UMT.case"));
        // The injected service matches case exactly, so the same lookups return null.
        assertNull(userManagementService.findUserByLogin("UMT.CASE.LOGIN"));
        assertNull(userManagementService.getUserCredentials("UMT.case"));
    }

    @Test
    public void findsUsersLikeASampleAndLeavesOutSystemUsers() {
        saveProfile("umt.like1", "Ann", "Like");
        UserProfile disabled = saveProfile("umt.like2", "Bob", "Like");
        // Disabled through an update after the save, so the search below sees a stored disabled
        // profile.
        disabled.setEnabled(false);
        userManagementService.updatePrincipal(disabled);
        SystemUser system = new SystemUser("corporate", "umt.likesys", "umt.likesys");
        system.setEnabled(true);
        userManagementService.savePrincipal(system);

        UserProfile sample = new UserProfile();
        sample.setName("UMT.LIKE");
        // The upper-case partial name matches both profiles and the system user, so findUsersLike
        // ignores case, matches part of a name and keeps disabled and system users.
        assertEquals(3, userManagementService.findUsersLike(sample).size());
        // Only umt.like1 is both enabled and not a system user, so it comes back alone.
        List<User> enabled = userManagementService.findEnabledUsersLike("umt.like");
        assertEquals(1, enabled.size());
        assertEquals("umt.like1", enabled.get(0).getName());
    }

    @Test
    public void managesGroupMembership() {
        UserProfile user = saveProfile("umt.member", "Carl", "Member");
        Group group = new Group("corporate", "umt.group");
        userManagementService.savePrincipal(group);

        userManagementService.addGroupMembership(user, group);
        try {
            // A second add of an existing membership throws IllegalArgumentException instead of
            // adding a duplicate.
            userManagementService.addGroupMembership(user, group);
            fail("a second add is refused");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(Collections.singletonList(group), userManagementService.getUserGroups(user.getId()));
        assertEquals(group.getId(), userManagementService.findGroupByDomainAndName("corporate", "umt.group").getId());
        Group sample = new Group();
        sample.setName("umt.gr");
        // "umt.gr" matches "umt.group" as part of its name; the count of one holds because no
        // other group saved by these tests contains it.
        assertEquals(1, userManagementService.findGroupsLike(sample).size());
        boolean listed = false;
        // Each row of the first page holds the group and its member count; the test scans the page
        // for its group and expects one member.
        for (Object[] row : userManagementService.getPageableGroupList().getPage(0)) {
            if (group.equals(row[0])) {
                assertEquals(1, ((Number) row[1]).intValue());
                listed = true;
            }
        }
        // Fails the test if the group is missing from the first page.
        assertTrue(listed);

        userManagementService.removeGroupMembership(user, group);
        assertTrue(userManagementService.getUserGroups(user.getId()).isEmpty());
        try {
            // Removing a membership that no longer exists throws IllegalArgumentException as well.
            userManagementService.removeGroupMembership(user, group);
            fail("removing a non-member is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void searchesUsersByCriteria() {
        UserProfile clerk = saveProfile("umt.crit1", "Dora", "Critz");
        saveProfile("umt.crit2", "Dan", "Critz");
        // The system user has no last name, so the last-name search below cannot pick it up.
        userManagementService.savePrincipal(new SystemUser("corporate", "umt.critsys", "umt.critsys"));
        Role role = new Role();
        role.setName("UMT_CRIT_ROLE");
        accessManagementService.saveAuthority(role);
        accessManagementService.grantAuthority(clerk, role);

        ProfileSearchCriteria criteria = new ProfileSearchCriteria();
        criteria.setUserLastName("crit");
        criteria.setIpbUser(true);
        // "crit" matches the last name "Critz" of both profiles, ignoring case and as part of the
        // name; the pageable search gives the same two on its first page.
        assertEquals(2, userManagementService.findUsersByCriteria(criteria).size());
        List<ProfileDto> page = userManagementService.findPageableUsersByCriteria(criteria).getPage(0);
        assertEquals(2, page.size());
        // Criteria combine: adding the user name narrows the two matches to one.
        criteria.setUserName("umt.crit1");
        assertEquals(1, userManagementService.findUsersByCriteria(criteria).size());

        ProfileSearchCriteria byRole = new ProfileSearchCriteria();
        byRole.setRoleName("UMT_CRIT_ROLE");
        List<ProfileDto> withRole = userManagementService.findUsersByCriteria(byRole);
        assertEquals(1, withRole.size());
        // getLoginName gives the principal's name "umt.crit1", not the "umt.crit1.login" login set
        // by saveProfile.
        assertEquals("umt.crit1", withRole.get(0).getLoginName());
        assertEquals(1, userManagementService.findPageableUsersByCriteria(byRole).getPage(0).size());

        // For the same upper-case login, the third argument false finds the user and true finds
        // none.
        assertEquals(1, userManagementService.findUsersByLoginOrName("UMT.CRIT2.LOGIN", null, false).size());
        assertEquals(0, userManagementService.findUsersByLoginOrName("UMT.CRIT2.LOGIN", null, true).size());
    }

    @Test
    public void savesProfilesWithTheirThirdParty() {
        UserProfile profile = new UserProfile("corporate", "umt.agent", "umt.agent");
        SecurityThirdPartyImpl thirdParty = new SecurityThirdPartyImpl();
        thirdParty.setAgencyCodeCd("AG1");
        // After the save, the profile's id is written into the third party as a string.
        UserProfile saved = userManagementService.saveOrUpdateProfileWithThirdParty(profile, thirdParty, true);
        assertEquals(String.valueOf(saved.getId()), thirdParty.getProfileId());

        UserProfile other = new UserProfile("corporate", "umt.agent2", "umt.agent2");
        try {
            // A third party with no agency code fails with ValidationException; the id stays null
            // and the lookup below finds nothing, so a failed save stores no profile.
            userManagementService.saveOrUpdateProfileWithThirdParty(other, new SecurityThirdPartyImpl(), true);
            fail("the third-party error fails the save");
        } catch (ValidationException expected) {
            assertNull(other.getId());
        }
        assertNull(userManagementService.findUserByDomainAndName("corporate", "umt.agent2"));

        NonIpbUser nonIpbUser = new NonIpbUser();
        nonIpbUser.setDomain("corporate");
        nonIpbUser.setLastName("Outsider");
        nonIpbUser.setAgencyNumber("AG1");
        // A NonIpbUser is saved with no third party at all and comes back as a NonIpbUser with an
        // id.
        NonIpbUser savedNonIpb = userManagementService.saveOrUpdateProfileWithThirdParty(nonIpbUser, null, true);
        assertEquals("Outsider", userManagementService.findNonIpbUserById(savedNonIpb.getId()).getLastName());
        ProfileSearchCriteria criteria = new ProfileSearchCriteria();
        criteria.setAgencyNumber("AG1");
        criteria.setIpbUser(false);
        assertEquals(1, userManagementService.findNonIpbUsersByCriteria(criteria).size());
    }

    @Test
    public void checksAgencyExpiryAndProducerCodes() {
        UserProfile expired = saveProfile("umt.expired", "Eve", "Expired");
        expired.setAgencyNumber("AG-OLD");
        userManagementService.updatePrincipal(expired);
        UserProfile current = saveProfile("umt.current", "Fay", "Current");
        current.setAgencyNumber("AG-NOW");
        userManagementService.updatePrincipal(current);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Agent row 9001 ties producer code P1 to the current profile through userProfile_fk.
        jdbc.update("insert into ThirdPartyAgent (id, code, userProfile_fk) values (?, ?, ?)", 9001L, "P1", current.getId());
        // AG-OLD expired two days ago (86400000 ms a day, times two) and has no agents.
        jdbc.update("insert into ThirdParty (id, code, expiration, agents_id) values (?, ?, ?, ?)", 9001L, "AG-OLD",
                new Date(System.currentTimeMillis() - 86400000L * 2), null);
        // AG-NOW expires on the current date and points through agents_id to agent 9001.
        jdbc.update("insert into ThirdParty (id, code, expiration, agents_id) values (?, ?, ?, ?)", 9002L, "AG-NOW",
                DateUtils.getCurrentDate(), 9001L);

        // An agency whose expiry is two days past counts as expired.
        assertTrue(userManagementService.isUserAgencyExpired("umt.expired"));
        // An expiry on the current date still counts as not expired.
        assertFalse(userManagementService.isUserAgencyExpired("umt.current"));
        // A user that does not exist gives false, not an exception.
        assertFalse(userManagementService.isUserAgencyExpired("umt.nobody"));
        // Traced as ThirdParty code AG-NOW, its agents_id 9001, agent code P1, then userProfile_fk
        // back to the current profile.
        assertEquals(current.getId(), userManagementService.findPrincipalByAgencyAndProducerCodes("AG-NOW", "P1").getId());
    }

    @Test
    public void storesAndChecksPasswords() {
        UserCredentials credentials = userManagementService.createNewUserPassword("umt.pwd", "first");
        assertEquals("corporate\\umt.pwd", credentials.getLogin());
        userManagementService.saveUserCredentials(credentials);
        assertTrue(userManagementService.getUserCredentials("umt.pwd").checkPlainPassword("first"));

        try {
            // A wrong old password throws AuthenticationServiceException and leaves "first" in
            // place, which the next change relies on.
            userManagementService.changeUserPassword("umt.pwd", "wrong", "second");
            fail("a wrong old password is refused");
        } catch (AuthenticationServiceException expected) {
        }
        userManagementService.changeUserPassword("umt.pwd", "first", "second");
        // Credentials are found by the full domain login as well as by the bare name.
        UserCredentials changed = userManagementService.getUserCredentials("corporate\\umt.pwd");
        assertTrue(changed.checkPlainPassword("second"));
        assertFalse(changed.checkPlainPassword("first"));

        // With the SHA-1 hex cleared and saved, checkPlainPassword must fall back on the other
        // stored hash.
        changed.setPwdSHA1Hex(null);
        userManagementService.updateUserCredentials(changed);
        assertTrue("the NT hash still checks", userManagementService.getUserCredentials("umt.pwd").checkPlainPassword("second"));
        try {
            // An empty new password is refused when the credentials are created.
            userManagementService.createNewUserPassword("umt.pwd", "");
            fail("an empty password is refused");
        } catch (AuthenticationServiceException expected) {
        }
    }

    @Test
    public void computesEffectiveAuthoritiesThroughGroupsAndRoles() {
        UserProfile user = saveProfile("umt.eff", "Gil", "Eff");
        Group group = new Group("corporate", "umt.effgroup");
        userManagementService.savePrincipal(group);
        userManagementService.addGroupMembership(user, group);
        Privilege read = new Privilege();
        read.setName("UMT_READ");
        Privilege direct = new Privilege();
        direct.setName("UMT_DIRECT");
        Role role = new Role();
        role.setName("UMT_READER");
        // The chain under test: user in group, group granted role UMT_READER, which holds
        // privilege UMT_READ, and UMT_DIRECT granted to the user itself.
        role.getPrivileges().add(read);
        accessManagementService.saveAuthority(role);
        accessManagementService.saveAuthority(direct);
        accessManagementService.grantAuthority(group, role);
        accessManagementService.grantAuthority(user, direct);

        // With false, the set holds the role, the privileges reached through it and directly, and
        // ROLE_USER, which no grant here gives.
        assertEquals(set("UMT_READER", "UMT_READ", "UMT_DIRECT", "ROLE_USER"),
                userManagementService.findUserEffectiveAuthorities(user.getId(), false));
        // With true, only roles and ROLE_USER remain; both privileges drop out.
        assertEquals(set("UMT_READER", "ROLE_USER"), userManagementService.findUserEffectiveAuthorities(user.getId(), true));
        User loaded = userManagementService.findUserByDomainAndName("corporate", "umt.eff");
        assertEquals(set("UMT_READER", "UMT_READ", "UMT_DIRECT", "ROLE_USER"), loaded.getEffectiveAuthorities());
        // The static calculator on the loaded user yields the same two sets as the service.
        assertEquals(set("UMT_READER", "ROLE_USER"),
                EffectiveAuthoritiesCalculator.calculateEffectiveAuthoritiesMock(loaded, true));
        assertEquals(set("UMT_READER", "UMT_READ", "UMT_DIRECT", "ROLE_USER"),
                EffectiveAuthoritiesCalculator.calculateEffectiveAuthoritiesMock(loaded, false));
        // getUserRoles lists only roles granted directly: the user has just a privilege of its
        // own, the group has its one role.
        assertTrue(userManagementService.getUserRoles(loaded).isEmpty());
        assertEquals(1, userManagementService.getUserRoles(userManagementService.findGroupByDomainAndName("corporate", "umt.effgroup")).size());
    }

    /**
     * A HashSet, so the comparisons ignore order and duplicates.
     */
    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
