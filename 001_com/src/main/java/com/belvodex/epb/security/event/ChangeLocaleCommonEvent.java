/*
 * Carries the name of a user whose locale changed as a Spring application event, using that name
 * both as the event source and as the userName value.
 */
package com.belvodex.epb.security.event;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Event;

import org.springframework.context.ApplicationEvent;

/**
 * Event fired from epb-security when the locale of a user changes.
 */
@Event
@CanInvoke
@CanExtend
public class ChangeLocaleCommonEvent extends ApplicationEvent {
    private String userName;

    public ChangeLocaleCommonEvent(String source) {
        super(source);
        // getSource returns Object, so this String copy lets getUserName return the name without a
        // cast.
        userName = source;
    }

    public String getUserName() {
        return userName;
    }
}
