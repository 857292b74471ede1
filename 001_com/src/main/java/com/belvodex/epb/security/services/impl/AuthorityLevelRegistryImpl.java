/*
 * Keeps the list of authority level providers that passed validation and answers lookups against
 * it, by type or by whether a provider declares a default level. registerBeans builds the list
 * from a name-to-bean map, replacing any earlier list. It checks each provider's type, levels,
 * default level and sub-type and product sets, and drops any provider whose type matches an
 * already accepted one, ignoring case. registerBeans must run before any lookup, because the list
 * is only created there.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.services.AuthorityLevelProvider;
import com.belvodex.epb.security.services.AuthorityLevelRegistry;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.util.BeanRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see AuthorityLevelRegistry
 */
@Internal
public class AuthorityLevelRegistryImpl implements AuthorityLevelRegistry, BeanRegistry<AuthorityLevelProvider> {

	private static final Logger log = LoggerFactory.getLogger(AuthorityLevelRegistryImpl.class);

	/**
	 * Null until registerBeans runs; each call replaces it with a new list in the iteration order
	 * of the map it was given.
	 */
	private List<AuthorityLevelProvider> registeredProviders;

	@Override
	public List<AuthorityLevelProvider> getAuthorityLevelProviders() {
		// Returns the field itself, so callers see the registered providers in registration order.
		return registeredProviders;
	}

	@Override
	public AuthorityLevelProvider getAuthorityLevelProviderByType(String type) {
		if (StringUtils.isBlank(type)) {
			throw new IllegalArgumentException("Type must not be null or blank");
		}

		// Matching here is exact and case-sensitive, while duplicate detection ignores case; with
		// a registered type "Claim", asking for "claim" returns null. The first match is returned,
		// or null when none matches.
		AuthorityLevelProvider providerForType = null;
		for (AuthorityLevelProvider provider : registeredProviders) {
			if (provider.getType().getValue().equals(type)) {
				providerForType = provider;
				break;
			}
		}
		return providerForType;
	}

	@Override
	public List<AuthorityLevelProvider> getAuthorityLevelDefaultProviders() {
		// A fresh list on each call, in registration order; it is empty when no provider declares
		// a default level.
		List<AuthorityLevelProvider> defaultProviders = new ArrayList<AuthorityLevelProvider>();
		for (AuthorityLevelProvider provider : registeredProviders) {
			if (provider.getDefaultLevel() != null) {
				defaultProviders.add(provider);
			}
		}
		return defaultProviders;
	}

	/**
	 * The checks run in order and stop at the first failure, logging only that reason. The later
	 * getLevels().contains check can rely on levels being non-null and non-empty because an
	 * earlier branch rejects that case.
	 */
	protected boolean isProviderValid(AuthorityLevelProvider provider) {
		boolean valid = true;
		String providerClassName = provider.getClass().getName();
		if (provider.getType() == null || StringUtils.isBlank(provider.getType().getValue())) {
			valid = false;
			log.warn("Validation of provider {} failed, type cannot be null or empty", providerClassName);
		} else if (provider.getLevels() == null || provider.getLevels().isEmpty()) {
			valid = false;
			log.warn("Validation of provider {} failed, levels cannot be null or empty", providerClassName);
		} else if (provider.getSupportedProductCds() == null) {
			valid = false;
			log.warn("Validation of provider {} failed, getSupportedProductCds() must not return null", providerClassName);
		} else if (provider.getSubTypes() == null) {
			valid = false;
			log.warn("Validation of provider {} failed, getSubTypes() must not return null", providerClassName);
		} else if (provider.getSubTypesForProductCd("notExistingValue") == null) {
			valid = false;
			log.warn("Validation of provider {} failed, getSubTypesForProductCd(String) must return set with values or empty set",
					providerClassName);
		} else if (provider.getDefaultLevel() != null && !provider.getLevels().contains(provider.getDefaultLevel())) {
			valid = false;
			log.warn("Validation of provider {} failed, default level must be value(key) of getLevels()", providerClassName);
		}
		return valid;
	}

	/**
	 * Assumes both types and their values are non-null, which holds for providers that already
	 * passed isProviderValid.
	 */
	protected boolean areProvidersEqual(AuthorityLevelProvider first, AuthorityLevelProvider second) {
		return first.getType().getValue().equalsIgnoreCase(second.getType().getValue());
	}

	/**
	 * Compares only against providers already accepted in this registerBeans pass, so of two
	 * clashing beans the first in map order wins.
	 */
	private boolean isDuplicateProvider(AuthorityLevelProvider provider) {
		for (AuthorityLevelProvider availableProvider : registeredProviders) {
			if (areProvidersEqual(availableProvider, provider)) {
				log.warn("Providers {} and {} are equal", availableProvider.getClass().getName(), provider.getClass().getName());
				return true;
			}
		}
		return false;
	}

	@Override
	public void registerBeans(Map<String, AuthorityLevelProvider> beans) {
		registeredProviders = new ArrayList<AuthorityLevelProvider>();
		for (Map.Entry<String, AuthorityLevelProvider> entry : beans.entrySet()) {
			AuthorityLevelProvider provider = entry.getValue();
			// Validation runs first, so isDuplicateProvider never sees a provider with a null
			// type.
			if (isProviderValid(provider) && !isDuplicateProvider(provider)) {
				log.debug("Registering authority levels provider bean {}", entry.getKey());
				registeredProviders.add(provider);
			}
		}
	}

}
