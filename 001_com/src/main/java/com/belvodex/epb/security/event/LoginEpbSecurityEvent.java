package com.belvodex.epb.security.event;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Event;

/**
 * The <code>EpbSecurityEvent</code> that is created for login event. This event
 * is triggered when user logs in the application.
 *
 */
@Event
@CanInvoke
@CanExtend
public class LoginEpbSecurityEvent extends EpbSecurityEvent {

    /**
     * Constructs <code>LoginEpbSecurityEvent</code>
     *
     * @param userName user name of user who has been logged in
     */
    public LoginEpbSecurityEvent(final String userName) {
        // Adds nothing to the base event; its type alone tells listeners this is a login rather
        // than a logout.
        super(userName);

    }
}
