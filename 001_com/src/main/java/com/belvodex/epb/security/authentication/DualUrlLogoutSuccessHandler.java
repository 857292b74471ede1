/*
 * Chooses the page shown after logout: the admin URL or the main URL, depending on the admin flag
 * parameter. "&local=true" is appended when the request has local=true.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

@Internal
public class DualUrlLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler {

    /**
     * Package-visible so the login success handler reads the same flag. BooleanUtils also treats
     * values such as "yes" or "on" as true.
     */
    static final String ADMIN_APP_FLAG_PARAM = "_admin_app";

    private static final String LOGOUT_PARAM = "local";

    private String defaultAppTargetUrl;

    private String defaultAdminTargetUrl;

    @Override
    protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response) {
        String isLocalLogoutType = request.getParameter(LOGOUT_PARAM);
        String defaultUrl = BooleanUtils.toBoolean(request.getParameter(ADMIN_APP_FLAG_PARAM)) ? defaultAdminTargetUrl : defaultAppTargetUrl;

        // Compared exactly, so "TRUE" does not match. The suffix is added as is, for example
        // "/out?a=1" becomes "/out?a=1&local=true".
        if (StringUtils.equals(isLocalLogoutType, "true")) {
            return defaultUrl.concat("&local=true");
        }

        return defaultUrl;
    }

    public void setDefaultAppTargetUrl(String defaultAppTargetUrl) {
        this.defaultAppTargetUrl = defaultAppTargetUrl;
    }

    public void setDefaultAdminTargetUrl(String defaultAdminTargetUrl) {
        this.defaultAdminTargetUrl = defaultAdminTargetUrl;
    }
}
