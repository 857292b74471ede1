/*
 * Chooses where to send a user after login. A target taken from the request comes first. A longer
 * value found in the Referer query is preferred when it contains the parameter's value, and either
 * one must point at this server. Otherwise the user's two privileges and the admin flag choose
 * between the admin start page and the main start page.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.services.AuthorizationService;
import com.belvodex.epb.security.services.impl.AccessManagementServiceImpl;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.util.StringUtils;

@CanInvoke
@CanExtend
public class DualUrlAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    private static final Logger logger = LoggerFactory.getLogger(AccessManagementServiceImpl.class);

    private AuthorizationService authorizationService;

    private String appPrivilegeName;

    private String adminPrivilegeName;

    private String defaultAppTargetUrl;

    private String defaultAdminTargetUrl;

    @Override
    protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response) {
        if (getTargetUrlParameter() != null) {
            String targetUrl = request.getParameter(getTargetUrlParameter());
            String originalTargetUrl = getTargetUrlFromRequestHeader(request);

            // Example: with the parameter "/app" and a Referer holding "/app/orders", the Referer
            // value contains the parameter and sorts after it, so "/app/orders" is returned if it
            // points at this server.
            if (originalTargetUrl != null && targetUrl != null && originalTargetUrl.contains(targetUrl) && (originalTargetUrl.compareTo(targetUrl) >= 0)
                    && isApplicationUrl(request, originalTargetUrl)) {
                return originalTargetUrl;
            }
            // An empty target, or one for another server, falls through to the privilege check
            // below.
            if (StringUtils.hasText(targetUrl) && isApplicationUrl(request, targetUrl)) {
                logger.debug("Found targetUrlParameter in request: {}", targetUrl);
                return targetUrl;
            }
        }

        boolean hasMainAppPrivilege = authorizationService.granted(appPrivilegeName);
        boolean hasAdminAppPrivilege = authorizationService.granted(adminPrivilegeName);
        boolean isAdminRequest = BooleanUtils.toBoolean(request.getParameter(DualUrlLogoutSuccessHandler.ADMIN_APP_FLAG_PARAM));

        // Reads as (admin request and (admin privilege or no main privilege)) or (admin privilege
        // and no main privilege). For example, an admin request from a user with only the main
        // privilege goes to the main page. A user with neither privilege who makes an admin
        // request goes to the admin page.
        if (isAdminRequest && (hasAdminAppPrivilege || !hasMainAppPrivilege) || hasAdminAppPrivilege && !hasMainAppPrivilege) {
            return defaultAdminTargetUrl;
        } else {
            return defaultAppTargetUrl;
        }
    }

    private boolean isApplicationUrl(HttpServletRequest request, String url) {
        try {
            URI uri = new URI(url);
            if (!uri.isAbsolute()) {
                // Relative paths such as "/home" pass, but "//other.host/x" has an authority and
                // fails.
                return uri.getRawAuthority() == null;
            }
            String scheme = uri.getScheme();
            // Absolute URLs need the http or https scheme and a host equal, ignoring case, to this
            // request's server name.
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public String getTargetUrlFromRequestHeader(HttpServletRequest request) {
        String originalUrl = request.getHeader("Referer");
        // Returns the parameter's value in the query, up to the next parameter, e.g. "...?to=/a&b=1"
        // with name "to" gives "/a".
        if (StringUtils.hasText(originalUrl) && originalUrl.contains(getTargetUrlParameter())) {
            Matcher matcher = Pattern.compile("[?&]" + Pattern.quote(getTargetUrlParameter()) + "=([^&#]*)").matcher(originalUrl);
            // The contains check only skips the regex when the name is absent. The value comes
            // from the first match, stops at '#', and is returned without URL decoding.
            return matcher.find() ? matcher.group(1) : null;
        }

        return null;
    }

    public void setAuthorizationService(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    public void setDefaultAppTargetUrl(String defaultAppTargetUrl) {
        this.defaultAppTargetUrl = defaultAppTargetUrl;
    }

    public void setDefaultAdminTargetUrl(String defaultAdminTargetUrl) {
        this.defaultAdminTargetUrl = defaultAdminTargetUrl;
    }

    public void setAppPrivilegeName(String appPrivilegeName) {
        this.appPrivilegeName = appPrivilegeName;
    }

    public void setAdminPrivilegeName(String adminPrivilegeName) {
        this.adminPrivilegeName = adminPrivilegeName;
    }
}
