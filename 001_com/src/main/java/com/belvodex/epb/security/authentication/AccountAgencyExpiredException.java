package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanInvoke;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception is thrown at login when the agency of the user has expired.
 */
@CanInvoke
public class AccountAgencyExpiredException extends AuthenticationException {

    private static final long serialVersionUID = 1L;

    /**
     * As a Spring Security AuthenticationException, it is handled as a failed login, with the
     * message as the reason.
     */
    public AccountAgencyExpiredException(String msg) {
        super(msg);
    }
}
