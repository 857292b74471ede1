/*
 * Gives the current user either as a full User entity or as a UserRef.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.UserRef;

@CanInvoke
public interface CurrentUserService {

    User getCurrentUser();

    UserRef getCurrentUserRef();

}
