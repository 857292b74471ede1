package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.epb.security.model.UserCredentials;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.text.MessageFormat;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Authenticates users against database.
 *
 *
 */
@CanExtend
@CanInvoke
public class DatabaseAuthenticationProvider extends GenericAuthenticationProvider {

    /**
     * Authenticates the user against database. Checks based on values of username and
     * password of the user against {@link UserCredentials} bean.
     *
     * @param authentication
     *            representing the token from {@link DatabaseAuthenticationProvider}.
     * @throws AuthenticationException
     *             if the user could not be authorized
     */
    @Override
    public void doAuthentication(Authentication authentication) throws AuthenticationException {
        log.info(SecurityLoggerMessages.MSG_AUTHENTICATION_ATTEMPT_DB, authentication.getName());
        // Safe only because supports limits this provider to UsernamePasswordAuthenticationToken.
        UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken) authentication;
        UserCredentials userCredentials = userManagementService.getUserCredentials(token.getName());
        // Missing user and wrong password give the same error, so the reply does not reveal which
        // usernames exist.
        if (userCredentials != null && userCredentials.checkPlainPassword((String) token.getCredentials())) {
            log.info(SecurityLoggerMessages.MSG_AUTHENTICATION_SUCCESS_DB, authentication.getName());
        } else {
            // MessageFormat is used here because the message goes into the exception as well as
            // the log.
            String msg = MessageFormat.format(SecurityLoggerMessages.MSG_AUTHENTICATION_FAILED_DB, authentication.getName());
            log.warn(msg);
            throw new BadCredentialsException(msg);
        }
    }

    @Override
    public boolean supports(@SuppressWarnings("rawtypes") Class authentication) {
        return (UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication));
    }

}
