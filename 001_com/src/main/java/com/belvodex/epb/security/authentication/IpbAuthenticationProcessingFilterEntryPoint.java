/*
 * Sends an unauthenticated request to the login page with the originally requested location
 * attached as a URL-encoded _redirect_url parameter, so the login page can return the user there.
 * The location is the request URI minus the context path and one leading slash, plus any query
 * string.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;

/**
 * Class for handling redirection of unauthorized requests 
 */

@CanInvoke
@CanExtend
public class IpbAuthenticationProcessingFilterEntryPoint extends LoginUrlAuthenticationEntryPoint {
    private static final String REDIRECT_URL = "_redirect_url";

    public IpbAuthenticationProcessingFilterEntryPoint(String loginFormUrl) {
        super(loginFormUrl);
    }

    @Override
    protected String determineUrlToUseForThisRequest(HttpServletRequest request, HttpServletResponse response,
    		AuthenticationException exception) {  
        String requestUrl = request.getRequestURL().toString();
        String contextPath = request.getContextPath();
        try {
            String redirectUrl = "";
            // The path is cut from the request URI, which starts with the context path, so neither
            // the host name nor a later repeat of the context path text moves the cut.
            if (request.getRequestURI().startsWith(contextPath)) {
                redirectUrl = request.getRequestURI().substring(contextPath.length());
            }
            // A lone slash is kept, so a request for the context root gives "/" rather than an
            // empty value; for example, context /app and URI /app/orders/7 give orders/7.
            if (redirectUrl.length() > 1 && redirectUrl.charAt(0) == '/') {
                redirectUrl = redirectUrl.substring(1);
            }
            String queryString = request.getQueryString();
            if (queryString != null) {
                // For example, query id=3 turns orders/7 into orders/7?id=3, which is then encoded
                // as a whole so that its ? and = stay inside one parameter value.
                redirectUrl += "?" + queryString;
            }
            // UTF-8 is a charset every JVM must support, so the catch only wraps the checked
            // exception.
            return super.determineUrlToUseForThisRequest(request, response, exception) + "?" + REDIRECT_URL + "=" + URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Failed to encode request url: " + requestUrl, e);
        }
    }
}
