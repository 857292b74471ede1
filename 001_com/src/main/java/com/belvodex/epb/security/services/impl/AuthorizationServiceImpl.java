/*
 * Answers whether the authentication in the Spring Security context holds given authority strings.
 * Each public method reads the current Authentication and grants everything to a principal whose
 * User carries the system user flag. Otherwise it compares each requested authority with the
 * granted ones by exact string equality, logging grants at debug level and denials at warn level.
 * allGranted and anyGranted treat a null array, or one holding only null or empty strings, as no
 * requirement and return true before reading the context. granted with an empty string returns
 * true only when an authentication exists.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.logger.EisSecurityLogger;
import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.AuthorizationService;
import com.belvodex.ipb.base.annotations.Internal;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This is a helper class representing an authorization mechanism
 * Its aim is to provide simple methods for manual check of user authorities in Java code
 */
@Internal
public class AuthorizationServiceImpl implements AuthorizationService {

	/**
	 * The level checks before logging skip building message arguments when that level is off.
	 */
	private final EisSecurityLogger log = EisSecurityLogger.getLog();

	@Override
	public boolean allGranted(String[] authorities) {
		// Checked before the context is read, so true is returned even when nobody is
		// authenticated.
		if (isEmptyStringArray(authorities)) {
			return true;
		}

		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		if (isSystem(authentication)) {
			return true;
		}

		// Empty entries in a non-empty array pass, because the private granted treats an empty
		// authority as granted; {"A", ""} requires only A.
		for (int i = 0; i < authorities.length; i++) {
			if (!granted(authentication, authorities[i])) {
				return false;
			}
		}

		return true;
	}

	@Override
	// It delegates check to the private "granted" method. They both must have the same behavior.
	public boolean granted(String authority) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		if (isSystem(authentication)) {
			return true;
		}

		return granted(authentication, authority);
	}

	private boolean granted(Authentication authentication, String authority) {
		// A null authentication denies even an empty authority, because this check comes before
		// the empty check.
		if (authentication == null) {
			return false;
		}

		if (StringUtils.isEmpty(authority)) {
			return true;
		}

		for (GrantedAuthority grantedAuthority : authentication.getAuthorities()) {
			if (authority.equals(grantedAuthority.getAuthority())) {
				if (log.isDebugEnabled()) {
					log.debug(SecurityLoggerMessages.MSG_ACCESS_GRANTED_AUTHORITY,
								authentication.getName(), authority);
				}

				return true;
			}
		}

		if (log.isWarnEnabled()) {
			log.warn(SecurityLoggerMessages.MSG_ACCESS_DENIED_AUTHORITY,
						authentication.getName(), authority);
		}

		return false;
	}

	/**
	 * True for null, zero length, or all elements null or empty; {null, ""} counts as empty, but
	 * {"", "X"} does not.
	 */
	private boolean isEmptyStringArray(String[] authorities) {
		if (authorities == null || authorities.length == 0) {
			return true;
		}

		for (String s : authorities) {
			if (!StringUtils.isEmpty(s)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean anyGranted(String[] authorities) {
		if (isEmptyStringArray(authorities)) {
			return true;
		}

		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		if (isSystem(authentication)) {
			return true;
		}

		for (int i = 0; i < authorities.length; i++) {
			// Empty entries are skipped rather than counted as granted; otherwise {"", "X"} would
			// pass without X.
			if (!StringUtils.isEmpty(authorities[i])) {
				if (granted(authentication, authorities[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The principal may be a User or a UserDetailsImpl wrapping one; any other principal type,
	 * such as a plain name string, is not treated as system.
	 */
	private boolean isSystem(Authentication authentication) {
		if (authentication == null) {
			return false;
		}

		Object principal = authentication.getPrincipal();
		User profile = null;
		if (principal instanceof User) {
			profile = (User) principal;
		} else if (principal instanceof UserDetailsImpl) {
			profile = ((UserDetailsImpl) principal).getUser();
		} else {
			return false;
		}

		return profile.isSystemUserInd();
	}

}
