/*
 * Reports the current product code and whether a given user is a system user.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public interface SecurityContextProvider {

	String getCurrentProductCd();

    boolean isSystemUser(User user);

}
