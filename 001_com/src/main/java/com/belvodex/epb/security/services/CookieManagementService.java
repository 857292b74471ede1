/*
 * After a successful login, writes a locale cookie taken from the logged-in user's profile,
 * falling back to the injected I18n locale when the profile lacks a language or a country.
 * sendCookieOnSuccessfulAuthentication filters the principal type and hands the profile's locale
 * parts to sendLocaleCookie, which builds the cookie, sets its lifetime and path, and adds it to
 * the response.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.belvodex.ipb.base.util.I18n;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;

@CanInvoke
public class CookieManagementService {

	public static final String LOCALE_COOKIE_NAME = "eisUserLocale";

	public static final String LOCALE_SPERATATOR = "_";

	/**
	 * Must be injected through setI18n before any login whose profile lacks locale data, because
	 * the fallback branch reads the locale from it.
	 */
	private I18n i18n;

	public void sendCookieOnSuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
		Object principal = authentication.getPrincipal();

		// Principals of any other type get no cookie at all.
		if (principal instanceof UserDetailsImpl) {
			UserProfile user = (UserProfile) ((UserDetailsImpl) principal).getUser();
			sendLocaleCookie(user.getLocaleLanguage(), user.getLocaleCountry(), response);
		}
	}

	private void sendLocaleCookie(String localeLanguage, String localeCountry, HttpServletResponse response) {
		Cookie localeCookie;

		// For example, language en and country US give the value en_US; if either part is null or
		// empty, the whole value comes from I18n instead.
		if (!StringUtils.isEmpty(localeLanguage) && !StringUtils.isEmpty(localeCountry)) {
			localeCookie = new Cookie(LOCALE_COOKIE_NAME, localeLanguage + LOCALE_SPERATATOR + localeCountry);
		} else {
			String localeArr = i18n.getLocale().toString();
			localeCookie = new Cookie(LOCALE_COOKIE_NAME, localeArr);
		}

		// 1209600 seconds is 14 days, and path / makes the cookie visible to every path of the
		// site.
		localeCookie.setMaxAge(1209600);
		localeCookie.setPath("/");
		response.addCookie(localeCookie);
	}

	/********************************************************************
	 *
	 *  Injected and looking up objects
	 *
	 ********************************************************************/

	public void setI18n(I18n i18n) {
		this.i18n = i18n;
	}
}
