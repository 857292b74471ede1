/*
 * Resolves the authority level number a user holds for a type, with optional product and sub-type
 * codes. getAssignedAuthorityLevel validates the criteria and takes either the current user's
 * profile or one looked up by login. It writes the resolved login back into the criteria, then
 * matches the profile's assigned levels against them. Exactly one matching assignment yields its
 * level. None or several fall back to the default level of the registered provider whose type
 * equals the criteria type, or to null when there is no such provider. The three collaborators are
 * injected through setters and must be set before use.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.AuthorityLevelCriteria;
import com.belvodex.epb.security.model.AssignedAuthorityLevel;
import com.belvodex.epb.security.services.AuthorityLevelProvider;
import com.belvodex.epb.security.services.AuthorityLevelRegistry;
import com.belvodex.epb.security.services.AuthorityLevelService;
import com.belvodex.epb.security.services.CurrentUserService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see AuthorityLevelService
 */
@Internal
public class AuthorityLevelServiceImpl implements AuthorityLevelService {

	private static final Logger log = LoggerFactory.getLogger(AuthorityLevelServiceImpl.class);

	/**
	 * Consulted only when the criteria name a user other than the current one.
	 */
	private UserManagementService userManagementService;

	private CurrentUserService currentUserService;

	/**
	 * Supplies the providers that have a default level, used on the fallback path.
	 */
	private AuthorityLevelRegistry authorityLevelRegistry;

	@Override
	public Integer getAssignedAuthorityLevel(AuthorityLevelCriteria criteria) {
		validateCriteria(criteria);
		UserProfile profile = resolveUserProfile(criteria.getUserLogin());
		// Mutates the caller's criteria, so a blank login becomes the resolved user's login name;
		// later log messages use this value.
		criteria.setUserLogin(profile.getLoginName());
		return resolveAssignedLevel(criteria, profile.getAuthorityLevels());
	}

	/**
	 * Example: assignments {type A, product P1, level 3} and {type A, product null, level 5} with
	 * criteria type A and product P1 both match, because a null product acts as a wildcard. The
	 * result is therefore the provider default, not 3 or 5.
	 */
	protected Integer resolveAssignedLevel(AuthorityLevelCriteria criteria, Set<AssignedAuthorityLevel> assignedLevels) {
		if (assignedLevels.isEmpty()) {
			log.warn("User {} doesn't have any authority levels assigned", criteria.getUserLogin());
			return fallBackToDefault(criteria);
		}

		AssignedAuthorityLevel assignedAuthorityLevel = findAcceptedAuthorityLevel(criteria, assignedLevels);
		if (assignedAuthorityLevel == null) {
			return fallBackToDefault(criteria);
		}
		return assignedAuthorityLevel.getLevel();
	}

	private Integer fallBackToDefault(AuthorityLevelCriteria criteria) {
		List<AuthorityLevelProvider> providers = authorityLevelRegistry.getAuthorityLevelDefaultProviders();
		AuthorityLevelProvider selectedProvider = null;
		for (AuthorityLevelProvider provider : providers) {
			// Case-sensitive type match. The registry returns only providers whose default level
			// is non-null, so the getDefaultLevel() call below is non-null for a chosen provider.
			if (provider.getType().getValue().equals(criteria.getType())) {
				selectedProvider = provider;
				break;
			}
		}
		return selectedProvider == null ? null : selectedProvider.getDefaultLevel().getLevel();
	}

	private AssignedAuthorityLevel findAcceptedAuthorityLevel(AuthorityLevelCriteria criteria,
			Set<AssignedAuthorityLevel> assignedLevels) {
		// Sets.filter gives a live view over the assigned set, so isEmpty, size and iteration each
		// re-apply the predicate.
		Set<AssignedAuthorityLevel> filteredAssignedLevels = Sets.filter(assignedLevels, isAcceptedForCriteria(criteria));
		AssignedAuthorityLevel acceptedAuthorityLevel = null;
		if (filteredAssignedLevels.isEmpty()) {
			log.warn("No assigned authority levels for user {} by {} criteria were found", criteria.getUserLogin(), criteria);
		} else if (filteredAssignedLevels.size() > 1) {
			log.warn("Too many assigned authority levels found! for user {} by {} criteria", criteria.getUserLogin(), criteria);
		} else {
			acceptedAuthorityLevel = filteredAssignedLevels.iterator().next();
		}
		return acceptedAuthorityLevel;
	}

	/**
	 * Combines three checks with AND. The type must be equal, null-safe. A null product or
	 * sub-type code on an assignment matches any criteria value, while a non-null one must equal
	 * the criteria value exactly.
	 */
	protected Predicate<AssignedAuthorityLevel> isAcceptedForCriteria(final AuthorityLevelCriteria criteria) {
		Predicate<AssignedAuthorityLevel> areTypesEqual = new Predicate<AssignedAuthorityLevel>() {

			@Override
			public boolean apply(AssignedAuthorityLevel input) {
				return StringUtils.equals(criteria.getType(), input.getType());
			}
		};

		Predicate<AssignedAuthorityLevel> areProductsEquals = new Predicate<AssignedAuthorityLevel>() {

			@Override
			public boolean apply(AssignedAuthorityLevel input) {
				return input.getProductCd() == null || StringUtils.equals(criteria.getProductCd(), input.getProductCd());
			}
		};

		Predicate<AssignedAuthorityLevel> areSubTypesEquals = new Predicate<AssignedAuthorityLevel>() {

			@Override
			public boolean apply(AssignedAuthorityLevel input) {
				return input.getSubTypeCd() == null || StringUtils.equals(criteria.getSubTypeCd(), input.getSubTypeCd());
			}
		};
		return Predicates.and(areTypesEqual, areProductsEquals, areSubTypesEquals);
	}

	private UserProfile resolveUserProfile(String userName) {
		UserProfile profile = null;
		UserProfile currentUser = getCurrentUser();
		// A blank login, or one equal to the current user's login (case-sensitive), reuses the
		// current user without a lookup. The current user is fetched in every case, so one must be
		// available.
		if (StringUtils.isBlank(userName) || userName.equals(currentUser.getLoginName())) {
			log.debug("User Login is blank or equal to current user login name, user retrieved from"
					+ " current user service will be used");
			profile = currentUser;
		} else {
			log.debug("User {} will be retrieved from User Manager", userName);
			profile = getUserByName(userName);
		}
		return profile;
	}

	/**
	 * Only the type is required. A null product or sub-type code in the criteria then matches only
	 * assignments whose code is also null.
	 */
	protected void validateCriteria(AuthorityLevelCriteria criteria) {
		if (criteria == null) {
			throw new IllegalArgumentException("Criteria must not be null");
		}
		if (StringUtils.isBlank(criteria.getType())) {
			throw new IllegalArgumentException("Type must not be null");
		}
	}

	private UserProfile getCurrentUser() {
		return (UserProfile) currentUserService.getCurrentUser();
	}

	private UserProfile getUserByName(String userName) {
		// Passes null as the domain, so only the login name selects the user; the result is cast
		// to UserProfile.
		return (UserProfile) userManagementService.findUserByDomainAndName(null, userName);
	}

	public void setUserManagementService(UserManagementService userManagementService) {
		this.userManagementService = userManagementService;
	}

	public void setCurrentUserService(CurrentUserService currentUserService) {
		this.currentUserService = currentUserService;
	}

	public void setAuthorityLevelRegistry(AuthorityLevelRegistry authorityLevelRegistry) {
		this.authorityLevelRegistry = authorityLevelRegistry;
	}

}
