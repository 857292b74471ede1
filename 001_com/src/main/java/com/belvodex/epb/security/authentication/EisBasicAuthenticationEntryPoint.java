/*
 * Answers unauthenticated requests with a 401 JSON error and a Basic challenge instead of the
 * parent's default response. The message text comes from a bundle loaded in init. The loader must
 * therefore be set and init called before the first commence.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.util.ResourceBundleLoader;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;

/**
 * This class overrides Spring's {@link BasicAuthenticationEntryPoint} to handle
 * authentication exceptions in EIS environment.
 * <p>
 * </p>
 * 
 * 
 */
@Internal
public class EisBasicAuthenticationEntryPoint extends BasicAuthenticationEntryPoint {

    private static final String MESSAGES_BUNDLE = "META-INF/bundles/securityMessages";

    private static final String AUTHENTICATION_FAILED_ERROR_MESSAGE = "authenticationFailed";

    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    private static final String AUTH_TYPE_BASIC = "Basic";

    private static final String CONTENT_TYPE = "application/json";

    private static final String ENCODING = "UTF-8";

    private ResourceBundleLoader resourceBundleLoader;

    /**
     * Null until init runs.
     */
    private ResourceBundle securityMessagesBundle;

    /**
     * Initializes the security messages bundle instance.
     * 
     * @throws IOException
     */
    public void init() throws IOException {
        securityMessagesBundle = resourceBundleLoader.load(MESSAGES_BUNDLE, false);
    }

    /** {@inheritDoc} */
    @Override
    public void afterPropertiesSet() throws Exception {
    }

    /** {@inheritDoc} */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        // The request and the exception are not used, so every call writes the same code "401" and
        // the same bundled message.
        buildResponse(response, buildRestErrorJSONContent(String.valueOf(HttpServletResponse.SC_UNAUTHORIZED), securityMessagesBundle.getString(AUTHENTICATION_FAILED_ERROR_MESSAGE)));
    }

    private void buildResponse(HttpServletResponse response, String jsonContent) throws IOException {
        // reset clears any buffered body, status and headers, so it must come before the settings
        // below or they would be cleared too. It throws IllegalStateException if the response is
        // already committed.
        response.reset();
        response.setContentType(CONTENT_TYPE);
        // Set before getWriter so that the writer encodes its output in UTF-8.
        response.setCharacterEncoding(ENCODING);
        // The Basic challenge tells clients to retry with Basic credentials.
        response.addHeader(WWW_AUTHENTICATE, AUTH_TYPE_BASIC);
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.getWriter().write(jsonContent);
    }

    /**
     * Builds text of a fixed shape, such as {"errorCode" : "401", "message" : "...", "field" :
     * null, "stackTrace" : null, "errors" : [ ]}, with a newline after each field.
     */
    private String buildRestErrorJSONContent(String errorCode, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        builder.append("\"errorCode\" : \"" + errorCode + "\",\n");
        builder.append("\"message\" : \"" + message + "\",\n");
        builder.append("\"field\" : null,\n");
        builder.append("\"stackTrace\" : null,\n");
        builder.append("\"errors\" : [ ]\n");
        builder.append("}");
        return builder.toString();
    }

    /**
     * <p>Setter for the field <code>resourceBundleLoader</code>.</p>
     *
     * @param resourceBundleLoader 
     *            loader to load security messages bundle
     */
    public void setResourceBundleLoader(ResourceBundleLoader resourceBundleLoader) {
        this.resourceBundleLoader = resourceBundleLoader;
    }

}
