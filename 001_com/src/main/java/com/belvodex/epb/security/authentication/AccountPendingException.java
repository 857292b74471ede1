package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanInvoke;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception is thrown for pending accounts if such a user
 *
 */
@CanInvoke
public class AccountPendingException extends AuthenticationException {

    /**
     * Serializable through AuthenticationException; keep this value stable so a serialized
     * instance stays readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Constructor for AccountPendingException.
     * </p>
     *
     * @param msg
     *            a {@link java.lang.String} object.
     */
    public AccountPendingException(String msg) {
        // Only the message is kept; no cause is chained, so callers see just the text passed in.
        super(msg);
    }

    /**
     * <p>
     * Constructor for AccountPendingException.
     * </p>
     *
     * @param msg
     *            a {@link java.lang.String} object.
     * @param t
     *            a {@link java.lang.Throwable} object.
     */
    public AccountPendingException(String msg, Throwable t) {
        super(msg, t);
    }
}
