package com.belvodex.epb.security.services;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * A public facade to security subsystem.
 * */
@CanInvoke
public interface AuthorizationService {

    /** Returns true, if current user granted to privilege. */
    boolean granted(String privilege);

    /** Returns true, if current user granted to every of given privileges. */
    boolean allGranted(String[] privileges);

    /** Returns true, if current user granted any of given privileges. */
    boolean anyGranted(String[] privileges);

}
