/*
 * Checks, inside the shared example Spring context, how the authority level service picks a level
 * for a type, user and product, and which providers the registry accepts. Each level test first
 * logs a user in by saving a profile with its assigned levels and putting an authenticated token
 * in the security context. The @After hook clears that context so no login carries into the next
 * test. Every level built here has type Billing, and a criteria type with no registered provider
 * gives null.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.dto.AuthorityLevelCriteria;
import com.belvodex.epb.security.model.AssignedAuthorityLevel;
import com.belvodex.epb.security.services.AuthorityLevelProvider;
import com.belvodex.epb.security.services.AuthorityLevelRegistry;
import com.belvodex.epb.security.services.AuthorityLevelService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.epb.security.services.impl.AuthorityLevelRegistryImpl;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.belvodex.stubs.ConfiguredAuthorityLevelProvider;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Authority levels through the example context, for the user logged in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class AuthorityLevelTest {

    @Resource
    private AuthorityLevelService authorityLevelService;
    @Resource
    private AuthorityLevelRegistry authorityLevelRegistry;
    @Resource
    private UserManagementService userManagementService;

    /**
     * Clears the security context for the current thread after every test; without it one test's
     * login would still be the current user in the next.
     */
    @After
    public void logout() {
        SecurityContextHolder.clearContext();
    }

    /**
     * Builds an unsaved level of type Billing; the tests show a null product code matching both
     * AUTO and HOME.
     */
    private static AssignedAuthorityLevel level(String productCd, int level) {
        AssignedAuthorityLevel assigned = new AssignedAuthorityLevel();
        assigned.setType("Billing");
        assigned.setProductCd(productCd);
        assigned.setLevel(level);
        return assigned;
    }

    /**
     * Saves the profile before authenticating so the service can find the principal; the
     * three-argument token constructor marks the authentication as authenticated, with no
     * credentials and the profile's authorities.
     */
    private UserProfile login(String name, AssignedAuthorityLevel... levels) {
        UserProfile profile = new UserProfile("corporate", name, name);
        profile.getAuthorityLevels().addAll(Arrays.asList(levels));
        userManagementService.savePrincipal(profile);
        UserDetailsImpl details = new UserDetailsImpl(profile);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
        return profile;
    }

    @Test
    public void givesTheAssignedLevelOrTheProvidersDefault() {
        // Criteria arguments as used here: type, user name (null means the logged-in user),
        // product code; alt.current's product-less level 3 matches AUTO.
        login("alt.current", level(null, 3));
        assertEquals(Integer.valueOf(3), authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Billing", null, "AUTO", null)));
        assertNull("no provider for the type", authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Claims", null, null, null)));

        // alt.other is saved but never logged in, so its level is reached only by naming it in the
        // criteria.
        UserProfile other = new UserProfile("corporate", "alt.other", "alt.other");
        other.getAuthorityLevels().add(level("AUTO", 2));
        userManagementService.savePrincipal(other);
        assertEquals(Integer.valueOf(2), authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Billing", "alt.other", "AUTO", null)));
        // alt.other holds a level only for AUTO, so HOME finds none and the test expects 1, the
        // Billing provider's default.
        assertEquals("another product falls back to the default", Integer.valueOf(1),
                authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Billing", "alt.other", "HOME", null)));
        try {
            authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria(" ", null, null, null));
            fail("a blank type is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fallsBackWhenSeveralLevelsMatch() {
        // The product-less 3 and the AUTO-specific 2 both match AUTO, and the test expects neither
        // to win: the default 1 comes back, while HOME matches only the 3.
        login("alt.many", level(null, 3), level("AUTO", 2));
        assertEquals(Integer.valueOf(1), authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Billing", null, "AUTO", null)));
        assertEquals(Integer.valueOf(3), authorityLevelService.getAssignedAuthorityLevel(new AuthorityLevelCriteria("Billing", null, "HOME", null)));
    }

    @Test
    public void registersOnlyValidAndDistinctProviders() {
        assertEquals("Billing", authorityLevelRegistry.getAuthorityLevelProviderByType("Billing").getType().getValue());
        // The context's registry already has a Billing provider; this second registry is built by
        // hand and fed its beans directly.
        AuthorityLevelRegistryImpl registry = new AuthorityLevelRegistryImpl();
        // LinkedHashMap keeps insertion order, so claims is offered before claimsAgain, whose type
        // differs only in case; the test expects the first one to be kept.
        Map<String, AuthorityLevelProvider> beans = new LinkedHashMap<>();
        beans.put("claims", provider("Claims", 5));
        beans.put("claimsAgain", provider("CLAIMS", 5));
        // badDefault's default 9 lies outside the levels 4 and 5 that every helper provider gets,
        // and noType never has a type set; of the four beans only claims is expected to remain.
        beans.put("badDefault", provider("Underwriting", 9));
        beans.put("noType", provider(null, 5));
        registry.registerBeans(beans);
        assertEquals(1, registry.getAuthorityLevelProviders().size());
        assertEquals(beans.get("claims"), registry.getAuthorityLevelProviderByType("Claims"));
        assertNull(registry.getAuthorityLevelProviderByType("Underwriting"));
    }

    /**
     * Skips the setter when the type is null, so the provider keeps whatever type a new instance
     * starts with.
     */
    private static ConfiguredAuthorityLevelProvider provider(String type, int defaultLevel) {
        ConfiguredAuthorityLevelProvider provider = new ConfiguredAuthorityLevelProvider();
        if (type != null) {
            provider.setType(type);
        }
        provider.setLevels(Arrays.asList(4, 5));
        provider.setDefaultLevel(defaultLevel);
        return provider;
    }
}
