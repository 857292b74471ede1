/*
 * Sends mock requests through the injected security filter chain, with the example's page servlet
 * at the end, and checks redirects, cookies, session contents and status codes; certificate and
 * full-login checks call the authentication manager and user details service directly. The users
 * in seed.properties are loaded once before the first test, and saveUser adds further users with
 * password "pw". login posts the form fields and records the session the request ends with under
 * attribute "last" of a holder session, from which session() takes it for later requests. The
 * security context holder is cleared after each test, so no authentication carries over to the
 * next.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.epb.security.authentication.AuthenticationProivderWrapper;
import com.belvodex.epb.security.authentication.AuthenticationProvidersFactory;
import com.belvodex.epb.security.authentication.AuthenticationScope;
import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.model.ProductPermission;
import com.belvodex.epb.security.model.ProductAccessRole;
import com.belvodex.epb.security.model.SecurityProductInfo;
import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.IpbUserDetailsService;
import com.belvodex.epb.security.services.ProductAccessRoleDao;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.datatypes.Term;
import com.belvodex.ipb.base.parties.domain.SystemUser;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Form, header and certificate logins, session restore, logout, the login redirect and the chain
 * and provider set-up, through the example's filter chain as Jetty runs it, with the sample seed file.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class WebSecurityTest {

    /**
     * One day in milliseconds, used to place dates before and after now.
     */
    private static final long DAY = 86400000L;
    /**
     * Static because JUnit 4 makes a new instance for each test method; an instance flag would
     * seed again before every test.
     */
    private static boolean seeded;

    @Resource
    private FilterChainProxy springSecurityFilterChain;
    @Resource
    private UserManagementService userManagementService;
    @Resource
    private AccessManagementService accessManagementService;
    @Resource
    private ProductAccessRoleDao productAccessRoleDao;
    @Resource
    private AuthenticationManager authenticationManager;
    @Resource
    private AuthenticationProvidersFactory authenticationProvidersFactory;
    @Resource
    private AuthenticationScope authenticationScope;
    @Resource
    private DataSource dataSource;
    @Resource
    private IpbUserDetailsService userDetailsService;

    /**
     * Reads seed.properties from the working directory and seeds it through both services, once
     * per class load.
     */
    @Before
    public void seed() throws Exception {
        if (!seeded) {
            Properties seed = new Properties();
            try (InputStream in = new FileInputStream("seed.properties")) {
                seed.load(in);
            }
            new ExampleSeeder(userManagementService, accessManagementService).seed(seed);
            seeded = true;
        }
    }

    /**
     * Some tests put a context on the thread themselves, and the chain may leave one there as
     * well.
     */
    @After
    public void clearContext() {
        SecurityContextHolder.clearContext();
    }

    /**
     * Builds a request under context path "/app" with an empty servlet path and the path as path
     * info, e.g. "/product/quote" gives URI "/app/product/quote"; a given session is attached so
     * the chain sees an earlier login.
     */
    private MockHttpServletRequest request(String method, String path, MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/app" + path);
        request.setContextPath("/app");
        request.setServletPath("");
        request.setPathInfo(path);
        if (session != null) {
            request.setSession(session);
        }
        return request;
    }

    private MockHttpServletResponse perform(MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse() {
            @Override
            public void addCookie(Cookie cookie) {
                // A servlet container drops a cookie added after the response is committed.
                if (!isCommitted()) {
                    super.addCookie(cookie);
                }
            }
        };
        // Whatever the chain lets through reaches the page servlet, whose output some tests
        // inspect.
        springSecurityFilterChain.doFilter(request, response, new MockFilterChain(new ExampleServer.PageServlet()));
        return response;
    }

    /**
     * Posts the login form to "/" marked by the _j_acegi_security_check parameter; extra
     * parameters come as name and value pairs, so their count must be even.
     */
    private MockHttpServletResponse login(String user, String password, MockHttpSession session, String... parameters) throws Exception {
        MockHttpServletRequest request = request("POST", "/", session);
        request.setParameter("_j_acegi_security_check", "");
        request.setParameter("j_username", user);
        request.setParameter("j_password", password);
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = perform(request);
        // The request may end with its own session rather than the holder; whichever it ends with
        // is stored on the holder, which therefore must not be null.
        if (request.getSession(false) != null) {
            session.setAttribute("last", request.getSession(false));
        }
        return response;
    }

    /**
     * Gives the session stored by login, or null if the login left none.
     */
    private static MockHttpSession session(MockHttpSession holder) {
        return (MockHttpSession) holder.getAttribute("last");
    }

    /**
     * Saves a profile whose login equals its name, with the given enabled flag, activation and
     * expiration dates and agency, then stores credentials with password "pw".
     */
    private void saveUser(String name, boolean enabled, Date activation, Date expiration, String agency) {
        UserProfile profile = new UserProfile("corporate", name, name);
        profile.setEnabled(enabled);
        profile.setActivationDate(activation);
        profile.setExpirationDate(expiration);
        profile.setAgencyNumber(agency);
        userManagementService.savePrincipal(profile);
        userManagementService.saveUserCredentials(userManagementService.createNewUserPassword(name, "pw"));
    }

    @Test
    public void formLoginRedirectsWithSessionAndLocaleCookie() throws Exception {
        MockHttpSession holder = new MockHttpSession();
        // The extra parameter "loginForm:stateId" ends up as the "stateId" attribute of the
        // session.
        MockHttpServletResponse response = login("alice", "alice-secret", holder, "loginForm:stateId", "s1");
        assertEquals("/app/", response.getRedirectedUrl());
        assertEquals("en_GB", response.getCookie("eisUserLocale").getValue());
        HttpSession session = session(holder);
        assertEquals("s1", session.getAttribute("stateId"));
        // The authenticated context is kept in the session under SPRING_SECURITY_CONTEXT with the
        // domain-qualified name.
        SecurityContext context = (SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT");
        assertEquals("corporate\\alice", context.getAuthentication().getName());

        // admin lands on the admin page instead of the application root.
        assertEquals("/app/admin", login("admin", "admin-secret", new MockHttpSession()).getRedirectedUrl());
        assertEquals("a user without a locale gets the default one", java.util.Locale.getDefault().toString(),
                login("admin", "admin-secret", new MockHttpSession()).getCookie("eisUserLocale").getValue());
        assertEquals("admin asked for without the admin privilege", "/app/",
                login("alice", "alice-secret", new MockHttpSession(), "_admin_app", "true").getRedirectedUrl());
        // A wrong password and an unknown user get the same error redirect, so the response does
        // not tell them apart.
        assertEquals("/app/public/login.html?error=1", login("alice", "wrong", new MockHttpSession()).getRedirectedUrl());
        assertEquals("/app/public/login.html?error=1", login("nobody", "wrong", new MockHttpSession()).getRedirectedUrl());
    }

    @Test
    public void refusesUsersThatAreDisabledExpiredPendingOrWithAnExpiredAgency() throws Exception {
        long now = System.currentTimeMillis();
        saveUser("web.disabled", false, null, null, null);
        saveUser("web.expired", true, null, new Date(now - DAY), null);
        saveUser("web.pending", true, new Date(now + DAY), null, null);
        saveUser("web.agency", true, null, null, "WEB-AG");
        // Agency WEB-AG expired two days ago, which is what refuses web.agency.
        new JdbcTemplate(dataSource).update("insert into ThirdParty (id, code, expiration) values (?, ?, ?)", 9101L, "WEB-AG", new Date(now - 2 * DAY));
        for (String name : new String[]{"web.disabled", "web.expired", "web.pending", "web.agency"}) {
            // The user name is the assertion message, so a failure names the user that got in.
            assertEquals(name, "/app/public/login.html?error=1", login(name, "pw", new MockHttpSession()).getRedirectedUrl());
        }
        // Activation yesterday and expiry tomorrow lie in range, so this login passes, showing
        // that the refusals above come from the flag, the dates and the agency.
        saveUser("web.fine", true, new Date(now - DAY), new Date(now + DAY), null);
        assertEquals("/app/", login("web.fine", "pw", new MockHttpSession()).getRedirectedUrl());
    }

    @Test
    public void redirectsAnUnauthenticatedPageToTheLoginFormAndBackAfterLogin() throws Exception {
        MockHttpServletRequest page = request("GET", "/product/quote", null);
        page.setQueryString("productCd=AUTO");
        MockHttpServletResponse response = perform(page);
        // The path without its leading slash and the query string are URL-encoded into
        // _redirect_url: product/quote?productCd=AUTO becomes product%2Fquote%3FproductCd%3DAUTO.
        assertEquals("http://localhost/app/public/login.html?_redirect_url=product%2Fquote%3FproductCd%3DAUTO", response.getRedirectedUrl());
        MockHttpServletRequest loginPage = request("GET", "/public/login.html", null);
        loginPage.setParameter("_redirect_url", "product/quote?productCd=AUTO");
        // The login page writes the value into a hidden field HTML-escaped, so it is unescaped
        // before posting, as a browser would do.
        Matcher field = Pattern.compile("name=\"_redirect_url\" value=\"([^\"]*)\"").matcher(perform(loginPage).getContentAsString());
        assertTrue(field.find());
        assertEquals("/app/product/quote?productCd=AUTO", login("alice", "alice-secret", new MockHttpSession(), "_redirect_url",
                StringEscapeUtils.unescapeHtml4(field.group(1))).getRedirectedUrl());
        // An absolute URL on another host is ignored and the default target used.
        assertEquals("another host is refused", "/app/",
                login("alice", "alice-secret", new MockHttpSession(), "_redirect_url", "http://other.example/x").getRedirectedUrl());
        // With no context path, the login URL has no /app prefix and the "app" segment inside the
        // path is kept in _redirect_url.
        MockHttpServletRequest atRoot = new MockHttpServletRequest("GET", "/product/app/quote");
        atRoot.setPathInfo("/product/app/quote");
        assertEquals("http://localhost/public/login.html?_redirect_url=product%2Fapp%2Fquote", perform(atRoot).getRedirectedUrl());
        MockHttpServletRequest referred = request("POST", "/", null);
        referred.setParameter("_j_acegi_security_check", "");
        referred.setParameter("j_username", "alice");
        referred.setParameter("j_password", "alice-secret");
        // A target with a leading slash, sent with a Referer from the login page, still yields a
        // single /app prefix.
        referred.setParameter("_redirect_url", "/product/quote");
        referred.addHeader("Referer", "http://localhost/app/public/login.html?_redirect_url=/product/quote&lang=en");
        assertEquals("/app/product/quote", perform(referred).getRedirectedUrl());
    }

    @Test
    public void restoresTheSessionLoginOnLaterRequests() throws Exception {
        MockHttpSession holder = new MockHttpSession();
        login("alice", "alice-secret", holder);
        // The stored session alone authenticates the next request; the page shows the user, full
        // name and the seeded authority.
        MockHttpServletResponse page = perform(request("GET", "/", session(holder)));
        assertEquals(200, page.getStatus());
        assertTrue(page.getContentAsString().contains("User: corporate\\alice (Alice Smith)"));
        assertTrue(page.getContentAsString().contains("EXAMPLE_QUOTE"));
        assertEquals("the REST chain restores it through SessionAuthenticationFilter", 200,
                perform(request("GET", "/rest/x", session(holder))).getStatus());
        // Without a session the REST path answers 401 rather than redirecting to the login form.
        assertEquals(401, perform(request("GET", "/rest/x", null)).getStatus());
    }

    @Test
    public void logsInWithHeadersOrRepliesWithA401Json() throws Exception {
        MockHttpServletRequest rest = request("GET", "/rest/x", null);
        // Both headers carry Base64 of the UTF-8 bytes.
        rest.addHeader("username", Base64.encodeBase64String("alice".getBytes("UTF-8")));
        rest.addHeader("password", Base64.encodeBase64String("alice-secret".getBytes("UTF-8")));
        MockHttpServletResponse ok = perform(rest);
        assertEquals(200, ok.getStatus());
        assertTrue(ok.getContentAsString().contains("corporate\\alice"));
        // A header login leaves the request with no session.
        assertNull("nothing is kept in a session", rest.getSession(false));

        MockHttpServletRequest bad = request("GET", "/rest/x", null);
        bad.addHeader("username", Base64.encodeBase64String("alice".getBytes("UTF-8")));
        bad.addHeader("password", Base64.encodeBase64String("wrong".getBytes("UTF-8")));
        MockHttpServletResponse refused = perform(bad);
        assertEquals(401, refused.getStatus());
        assertTrue(refused.getHeader("WWW-Authenticate").startsWith("Basic"));
        // The refusal comes as a JSON body with a message and error code, plus a Basic challenge
        // header.
        assertTrue(refused.getContentAsString().contains("\"message\" : \"Authentication failed: a valid user name and password are required.\""));
        assertTrue(refused.getContentAsString().contains("\"errorCode\" : \"401\""));

        MockHttpServletRequest notBase64 = request("GET", "/rest/x", null);
        // Values that are not Base64 give a 401 like a wrong password.
        notBase64.addHeader("username", "%%%");
        notBase64.addHeader("password", "%%%");
        assertEquals(401, perform(notBase64).getStatus());
    }

    @Test
    public void logsOutToTheAppOrAdminUrlAndEndsTheAuthenticationScope() throws Exception {
        MockHttpSession holder = new MockHttpSession();
        login("alice", "alice-secret", holder);
        MockHttpSession session = session(holder);
        // Puts the login's context on the thread, so that "basket" is bound to alice's
        // authentication in the scope.
        SecurityContextHolder.setContext((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT"));
        final AtomicBoolean destroyed = new AtomicBoolean();
        Object scoped = authenticationScope.get("basket", new ObjectFactory<Object>() {
            @Override
            public Object getObject() {
                return new StringBuilder("basket");
            }
        });
        // While the authentication is the same, the stored instance comes back without calling a
        // factory.
        assertTrue(scoped == authenticationScope.get("basket", null));
        authenticationScope.registerDestructionCallback("basket", new Runnable() {
            @Override
            public void run() {
                destroyed.set(true);
            }
        });
        // Cleared so the logout request below depends on its session only.
        SecurityContextHolder.clearContext();

        MockHttpServletRequest logout = request("GET", "/", session);
        logout.setParameter("_j_acegi_logout", "1");
        logout.setParameter("local", "true");
        // The "local" parameter is carried into the logout redirect.
        assertEquals("/app/public/login.html?logout=1&local=true", perform(logout).getRedirectedUrl());
        // Logout runs the scope's destruction callback and invalidates the session.
        assertTrue(destroyed.get());
        assertTrue(session.isInvalid());

        MockHttpSession adminHolder = new MockHttpSession();
        login("admin", "admin-secret", adminHolder);
        MockHttpServletRequest adminLogout = request("GET", "/", session(adminHolder));
        adminLogout.setParameter("_j_acegi_logout", "1");
        adminLogout.setParameter("_admin_app", "yes");
        // The given value, here "yes", comes out as _admin_app=true in the logout URL.
        assertEquals("/app/public/login.html?logout=1&_admin_app=true", perform(adminLogout).getRedirectedUrl());
    }

    @Test
    public void votesOnProductPagesByProductAccessRoles() throws Exception {
        MockHttpSession holder = new MockHttpSession();
        login("alice", "alice-secret", holder);
        MockHttpServletRequest quote = request("GET", "/product/quote", session(holder));
        quote.setParameter("productCd", "WEBP");
        // alice has no product access role for WEBP, so the page is forbidden.
        assertEquals("no role for the product", 403, perform(quote).getStatus());

        ProductAccessRole role = new ProductAccessRole();
        role.setCode("WEB_PAR");
        // The term starts yesterday and has no end, so the role is active now.
        role.setTerm(new Term(new Date(System.currentTimeMillis() - DAY), null));
        ProductPermission permission = new ProductPermission();
        // The permission reuses the seeded EXAMPLE_QUOTE authority.
        permission.setAuthority(accessManagementService.findAuthorityByName("EXAMPLE_QUOTE"));
        role.getPermissions().add(permission);
        role.getProducts().add(new SecurityProductInfo("WEBP"));
        productAccessRoleDao.saveOrUpdate(role);
        UserProfile alice = (UserProfile) userManagementService.findUserByDomainAndName("corporate", "alice");
        // Only the role id is given; every other field of the info is null.
        productAccessRoleDao.addProductAccessRolesToPrincipal(Collections.singletonList(
                new ProductAccessRoleInfo(role.getId(), null, null, null, null, null, null)), alice);
        // The session made before the grant now passes, so the vote does not rest on authorities
        // taken at login.
        assertEquals(200, perform(quote).getStatus());

        SystemUser system = new SystemUser("corporate", "web.system", "web.system");
        system.setEnabled(true);
        userManagementService.savePrincipal(system);
        userManagementService.saveUserCredentials(userManagementService.createNewUserPassword("web.system", "pw"));
        MockHttpSession systemHolder = new MockHttpSession();
        login("web.system", "pw", systemHolder);
        MockHttpServletRequest systemQuote = request("GET", "/product/quote", session(systemHolder));
        systemQuote.setParameter("productCd", "OTHER");
        // The system user passes for a product no role covers.
        assertEquals("the system user passes", 200, perform(systemQuote).getStatus());
        MockHttpServletRequest adminPage = request("GET", "/admin/x", session(holder));
        // alice may quote but is still forbidden the admin path.
        assertEquals(403, perform(adminPage).getStatus());
    }

    @Test
    public void acceptsAValidCertificateOfAStoredUserOnly() throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate valid = (X509Certificate) factory.generateCertificate(getClass().getResourceAsStream("/certificates/valid.pem"));
        X509Certificate expired = (X509Certificate) factory.generateCertificate(getClass().getResourceAsStream("/certificates/expired.pem"));
        // The user name is the principal and the certificate the credentials of the
        // pre-authenticated token.
        Authentication result = authenticationManager.authenticate(new PreAuthenticatedAuthenticationToken("alice", valid));
        assertEquals("corporate\\alice", result.getName());
        assertTrue(result.getPrincipal() instanceof UserDetailsImpl);
        // An expired certificate, or a valid one for an unknown user, is refused with
        // BadCredentialsException.
        for (PreAuthenticatedAuthenticationToken token : new PreAuthenticatedAuthenticationToken[]{
                new PreAuthenticatedAuthenticationToken("alice", expired), new PreAuthenticatedAuthenticationToken("nobody", valid)}) {
            try {
                authenticationManager.authenticate(token);
                fail("refused: " + token);
            } catch (BadCredentialsException expected) {
            }
        }
    }

    @Test
    public void findsUsersByTheirFullLoginForms() {
        // The bare name, the backslash form and the pipe form all resolve to alice.
        for (String login : new String[]{"alice", "corporate\\alice", "corporate|alice"}) {
            assertEquals(login, "alice", userDetailsService.findPrincipalByFullLoginName(login).getName());
        }
        // A wrong domain fails like an unknown name, with UsernameNotFoundException.
        for (String login : new String[]{"other\\alice", "nobody"}) {
            try {
                userDetailsService.loadUserByUsername(login);
                fail(login);
            } catch (UsernameNotFoundException expected) {
            }
        }
    }

    @Test
    public void buildsTheChainsAndProvidersFromTheConfiguration() {
        List<SecurityFilterChain> chains = springSecurityFilterChain.getFilterChains();
        // Three chains in order; the first holds a single filter.
        assertEquals(3, chains.size());
        assertEquals(1, chains.get(0).getFilters().size());
        assertEquals("the extra file appends the interceptor", "FilterSecurityInterceptor",
                chains.get(2).getFilters().get(chains.get(2).getFilters().size() - 1).getClass().getSimpleName());
        // Two providers, the first wrapped in AuthenticationProivderWrapper.
        assertEquals(2, authenticationProvidersFactory.getProviders().size());
        assertTrue(authenticationProvidersFactory.getProviders().get(0) instanceof AuthenticationProivderWrapper);
        // The second chain does not match "/other", so that request goes to a later chain.
        assertFalse(chains.get(1).matches(request("GET", "/other", null)));
        assertNotNull(chains.get(1).getFilters());
    }
}
