/*
 * Stand-in for the application's security context, which is not part of these modules: the
 * current product code is the "productCd" parameter of the current request (bound by Spring's
 * RequestContextFilter), and a system user is a user flagged as one.
 */
package com.belvodex.stubs;

import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.SecurityContextProvider;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestSecurityContextProvider implements SecurityContextProvider {

    @Override
    public String getCurrentProductCd() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        return attributes instanceof ServletRequestAttributes
                ? ((ServletRequestAttributes) attributes).getRequest().getParameter("productCd") : null;
    }

    @Override
    public boolean isSystemUser(User user) {
        return user.isSystemUserInd();
    }
}
