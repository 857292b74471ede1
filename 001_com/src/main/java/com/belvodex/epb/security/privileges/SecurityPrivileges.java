/*
 * Holds a privilege name constant; the private constructor stops anyone from instantiating this
 * constants holder.
 */
package com.belvodex.epb.security.privileges;

import com.belvodex.ipb.base.annotations.Internal;

@Internal
public class SecurityPrivileges {

    public static final String SECURITY_ADMIN_PROFILE_USER_UPDATE_PRIVILEGE = "SecurityAdmin Profile User Update";

    private SecurityPrivileges() {
    }
}
