package com.belvodex.epb.security.event;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Event;

import org.springframework.context.ApplicationEvent;

/**
 * A base class of all <code>ApplicationEvent</code>s that are send when user
 * login or logout within the application.
 *
 */
@Event
@CanInvoke
@CanExtend
public abstract class EpbSecurityEvent extends ApplicationEvent {

    /**
     * Name of user which has logged or loggedout
     */
    protected String userName;

    /**
     * Constructs <code>EpbSecurityEvent</code>
     *
     * @param userName user name of user who has been logged in
     */
    public EpbSecurityEvent(final String userName) {
        // The user name doubles as the event source; ApplicationEvent rejects a null source, so
        // userName must be non-null.
        super(userName);
        this.userName = userName;
    }

    /**
     * Returns the same value as getSource(), typed as String.
     */
    public String getUserName() {
        return userName;
    }
}
