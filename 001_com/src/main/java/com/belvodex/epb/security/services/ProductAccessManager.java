/*
 * Decides whether product access is granted for a product code and criteria, with or without an
 * explicit User and optionally checking filter criteria, and lists a user's effective product
 * access role codes by user id.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Set;

@CanInvoke
public interface ProductAccessManager {

    boolean isAccessGranted(String productCd, ProductAccessCriteria criteria);

    boolean isAccessGranted(String productCd, ProductAccessCriteria criteria, User user);

    boolean isAccessGranted(String productCd, ProductAccessCriteria criteria, User user, boolean checkFilterCriteria);

    Set<String> findUserEffectiveProductAccessRoleCodes(Long userId);
}
