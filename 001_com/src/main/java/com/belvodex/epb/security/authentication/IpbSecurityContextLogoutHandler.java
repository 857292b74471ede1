/*
 * Logs a user out only after confirming that the authenticated name still resolves through the
 * user details service. The standard Spring handler then clears the security context and session,
 * after which success is logged and an exit event carrying the authentication is published. A null
 * authentication makes logout do nothing, so the context is not cleared. The application context
 * and user details service must be set before logout runs.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.event.ExitEpbSecurityEvent;
import com.belvodex.epb.security.logger.EisSecurityLogger;
import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

@CanInvoke
@CanExtend
public class IpbSecurityContextLogoutHandler extends SecurityContextLogoutHandler implements ApplicationContextAware {
    ApplicationContext applicationContext;
    protected final EisSecurityLogger log = EisSecurityLogger.getLog();
    private UserDetailsService userDetailsService;

    public UserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        if (authentication != null) {
            try {
                // The loaded user is discarded, since the call serves only as an existence check;
                // an unknown name is logged and rethrown, so the logout is not performed.
                userDetailsService.loadUserByUsername(authentication.getName());
            } catch (UsernameNotFoundException e) {
                log.error(SecurityLoggerMessages.MSG_LOGOUT_FAILED, authentication.getName());
                throw e;
            }
            super.logout(request, response, authentication);
            log.info(SecurityLoggerMessages.MSG_LOGOUT_OK, authentication.getName());
            // Published after the parent has cleared the context, so listeners must use the
            // authentication carried in the event.
            applicationContext.publishEvent(new ExitEpbSecurityEvent(authentication));
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
