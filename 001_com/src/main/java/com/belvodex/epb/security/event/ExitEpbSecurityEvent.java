package com.belvodex.epb.security.event;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Event;

import org.springframework.security.core.Authentication;

/**
 * The <code>ExitEpbSecurityEvent</code> that is created for logout event. This
 * event is triggered when user logs out the application.
 *
 */
@Event
@CanInvoke
@CanExtend
public class ExitEpbSecurityEvent extends EpbSecurityEvent {

    private static final long serialVersionUID = -1468410633502752076L;
    /**
     * Holds user authentication object of user who has been logged out
     */
    private Authentication authentication;

    /**
     * Constructs <code>ExitEpbSecurityEvent</code>
     *
     * @param authentication user authentication object
     */
    public ExitEpbSecurityEvent(Authentication authentication) {
        // The principal must be a UserDetailsImpl with a user attached; any other principal type
        // fails with ClassCastException, and a null authentication fails with
        // NullPointerException.
        super(((UserDetailsImpl) authentication.getPrincipal()).getUser().getName());
        // Kept so listeners can still reach the full authentication after the user has logged out.
        this.authentication = authentication;
    }

    public Authentication getAuthentication() {
        return authentication;
    }
}
