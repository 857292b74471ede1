/*
 * Builds the list of security filter chains from classpath properties files that map ANT path
 * patterns to comma-separated filter bean names. init loads a required base file and merges an
 * optional extra file into it. An optional override file, when found, then replaces everything
 * loaded so far. Finally each name is resolved against the injected map of filter beans. init must
 * run after that map and the three file names are set, and getFilterChainList returns null before
 * it does.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.eis.exceptions.ConfigurationException;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.util.OrderedProperties;
import com.belvodex.ipb.base.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.AntPathRequestMatcher;

@Internal
public class SecurityFilterChainsFactory {
    private static final Logger log = LoggerFactory.getLogger(SecurityFilterChainsFactory.class);

    private static final String COMMA = ",";
    private List<SecurityFilterChain> filterChainList;
    /**
     * Filter beans keyed by bean name; each name read from the config is looked up here.
     */
    private Map<String, Filter> allfilterChains = new HashMap<>();
    /**
     * Holds the merged pattern-to-names mapping, which is shared by the load steps and the chain
     * builder.
     */
    private OrderedProperties config = new OrderedProperties();
    private String configFile;
    private String extraConfigFile;
    private String overrideConfigFile;

    /**
     * Should be called after all filters are created and dependencies sets. Normally in spring configuration as
     * "init-method"
     * 
     * @throws ConfigurationException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void init() throws ConfigurationException, FileNotFoundException, IOException {
        filterChainList = new ArrayList<>();
        // The order matters: the extra file appends to the base values, and the override, if
        // found, clears and reloads, so its mapping wins entirely.
        loadConfigFile(configFile, false, true);
        loadConfigFile(extraConfigFile, true, false);
        loadConfigFile(overrideConfigFile, false, false);
        // An empty config here means the loaded files held no mappings, for example an override
        // file that exists but is blank.
        if (config.isEmpty()) {
            throw new ConfigurationException("No filters were configured for security FilterChainProxy.");
        }
        constructFilterChainList();
    }

    /**
     * With important set, a missing or unreadable file is fatal; otherwise the problem is only
     * logged and the config is left as it was. With append set, the file is merged into the
     * current values instead of clearing them.
     */
    private void loadConfigFile(String configFile, boolean append, boolean important) {
        Resource resource = new ClassPathResource(configFile);
        String errorMessage = "Classpath configuration file not found: " + configFile;
        if (important && !resource.exists()) {
            throw new ConfigurationException(errorMessage);
        }
        if (!resource.exists()) {
            log.warn(errorMessage);
            return;
        }
        InputStream is = null;
        try {
            is = resource.getInputStream();
            if (append) {
                appendConfig(is);
            } else {
                // Clearing first makes a non-appended file replace the whole mapping, not just the
                // keys it names.
                config.clear();
                config.load(is);
            }
        } catch (IOException e) {
            errorMessage = "Failed loading spring security filters configuration: " + configFile;
            if (important) {
                throw new ConfigurationException(errorMessage, e);
            } else {
                log.error(errorMessage, e);
            }
            return;
        } finally {
            StreamUtil.safeClose(is);
        }
    }

    private void appendConfig(InputStream is) throws IOException {
        Properties prop = new Properties();
        prop.load(is);
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            String value = config.getProperty((String) entry.getKey());
            if (value == null) {
                value = "";
            }
            String extraValue = (String) entry.getValue();

            // Joins old and new values with a single comma. For example, base a,b with extra c
            // gives a,b,c, and extra ,c gives the same; for a key with no base value, extra ,c
            // becomes just c.
            if (StringUtils.isEmpty(value) && extraValue.startsWith(COMMA) && StringUtils.isNotEmpty(extraValue)) {
                extraValue = extraValue.substring(1);
                value = "";
            } else if (StringUtils.isNotEmpty(value) && !extraValue.startsWith(COMMA)
                    && StringUtils.isNotEmpty(extraValue)) {
                extraValue = COMMA + extraValue;
            }
            config.put(entry.getKey(), value + extraValue);
        }
    }

    private void constructFilterChainList() {
        for (Map.Entry<Object, Object> mapping : config.entrySet()) {
            String pattern = (String) mapping.getKey();
            if (!pattern.matches("[\\w_\\*/-]*")) {
                throw new ConfigurationException(
                        "Bad security filters configuration mapping. Only ANT like patterns are allowed.");
            }
            String beanNames = (String) mapping.getValue();
            List<Filter> filters = new ArrayList<>();
            // Names are split on commas without trimming, so a name with spaces around it, or an
            // empty piece, finds no bean and is logged and skipped.
            for (String name : beanNames.split(COMMA)) {
                Filter filter = allfilterChains.get(name);
                if (filter != null) {
                    filters.add(filter);
                } else {
                    log.error("Missing bean for configured security filter: {}", name);
                }
            }
            // A pattern whose names all fail to resolve gets no chain at all rather than an empty
            // one.
            if (!filters.isEmpty()) {
                filterChainList.add(new DefaultSecurityFilterChain(new AntPathRequestMatcher(pattern), filters));
            } else {
                log.error("No security filter mappings configured! Please check your mapping configuration files or filters in spring beans configuration.");
            }
        }
    }

    public List<SecurityFilterChain> getFilterChainList() {
        return filterChainList;
    }

    @Autowired
    public void setAllfilterChains(Map<String, Filter> allfilterChains) {
        this.allfilterChains = allfilterChains;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public void setExtraConfigFile(String extraConfigFile) {
        this.extraConfigFile = extraConfigFile;
    }

    public void setOverrideConfigFile(String overrideConfigFile) {
        this.overrideConfigFile = overrideConfigFile;
    }

}
