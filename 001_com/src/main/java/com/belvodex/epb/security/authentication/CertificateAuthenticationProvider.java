/*
 * Authenticates users by an X.509 certificate already carried in a pre-authenticated token. It
 * checks the certificate's validity dates against the current time, then requires stored
 * credentials for the token's name. Returning normally accepts the login, and every rejection
 * leaves as BadCredentialsException.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.epb.security.model.UserCredentials;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

@CanExtend
@CanInvoke
public class CertificateAuthenticationProvider extends GenericAuthenticationProvider {

    /** {@inheritDoc} */
    @Override
    public boolean supports(Class<?> authentication) {
        // Also true for any subclass of PreAuthenticatedAuthenticationToken.
        return PreAuthenticatedAuthenticationToken.class.isAssignableFrom(authentication);
    }

    /** {@inheritDoc} */
    @Override
    protected void doAuthentication(Authentication authentication) throws AuthenticationException {
        log.info(SecurityLoggerMessages.MSG_AUTHENTICATION_ATTEMPT_CERT, authentication.getName());
        // The token's credentials are expected to be the certificate itself.
        X509Certificate cert = (X509Certificate) authentication.getCredentials();
        try {
            cert.checkValidity();
            // A certificate that has expired or is not yet valid never reaches this lookup.
            UserCredentials userCredentials = userManagementService.getUserCredentials(authentication.getName());
            if (userCredentials == null) {
                log.warn(SecurityLoggerMessages.MSG_AUTHENTICATION_FAILED_CERT, authentication.getName());
                // Thrown inside the try but not caught there, because it is not one of the listed
                // exception types, so it leaves with its own message.
                throw new BadCredentialsException("User related to certificate was not found.");
            }
            log.info(SecurityLoggerMessages.MSG_AUTHENTICATION_SUCCESS_CERT, authentication.getName());
        } catch (CertificateExpiredException | CertificateNotYetValidException | UsernameNotFoundException e) {
            log.warn(SecurityLoggerMessages.MSG_AUTHENTICATION_FAILED_CERT, authentication.getName());
            // A lookup that throws UsernameNotFoundException ends in the same failure as a date
            // problem, with the original exception kept as the cause.
            throw new BadCredentialsException("Failed to validate certificate authentication.", e);
        }
    }

}
