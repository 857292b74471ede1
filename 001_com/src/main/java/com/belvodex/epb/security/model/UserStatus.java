/*
 * Lists the three availability states a user can be in.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public enum UserStatus {
    Available, Unavailable, Disabled
}
