/*
 * Restores a security context saved in the HTTP session under the standard Spring key, but only
 * when the current thread has no authenticated user, then passes the request on. It never creates
 * a session. It also does not write the context back or clear it after the chain finishes.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

@Internal
public class SessionAuthenticationFilter extends GenericFilterBean {

    /**
     * Session attribute under which the security context is stored.
     */
    private static final String SPRING_SECURITY_CONTEXT_KEY = "SPRING_SECURITY_CONTEXT";

 
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		if (authenticationIsRequired()) {
		HttpServletRequest request = (HttpServletRequest) req;
		// Passing false avoids creating a session for a request that has none; a missing session
		// leaves the current context as it is.
		HttpSession httpSession = request.getSession(false);

		SecurityContext context = readSecurityContextFromSession(httpSession);
		// A stored context replaces the current one whole.
		if (context != null) {
			SecurityContextHolder.setContext(context);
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

		if (existingAuth == null || !existingAuth.isAuthenticated()) {
			return true;
		}
		return false;
	}
    
	  private SecurityContext readSecurityContextFromSession(HttpSession httpSession) {
	        if (httpSession == null) {
	            return null;
	        }

	        // Session exists, so try to obtain a context from it.

	        Object contextFromSession = httpSession
	                .getAttribute(SPRING_SECURITY_CONTEXT_KEY);

	        // Returns null when the attribute is absent, which the caller treats as nothing to
	        // restore.
	        return (SecurityContext) contextFromSession;
	        
	    }
}
