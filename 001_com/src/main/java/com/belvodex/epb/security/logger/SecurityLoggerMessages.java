/*
 * Holds the fixed message templates for security logging as String constants, grouped into
 * authentication attempts, NTLM negotiation, user state checks, logout, access decisions and
 * credential warnings. Placeholders such as {0} and {1} are MessageFormat argument indexes, filled
 * by the pattern-and-arguments methods of EisSecurityLogger in the order the arguments are passed.
 */
package com.belvodex.epb.security.logger;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * @CPD-OFF
 */

/**
 * Utility class to write safe constants with all predefined constants from
 * this configuration.
 *
 */
@CanInvoke
public final class SecurityLoggerMessages {

    /* List of all predefined log messages */

    public static final String MSG_AUTHENTICATION_ATTEMPT_DB = "Attempt to authenticate user [{0}] against database";
    /**
     * {0} is the user name; if a call passes no argument, MessageFormat leaves the literal text
     * {0} in the logged line.
     */
    public static final String MSG_AUTHENTICATION_FAILED_DB = "Authentication against database failed for user [{0}]";
    public static final String MSG_AUTHENTICATION_SUCCESS_DB = "Authentication against database succeeded for user [{0}]";

    public static final String MSG_AUTHENTICATION_ATTEMPT_CERT = "Attempt to authenticate user [{0}] with certificate against database";
    public static final String MSG_AUTHENTICATION_FAILED_CERT = "Authentication with certificate against database failed for user [{0}]";
    public static final String MSG_AUTHENTICATION_SUCCESS_CERT = "Authentication with certificate against database succeeded for user [{0}]";

    /**
     * Has no placeholder, so MessageFormat ignores any arguments passed along with it.
     */
    public static final String MSG_AUTHENTICATION_ATTEMPT_NTLM = "Attempt to perform automatic login using NTLM";
    public static final String MSG_NEGOTIATION_SUCCESS_NTLM = "NTLM negotiation for user [{0}] succeeded";
    /**
     * Unlike its neighbours, the user name here is not wrapped in square brackets.
     */
    public static final String MSG_AUTHENTICATION_FAILED_NTLM = "NTLM authentication for user {0} failed. Form-based login may be prompted.";
    public static final String MSG_AUTHENTICATION_SUCCESS_NTLM = "NTLM authentication succeeded for user [{0}]";

    public static final String MSG_NTLM_DB_CHECK_FAILED = "Cannot authenticate NTLM response against local database";
    public static final String MSG_NTLM_DB_CHECK_SUCCESS = "User [{0}] authenticated locally by NTLM token";

    public static final String MSG_AUTHENTICATION_ATTEMPT_NTLM_DC = "Attempt to authenticate user [{0}] against domain controller";
    /**
     * The two arguments fill {0} and {1} strictly by position, so callers must keep that order.
     */
    public static final String MSG_AUTHENTICATION_SUCCESS_NTLM_DC = "NtlmHttpFilter: {0} successfully authenticated against {1}";
    /**
     * The 0x is literal text; MessageFormat renders a numeric {1} in locale decimal form with
     * grouping, so a hex code has to arrive already converted to a string.
     */
    public static final String MSG_AUTHENTICATION_FAILED_NTLM_DC = "NtlmHttpFilter: {0}: 0x{1}: {2}";

    public static final String MSG_USER_NOT_FOUND = "User [{0}] not found in the database";
    public static final String MSG_USER_DISABLED = "User [{0}] is disabled";
    public static final String MSG_USER_EXPIRED = "User [{0}] has expired profile";
    public static final String MSG_USER_PENDING = "User [{0}] has pending profile.";
    public static final String MSG_USER_AGENCY_EXPIRED = "Assigned agency has expired, please contact your administrator.";

    public static final String MSG_LOGOUT_OK = "User [{0}] logged out from application";
    public static final String MSG_LOGOUT_FAILED = "Error during user logout. User [{0}] not found in the database.";

    /**
     * The OBJECT_ACTION variants below take a third argument {2}, which is printed after a slash
     * following {1}.
     */
    public static final String MSG_ACCESS_GRANTED_AUTHORITY = "Access granted for [{0}] to authority [{1}]";
    public static final String MSG_ACCESS_DENIED_AUTHORITY = "Access denied for [{0}] to authority [{1}]";
    public static final String MSG_ACCESS_GRANTED_OBJECT_ACTION = "Access granted for [{0}] to [{1} / {2}]";
    public static final String MSG_ACCESS_DENIED_OBJECT_ACTION = "Access denied for [{0}] to [{1} / {2}]";
    public static final String MSG_ACCESS_GRANTED_OBJECT = "Access granted for [{0}] to [{1}]";

    public static final String MSG_PASSWORD_NOT_SUPPLIED_WARN = "Password not supplied";
    /**
     * None of these templates contain a single quote, which matters when editing them, because
     * MessageFormat treats a single quote as the start of quoted text and drops it.
     */
    public static final String MSG_USER_CREDENTIALS_WARN = "User [{0}] authenticated by plain text password from the database. Prefer to store hashed values or use remote authentication.";

    /**
     * The \n splits the logged entry across two lines, and {1} starts the second line.
     */
    public static final String MSG_NTLM_SERVER_CHALLENGE = "Server challenge: {0}\n{1}";

    /**
     * Private constructor to prevent instantiation.
     */
    private SecurityLoggerMessages() {
        /* no op */
    }
}
