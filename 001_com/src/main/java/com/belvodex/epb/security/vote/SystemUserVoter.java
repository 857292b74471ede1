/*
 * Spring Security voter that grants access only to system users and denies everyone else, whatever
 * the configured attributes are. It never abstains.
 */
package com.belvodex.epb.security.vote;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.Collection;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.core.Authentication;

@Internal
public class SystemUserVoter extends RoleVoter {

    @Override
    public int vote(Authentication authentication, Object object, Collection<ConfigAttribute> config) {
        return isSystem(authentication) ? ACCESS_GRANTED : ACCESS_DENIED;
    }

    /**
     * Accepts a principal that is either the UserDetailsImpl wrapper or a bare User. Any other
     * principal type counts as not system.
     */
    private boolean isSystem(Authentication authentication) {
        Object principal = authentication.getPrincipal();
        if (principal instanceof UserDetailsImpl) {
            User user = ((UserDetailsImpl) principal).getUser();
            // A wrapper that holds no User is treated as a non-system user rather than failing.
            return user != null ? user.isSystemUserInd() : false;
        } else if (principal instanceof User) {
            return ((User) principal).isSystemUserInd();
        }
        return false;
    }
}
