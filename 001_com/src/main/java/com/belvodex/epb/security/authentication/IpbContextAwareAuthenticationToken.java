/*
 * Extends the username-password token with a service string and the servlet context; both are set
 * only by the constructor and can be read by whatever handles the token.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import javax.servlet.ServletContext;

@CanExtend
@CanInvoke
public class IpbContextAwareAuthenticationToken extends EpbUsernamePasswordAuthenticationToken {
    private static final long serialVersionUID = -7647609426117655381L;
    private final String service;
    private ServletContext context;

    public IpbContextAwareAuthenticationToken(Object principal, Object credentials, String service,
            ServletContext context) {
        super(principal, credentials);
        this.service = service;
        // The context is stored as given, and null is not checked.
        this.context = context;
    }

    public String getService() {
        return service;
    }

    public ServletContext getContext() {
        return context;
    }
}
