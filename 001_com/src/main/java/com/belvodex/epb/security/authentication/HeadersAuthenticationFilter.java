/*
 * Logs a request in from a base64-encoded username and password sent in two request headers, but
 * only when the current security context holds no authenticated user. The decoded pair goes to the
 * authentication manager, and its result is stored in the security context before the request
 * continues down the chain. A rejected login or undecodable header is thrown out of the filter,
 * and the rest of the chain is skipped.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Reads base64 encoded username and password from request headers
 */
@Internal
public class HeadersAuthenticationFilter extends GenericFilterBean {

	private static final String USERNAME_HEADER = "username";
	private static final String PASSWORD_HEADER = "password";
	private static final String CREDENTIAL_CHARSET = "UTF-8";

	private AuthenticationManager authenticationManager;
 
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		if (authenticationIsRequired()) {
			HttpServletRequest request = (HttpServletRequest) req;
			String usernameHeader = request.getHeader(USERNAME_HEADER);
			String passwordHeader = request.getHeader(PASSWORD_HEADER);
			// If either header is missing, nothing is attempted and the request passes through as
			// it is.
			if (usernameHeader != null && passwordHeader != null) {
				Authentication auth = new EpbUsernamePasswordAuthenticationToken(extractAndDecodeHeader(usernameHeader, request), 
						extractAndDecodeHeader(passwordHeader, request));

				// Only a successful result reaches the context; a rejected login throws first and
				// leaves the existing context unchanged.
				SecurityContextHolder.getContext().setAuthentication(
						authenticationManager.authenticate(auth));
			}
		}
		chain.doFilter(req, res);
	}

	/**
	   Do not attempt to authenticate per chain.doFilter call, if current authentication exists and authenticated.
	 */
	private boolean authenticationIsRequired() {
		Authentication existingAuth = SecurityContextHolder.getContext()
				.getAuthentication();

		// A token that is present but not marked authenticated still lets the headers be tried.
		if (existingAuth == null || !existingAuth.isAuthenticated()) {
			return true;
		}
		return false;
	}

	private String extractAndDecodeHeader(String header,
			HttpServletRequest request) throws IOException {

		// The header text is turned into UTF-8 bytes, base64-decoded and read back as UTF-8; a
		// decoding error becomes BadCredentialsException, so it surfaces as an authentication
		// failure.
		byte[] base64Token = header.getBytes(CREDENTIAL_CHARSET);
		byte[] decoded;
		try {
			decoded = Base64.decode(base64Token);
		} catch (IllegalArgumentException e) {
			throw new BadCredentialsException(
					"Failed to decode basic authentication token", e);
		}
		return new String(decoded, CREDENTIAL_CHARSET);
	}

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

}
