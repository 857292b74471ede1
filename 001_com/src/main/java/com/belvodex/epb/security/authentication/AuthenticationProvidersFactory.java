/*
 * Picks the authentication providers to use, in the configured order, from all provider beans in
 * the context. The bean map is injected and the comma-separated name list is set, and then init
 * builds the list that getProviders returns. Before init runs, that list is null.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.eis.exceptions.ConfigurationException;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;

@Internal
public class AuthenticationProvidersFactory {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationProvidersFactory.class);

    private String allowedProvidersList;

    private List<AuthenticationProvider> providers;

    private Map<String, AuthenticationProvider> allProviders = new HashMap<>();

    public void init() throws ConfigurationException {
        providers = new ArrayList<>();
        // A blank or missing list stops start-up with ConfigurationException, while an unknown
        // name further down only logs an error and is skipped.
        if (StringUtils.isBlank(allowedProvidersList)) {
            throw new ConfigurationException("allowedProviders list is required for AuthenticationProvidersFactory.");
        }
        // Names are matched exactly and are not trimmed, so "db, cert" looks up " cert". A name
        // listed twice adds its provider twice.
        for (String providerBeanName : allowedProvidersList.split(",")) {
            AuthenticationProvider provider = allProviders.get(providerBeanName);
            if (provider != null) {
                providers.add(provider);
            } else {
                log.error("Missing bean for configured authentication provider: {}", providerBeanName);
            }
        }

    }

    public List<AuthenticationProvider> getProviders() {
        return providers;
    }

    /**
     * @param allowedProvidersList
     *            the allowedProvidersList to set
     */
    public void setAllowedProvidersList(String allowedProvidersList) {
        this.allowedProvidersList = allowedProvidersList;
    }

    /**
     * Keys are bean names, the same names that the allowed list refers to.
     */
    @Autowired
    public void setAllProviders(Map<String, AuthenticationProvider> allProviders) {
        this.allProviders = allProviders;
    }

}
