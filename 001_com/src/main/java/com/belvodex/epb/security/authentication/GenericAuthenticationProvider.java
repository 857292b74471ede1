/*
 * Authenticates a login in two stages. A subclass hook checks the credentials first. The shared
 * code then loads the user's details and rejects a disabled, expired, locked or agency-expired
 * account, logging a warning and throwing a separate exception for each case. On success it builds
 * a token carrying the loaded details and authorities and publishes a login event. The application
 * context, user details service and user management service are injected through setters and must
 * all be set before authenticate is called.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.event.LoginEpbSecurityEvent;
import com.belvodex.epb.security.logger.EisSecurityLogger;
import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.text.MessageFormat;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.transaction.annotation.Transactional;

@CanInvoke
@CanExtend
public abstract class GenericAuthenticationProvider implements AuthenticationProvider, ApplicationContextAware {
    /**
     * Set by the container through setApplicationContext and used only to publish the login event.
     */
    private ApplicationContext applicationContext;
    protected UserDetailsService userDetailsService;
    protected UserManagementService userManagementService;
    protected final EisSecurityLogger log = EisSecurityLogger.getLog();

	@Override
	@Transactional(readOnly = true)
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// Runs first, so a credential failure from the subclass ends the call before any account
		// lookup is made.
		doAuthentication(authentication);
        
		UserDetails user = userDetailsService.loadUserByUsername(authentication.getName());
        // The checks run in a fixed order and the first failing one ends the call, so an account
        // that is both disabled and expired is reported as disabled.
        if (!user.isEnabled()) {
        	String msg = MessageFormat.format(SecurityLoggerMessages.MSG_USER_DISABLED, authentication.getName());
        	log.warn(msg);
            throw new DisabledException(msg);
        }
        if (!user.isAccountNonExpired()) {
        	String msg = MessageFormat.format(SecurityLoggerMessages.MSG_USER_EXPIRED, authentication.getName());
        	log.warn(msg);
            throw new AccountExpiredException(msg);
        }
        // A locked account is reported with the pending message and exception.
        if (!user.isAccountNonLocked()) {
        	String msg = MessageFormat.format(SecurityLoggerMessages.MSG_USER_PENDING, authentication.getName());
        	log.warn(msg);
            throw new AccountPendingException(msg);
        }
        
        // Agency expiry comes from the management service rather than from the loaded details, so
        // this step fails without that service.
        if (userManagementService.isUserAgencyExpired(authentication.getName())) {
        	String msg = MessageFormat.format(SecurityLoggerMessages.MSG_USER_AGENCY_EXPIRED, authentication.getName());
        	log.warn(msg);
            throw new AccountAgencyExpiredException(msg);
        }
        
        return createSuccesfullAuthentication(authentication, user);
	}
	
	/**
	 * Subclasses verify the supplied credentials here and throw an AuthenticationException to
	 * reject the login; a normal return lets the account checks run.
	 */
	protected abstract void doAuthentication(final Authentication authentication) throws AuthenticationException;
	
	/**
	 * The new token is built from the loaded UserDetails and their authorities rather than from
	 * the incoming token, while the login event is named after the incoming token's name.
	 */
	protected Authentication createSuccesfullAuthentication(Authentication authToken, UserDetails userDetails) {

		final UsernamePasswordAuthenticationToken authentication = new EpbUsernamePasswordAuthenticationToken(userDetails, "password?_What_the_hell_you_asking_it_for?", userDetails.getAuthorities());
		ApplicationEvent event = new LoginEpbSecurityEvent(authToken.getName());
		applicationContext.publishEvent(event);
		return authentication;
	}

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
	
	 public void setUserManagementService(UserManagementService userManagementService) {
        this.userManagementService = userManagementService;
    }
	
	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}
}
