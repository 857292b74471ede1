package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.logger.EisSecurityLogger;
import com.belvodex.epb.security.services.CookieManagementService;
import com.belvodex.ipb.base.annotations.CanExtend;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Extends {@link UsernamePasswordAuthenticationFilter} to lookup for
 * authentication parameters before building up the authentication.
 * <p>
 * </p>
 *
 *
 */
@CanExtend
public class BasicAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    /**
     * Name of the cookie holding the last used locale.
     */
    public static final String LOCALE_COOKIE_NAME = "eisUserLocale";

    /**
     * Separator in the {@link #LOCALE_COOKIE_NAME} cookie.
     */
    public static final String LOCALE_SPERATATOR = "_";

    /** Constant <code>LOG</code> */
    protected final EisSecurityLogger LOG = EisSecurityLogger.getLog();

    /**
     * Login is processed only when this parameter is present, whatever the URL.
     */
    private String filterProcessesParam = "_j_acegi_security_check";
    private String filterUsernameKey = "j_username";
    private String filterPasswordKey = "j_password";
    private CookieManagementService cookieManagementService;

    /**
     * <p>
     * setFilterProcessesParam.
     * </p>
     *
     * @param filterProcessesParam
     *            a {@link java.lang.String} object.
     */
    public void setFilterProcessesParam(String filterProcessesParam) {
        this.filterProcessesParam = filterProcessesParam;
    }

    /**
     * <p>
     * setFilterUsernameKey.
     * </p>
     *
     * @param filterUsernameKey
     *            a {@link java.lang.String} object.
     */
    public void setFilterUsernameKey(String filterUsernameKey) {
        this.filterUsernameKey = filterUsernameKey;
    }

    /**
     * <p>
     * setFilterPasswordKey.
     * </p>
     *
     * @param filterPasswordKey
     *            a {@link java.lang.String} object.
     */
    public void setFilterPasswordKey(String filterPasswordKey) {
        this.filterPasswordKey = filterPasswordKey;
    }

    /**
     * <p>
     * Checks for value of the parameter describing if this action is related to
     * authentication. Parameter name can be set by {@link #setFilterProcessesParam(String filterProcessesParam)}.
     * </p>
     *
     * @param request
     *            http servlet request
     * @param response
     *            http servlet response
     * @return true if action related to authentication, false otherwise
     */
    @Override
    protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
        // Presence is enough; an empty value still counts as a login request.
        return request.getParameter(filterProcessesParam) != null;
    }

    /**
     * <p>
     * Gets the parameter describing users username. Parameter name can be set
     * by {@link #setFilterUsernameKey(String filterUsernameKey)}.
     * </p>
     *
     * @param request
     *            the http servlet request
     * @return value of the users username
     */
    @Override
    protected String obtainUsername(HttpServletRequest request) {
        return request.getParameter(filterUsernameKey);
    }

    /**
     * <p>
     * Gets the parameter describing users password. Parameter name can be set
     * by {@link #setFilterPasswordKey(String filterPasswordKey)}.
     * </p>
     *
     * @param request
     *            the http servlet request
     * @return value of the users password
     */
    @Override
    protected String obtainPassword(HttpServletRequest request) {
        return request.getParameter(filterPasswordKey);
    }

    /**
     * Starts a new session, stores the login state id in it and sends the
     * authentication cookie.
     */
    @Override
    protected void successfulAuthentication(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain chain, Authentication authentication)
            throws IOException, ServletException {
        // Drops the old session before making a new one, so a session id known before login is not
        // reused.
        HttpSession session = httpServletRequest.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        // Copied from the request after invalidation, so it lands in the fresh session.
        httpServletRequest.getSession().setAttribute("stateId", httpServletRequest.getParameter("loginForm:stateId"));
        // The cookie is added before the parent stores the authentication and redirects, because
        // the redirect commits the response.
        cookieManagementService.sendCookieOnSuccessfulAuthentication(httpServletRequest, httpServletResponse, authentication);
        super.successfulAuthentication(httpServletRequest, httpServletResponse, chain, authentication);
    }

    /** {@inheritDoc} */
    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        // Logs the submitted username before it is checked, so failed attempts appear too.
        logger.info("Attempt to perform form-based login. Authenticating user '" + obtainUsername(request) + "'");
        return super.attemptAuthentication(request, response);
    }

    public void setCookieManagementService(CookieManagementService cookieManagementService) {
        this.cookieManagementService = cookieManagementService;
    }

}
