/*
 * Resolves the authenticated user from the Authentication held by SecurityContextHolder.
 * currentUser reads the principal and unwraps it. Both instance methods delegate to it: one
 * returns the User, the other a UserRef that UserHelper.asRef builds from it.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.dto.UserHelper;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.CurrentUserService;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.UserRef;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The user of the current authentication, whose principal is a User or a UserDetailsImpl; null
 * when nobody is authenticated.
 */
@Internal
public class CurrentUserServiceImpl implements CurrentUserService {

    /**
     * UserDetailsImpl is tested first so that a wrapped user is unwrapped. A missing
     * authentication, or a principal of any other type, yields null.
     */
    public static User currentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        Object principal = authentication == null ? null : authentication.getPrincipal();
        if (principal instanceof UserDetailsImpl) {
            return ((UserDetailsImpl) principal).getUser();
        }
        return principal instanceof User ? (User) principal : null;
    }

    @Override
    public User getCurrentUser() {
        return currentUser();
    }

    @Override
    public UserRef getCurrentUserRef() {
        // asRef is handed null when nobody is authenticated, so what comes back then is up to
        // UserHelper.
        return UserHelper.asRef(currentUser());
    }
}
