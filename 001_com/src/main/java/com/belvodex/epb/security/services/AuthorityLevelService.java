/*
 * Resolves the authority level number assigned for the given lookup criteria.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.AuthorityLevelCriteria;
import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public interface AuthorityLevelService {

    Integer getAssignedAuthorityLevel(AuthorityLevelCriteria criteria);

}
