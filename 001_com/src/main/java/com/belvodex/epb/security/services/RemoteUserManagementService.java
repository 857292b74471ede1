/*
 * Authenticates a user by name and password, fetches a user by name, and reports its domain.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public interface RemoteUserManagementService {

    String getDomain();

    User authenticateUser(String username, String password);

    User getUser(String username);

}
