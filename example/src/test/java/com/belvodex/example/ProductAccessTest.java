/*
 * Exercises product access roles in the shared example Spring context. Helpers save privileges,
 * roles that each carry one privilege permission and one product under a term, and user profiles.
 * The tests then check ProductAccessManager.isAccessGranted and the role DAO's queries. They
 * expect access when an active, in-term role holding the privilege for the asked product reaches
 * the user directly or through a group, and a denial for another product, another privilege, an
 * inactive role or one outside its term. They also cover replacing a principal's roles, code
 * searches, uniqueness and deletion.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.dto.ProductAccessRoleSearchCriteria;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.ProductAccessRole;
import com.belvodex.epb.security.model.ProductPermission;
import com.belvodex.epb.security.model.SecurityProductInfo;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.ProductAccessManager;
import com.belvodex.epb.security.services.ProductAccessRoleDao;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.epb.security.services.impl.ProductAccessRoleJpaDao;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.datatypes.Term;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Product access roles through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
@SuppressWarnings("deprecation")
public class ProductAccessTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to place role terms whole days around
     * the current time.
     */
    private static final long DAY = 86400000L;

    @Resource
    private ProductAccessRoleDao productAccessRoleDao;
    @Resource
    private ProductAccessManager productAccessManager;
    @Resource
    private AccessManagementService accessManagementService;
    @Resource
    private UserManagementService userManagementService;
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Stores the privilege through the access management service before a role's permission points
     * at it.
     */
    private Privilege savePrivilege(String name) {
        Privilege privilege = new Privilege();
        privilege.setName(name);
        accessManagementService.saveAuthority(privilege);
        return privilege;
    }

    /**
     * Each role gets one permission and one product and is saved at once; its name is the code
     * plus " name", which the search test relies on when it looks the role up by name.
     */
    private ProductAccessRole saveRole(String code, Privilege privilege, String productCd, Boolean active, Date effective, Date expiration) {
        ProductAccessRole role = new ProductAccessRole();
        role.setCode(code);
        role.setName(code + " name");
        role.setActive(active);
        role.setTerm(new Term(effective, expiration));
        ProductPermission permission = new ProductPermission();
        permission.setAuthority(privilege);
        role.getPermissions().add(permission);
        role.getProducts().add(new SecurityProductInfo(productCd));
        productAccessRoleDao.saveOrUpdate(role);
        return role;
    }

    private UserProfile saveProfile(String name) {
        UserProfile profile = new UserProfile("corporate", name, name);
        userManagementService.savePrincipal(profile);
        return profile;
    }

    /**
     * Fills only id, code and name and leaves the other four fields null; the assignment and
     * update calls in these tests get infos built this way.
     */
    private static List<ProductAccessRoleInfo> infos(ProductAccessRole... roles) {
        List<ProductAccessRoleInfo> infos = new ArrayList<>();
        for (ProductAccessRole role : roles) {
            infos.add(new ProductAccessRoleInfo(role.getId(), role.getCode(), role.getName(), null, null, null, null));
        }
        return infos;
    }

    @Test
    public void grantsProductAccessThroughARoleAssignedToTheUsersGroup() {
        Privilege quote = savePrivilege("PAT_QUOTE");
        Date today = DateUtils.getCurrentDate();
        ProductAccessRole role = saveRole("PAT_AUTO", quote, "AUTO", true, today, null);
        // A second privilege is added after the first save and the role saved again, so it has two
        // permissions but still one product.
        ProductPermission issue = new ProductPermission();
        issue.setAuthority(savePrivilege("PAT_ISSUE"));
        role.getPermissions().add(issue);
        productAccessRoleDao.saveOrUpdate(role);
        UserProfile user = saveProfile("pat.user");
        Group group = new Group("corporate", "pat.group");
        userManagementService.savePrincipal(group);
        userManagementService.addGroupMembership(user, group);

        assertFalse(productAccessManager.isAccessGranted("PAT_QUOTE", new ProductAccessCriteria("AUTO"), user));
        // The role goes to the group, not the user, so the user's access can come only through
        // membership.
        productAccessRoleDao.addProductAccessRolesToPrincipal(infos(role), group);
        assertTrue(productAccessManager.isAccessGranted("PAT_QUOTE", new ProductAccessCriteria("AUTO"), user));
        // After loading the role with its two permissions, a raw count over PAR_PRODUCTS must
        // still find exactly one product row for it, so a load must not store the product twice.
        productAccessRoleDao.findById(role.getId());
        assertEquals("one product row after loading a role with two privileges", 1, ((Number) entityManager
                .createNativeQuery("select count(*) from PAR_PRODUCTS where PAR_ID = ?1").setParameter(1, role.getId()).getSingleResult()).intValue());
        // findByPrincipalDTO narrows the user's roles by privilege and product code; the group's
        // role gives the one match.
        assertEquals(1, productAccessRoleDao.findByPrincipalDTO(user.getId(), false, "PAT_QUOTE", "AUTO").size());
        // Each check changes one part of the grant (another product, an unknown privilege, an
        // empty product code), and all three are denied.
        assertFalse(productAccessManager.isAccessGranted("PAT_QUOTE", new ProductAccessCriteria("HOME"), user));
        assertFalse(productAccessManager.isAccessGranted("PAT_OTHER", new ProductAccessCriteria("AUTO"), user));
        assertFalse(productAccessManager.isAccessGranted("PAT_QUOTE", new ProductAccessCriteria(""), user));
        // The effective role codes come out the same whether asked for the group or for its
        // member.
        assertEquals(Collections.singleton("PAT_AUTO"), productAccessManager.findUserEffectiveProductAccessRoleCodes(group.getId()));
        assertEquals(Collections.singleton("PAT_AUTO"), productAccessManager.findUserEffectiveProductAccessRoleCodes(user.getId()));
        // With the flag false the user's roles include the one reached through the group; with it
        // true the test expects none, as the user holds no role directly.
        assertEquals(1, productAccessRoleDao.findByPrincipal(user.getId(), false).size());
        assertEquals("a group search sees only the group's own", 0, productAccessRoleDao.findByPrincipal(user.getId(), true).size());

        // Removing the group removes the only path from the user to the role, so access is denied
        // again.
        productAccessRoleDao.removeGroup(group);
        assertFalse(productAccessManager.isAccessGranted("PAT_QUOTE", new ProductAccessCriteria("AUTO"), user));
    }

    @Test
    public void appliesOnlyActiveRolesWithinTheirTerm() {
        Privilege bind = savePrivilege("PAT_BIND");
        // Each role gets its own product, P1 to P4, so each access check below tests exactly one
        // role.
        Date now = new Date();
        // inactive is switched off though its term began yesterday; future starts in two days;
        // expired ran from three days ago to two days ago; current spans three days ago to two
        // days ahead, so only P4 should grant.
        ProductAccessRole inactive = saveRole("PAT_INACTIVE", bind, "P1", false, new Date(now.getTime() - DAY), null);
        ProductAccessRole future = saveRole("PAT_FUTURE", bind, "P2", true, new Date(now.getTime() + 2 * DAY), null);
        ProductAccessRole expired = saveRole("PAT_EXPIRED", bind, "P3", true, new Date(now.getTime() - 3 * DAY), new Date(now.getTime() - 2 * DAY));
        ProductAccessRole current = saveRole("PAT_CURRENT", bind, "P4", true, new Date(now.getTime() - 3 * DAY), new Date(now.getTime() + 2 * DAY));
        UserProfile user = saveProfile("pat.term");
        productAccessRoleDao.addProductAccessRolesToPrincipal(infos(inactive, future, expired, current), user);

        assertFalse(productAccessManager.isAccessGranted("PAT_BIND", new ProductAccessCriteria("P1"), user));
        assertFalse(productAccessManager.isAccessGranted("PAT_BIND", new ProductAccessCriteria("P2"), user));
        assertFalse(productAccessManager.isAccessGranted("PAT_BIND", new ProductAccessCriteria("P3"), user));
        assertTrue(productAccessManager.isAccessGranted("PAT_BIND", new ProductAccessCriteria("P4"), user));
        // findInfoByPrincipal still lists all four: being inactive or out of term blocks access
        // but does not drop the assignment.
        assertEquals(4, productAccessRoleDao.findInfoByPrincipal(user.getId()).size());

        // Old {inactive, current}, new {current, expired}: inactive goes, expired (already assigned) is
        // added again and stays once, future is untouched.
        productAccessRoleDao.updateProductAccessRolesForPrincipal(user, infos(inactive, current), infos(current, expired));
        List<ProductAccessRoleInfo> after = productAccessRoleDao.findInfoByPrincipal(user.getId());
        assertEquals(3, after.size());
        assertFalse(after.containsAll(infos(inactive)));
    }

    @Test
    public void searchesChecksCodesAndDeletesRoles() {
        Privilege view = savePrivilege("PAT_VIEW");
        // Mixed-case code PAT_Search; the lower-case lookups below find it, so code matching
        // ignores case.
        ProductAccessRole role = saveRole("PAT_Search", view, "S1", true, new Date(), null);
        assertEquals(1, productAccessRoleDao.findLike("pat_search").size());
        ProductAccessRoleSearchCriteria criteria = new ProductAccessRoleSearchCriteria();
        // A padded, lower-case fragment of the code and a differently cased fragment of
        // "PAT_Search name"; the search is expected to trim, ignore case and match parts,
        // returning this role first.
        criteria.setCode(" pat_sea ");
        criteria.setName("search NAME");
        assertEquals(role.getId(), productAccessRoleDao.findProductAccessRoles(criteria).get(0).getId());

        // Code uniqueness ignores case, and passing the role's own id leaves that role out of the
        // check, so its own code counts as unique when it is edited.
        assertFalse(productAccessRoleDao.isCodeUnique("pat_search", null));
        assertTrue("its own code stays unique", productAccessRoleDao.isCodeUnique("PAT_SEARCH", role.getId()));
        assertTrue(productAccessRoleDao.isCodeUnique("PAT_NEW", null));
        // Built by hand rather than taken from the context, so it gets the test's entity manager
        // through the setter.
        ProductAccessRoleJpaDao finder = new ProductAccessRoleJpaDao();
        finder.setEntityManager(entityManager);
        assertEquals(role.getId(), finder.findByName("PAT_Search name").get(0).getId());
        assertEquals(1, finder.findByNameAndCode("PAT_Search name", "PAT_Search").size());
        assertTrue(finder.findByNameAndCode("PAT_Search name", "other").isEmpty());
        // A null name with an empty code is expected to apply no filter and return every role.
        assertFalse("both empty lists every role", finder.findByNameAndCode(null, "").isEmpty());
        assertFalse(productAccessRoleDao.isCodeUnique("", null));

        role.setDescription("changed");
        productAccessRoleDao.saveOrUpdate(role);
        assertEquals("changed", productAccessRoleDao.findLike("pat_search").get(0).getDescription());
        // The first delete reports true; the second, on an id already gone, reports false.
        assertTrue(productAccessRoleDao.deleteProductAccessRoleById(role.getId()));
        assertFalse(productAccessRoleDao.deleteProductAccessRoleById(role.getId()));
        assertTrue(productAccessRoleDao.findLike("pat_search").isEmpty());
    }
}
