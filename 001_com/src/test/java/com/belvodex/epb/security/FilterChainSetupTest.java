/*
 * Checks how the security set-up is assembled. SecurityFilterChainsFactory builds filter chains
 * from a config file, an extra file and an override file, matched against a map of named filters.
 * AuthenticationProvidersFactory picks providers from a comma list. Wrapped providers are run
 * through a Spring ProviderManager. Each chains call builds a fresh factory and must call every
 * setter before init, and firstMatch reports the first chain that takes a request, as the filter
 * chain proxy would.
 */
package com.belvodex.epb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.eis.exceptions.ConfigurationException;
import com.belvodex.epb.security.authentication.AuthenticationProivderWrapper;
import com.belvodex.epb.security.authentication.AuthenticationProvidersFactory;
import com.belvodex.epb.security.authentication.AuthenticationScope;
import com.belvodex.epb.security.authentication.SecurityFilterChainsFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.TestingAuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.filter.RequestContextFilter;

/**
 * Chain and provider set-up: filter chains from the config, extra and override files, and the provider list.
 */
public class FilterChainSetupTest {

    /**
     * Three separate instances of one filter class, so each position in a chain's filter list can
     * be told apart in the list comparisons.
     */
    private final Filter first = new RequestContextFilter();
    private final Filter second = new RequestContextFilter();
    private final Filter third = new RequestContextFilter();

    /**
     * The keys first, second and third are the filter names the chain files may use. A pattern
     * naming none of them yields no chain.
     */
    private List<SecurityFilterChain> chains(String config, String extra, String override) throws Exception {
        SecurityFilterChainsFactory factory = new SecurityFilterChainsFactory();
        Map<String, Filter> filters = new HashMap<>();
        filters.put("first", first);
        filters.put("second", second);
        filters.put("third", third);
        factory.setAllfilterChains(filters);
        factory.setConfigFile(config);
        factory.setExtraConfigFile(extra);
        factory.setOverrideConfigFile(override);
        // init reads the three files and throws ConfigurationException when the config file is
        // absent, empty or malformed, so every setter has to come before it.
        factory.init();
        return factory.getFilterChainList();
    }

    /**
     * Returns the chain index as a string, or "none". The servlet path is set as well as the URI
     * because Spring's path matchers match on servlet path plus path info rather than the raw URI.
     */
    private static String firstMatch(List<SecurityFilterChain> chains, String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.setServletPath(path);
        for (int i = 0; i < chains.size(); i++) {
            if (chains.get(i).matches(request)) {
                return String.valueOf(i);
            }
        }
        return "none";
    }

    @Test
    public void buildsChainsInFileOrderWithTheExtraFiltersAppended() throws Exception {
        // An absent override file means no override applies, so the chains come from the config
        // file followed by the extra file.
        List<SecurityFilterChain> chains = chains("chains/config.properties", "chains/extra.properties", "chains/absent.properties");
        List<List<Filter>> filters = new ArrayList<>();
        for (SecurityFilterChain chain : chains) {
            filters.add(chain.getFilters());
        }
        // Five chains stay, config patterns first and extra patterns after. The config pattern
        // that names no known filter is dropped.
        assertEquals("the pattern without a known filter gets no chain", Arrays.asList(
                Arrays.asList(first, second, third), Arrays.asList(third), Arrays.asList(first, second), Arrays.asList(first),
                Arrays.asList(second)), filters);
        assertEquals("0", firstMatch(chains, "/b/x"));
        assertEquals("3", firstMatch(chains, "/c/x"));
        // The first match wins: /e/x is taken by the catch-all at index 3 before the extra file's
        // own pattern at index 4 is reached.
        assertEquals("the catch-all comes before the extra pattern", "3", firstMatch(chains, "/e/x"));
    }

    @Test
    public void anOverrideFileReplacesTheOthers() throws Exception {
        // With the override file present, its single chain is the whole result and the config and
        // extra files are ignored.
        List<SecurityFilterChain> chains = chains("chains/config.properties", "chains/extra.properties", "chains/override.properties");
        assertEquals(1, chains.size());
        assertEquals(Arrays.asList(third), chains.get(0).getFilters());
    }

    @Test
    public void refusesAMissingEmptyOrBadConfiguration() throws Exception {
        // Extra and override are absent, so each of the three config files is tested alone and
        // must make start-up fail.
        for (String config : new String[]{"chains/absent.properties", "chains/empty.properties", "chains/bad.properties"}) {
            try {
                chains(config, "chains/absent.properties", "chains/absent.properties");
                fail(config);
            } catch (ConfigurationException expected) {
            }
        }
    }

    @Test
    public void keepsTheListedProvidersInOrder() {
        AuthenticationProvider a = new TestingAuthenticationProvider();
        AuthenticationProvider b = new TestingAuthenticationProvider();
        Map<String, AuthenticationProvider> all = new HashMap<>();
        all.put("a", a);
        all.put("b", b);
        AuthenticationProvidersFactory factory = new AuthenticationProvidersFactory();
        factory.setAllProviders(all);
        // The unknown name is skipped, and the order follows the list, not the map: "b,unknown,a"
        // gives [b, a].
        factory.setAllowedProvidersList("b,unknown,a");
        factory.init();
        assertEquals(Arrays.asList(b, a), factory.getProviders());

        // A blank list fails when init runs again on the same factory, not when the setter is
        // called.
        factory.setAllowedProvidersList(" ");
        try {
            factory.init();
            fail("a blank list fails start-up");
        } catch (ConfigurationException expected) {
        }
    }

    /**
     * A provider built with false returns null, which ProviderManager treats as no result and
     * moves on to the next provider. supports always says yes, so every provider is tried.
     */
    private static AuthenticationProvider provider(final boolean answers) {
        return new AuthenticationProvider() {
            @Override
            public Authentication authenticate(Authentication authentication) {
                return answers ? new UsernamePasswordAuthenticationToken(authentication.getName(), authentication.getCredentials(), null) : null;
            }

            @Override
            public boolean supports(Class<?> authentication) {
                return true;
            }
        };
    }

    @Test
    public void wrappedProvidersPassOnNoResultEraseThePasswordAndSerialize() throws Exception {
        // The first wrapped provider yields null and the second answers, so the result must come
        // from the second one through its wrapper.
        ProviderManager manager = new ProviderManager(Arrays.asList(
                new AuthenticationProivderWrapper(provider(false)), new AuthenticationProivderWrapper(provider(true))));
        Authentication result = manager.authenticate(new UsernamePasswordAuthenticationToken("user", "secret"));
        assertEquals("the next provider answers", "user", result.getName());
        assertTrue(result instanceof AuthenticationScope.ScopedToken);
        // ProviderManager erases credentials on a successful result by default, so the wrapper's
        // ScopedToken must let its password be cleared.
        assertNull("the manager erases the password", result.getCredentials());
        // Serializing into an in-memory buffer must not throw, so the scoped token and everything
        // it holds must be serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(result);
    }
}
