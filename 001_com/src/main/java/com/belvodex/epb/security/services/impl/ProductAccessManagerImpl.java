/*
 * Decides whether a user may use an authority for a product by combining a plain authority check
 * with product access roles stored per user. The two-argument form takes the current user and
 * first asks AuthorizationService; if that grants, roles are not consulted. The role path
 * validates the criteria and loads the user's role records for the authority and product code. It
 * grants access when any record passes ProductAccessUtil.isPARApplicable. A separate method
 * collects the distinct role codes held by a user.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.AuthorizationService;
import com.belvodex.epb.security.services.CurrentUserService;
import com.belvodex.epb.security.services.ProductAccessManager;
import com.belvodex.epb.security.services.ProductAccessRoleDao;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Internal
public class ProductAccessManagerImpl implements ProductAccessManager {

	protected static final Logger log = LoggerFactory.getLogger(ProductAccessManagerImpl.class);

	private CurrentUserService currentUserService;

	private ProductAccessRoleDao productAccessRoleDao;

	private AuthorizationService authorizationService;

	@Override
	public boolean isAccessGranted(String authority, ProductAccessCriteria productAccessCriteria) {
		User user = currentUserService.getCurrentUser();
		// Passing true lets an authority granted directly in the security context win before any
		// product role lookup.
		return isAccessGranted(authority, productAccessCriteria, user, true);
	}

	@Override
	public boolean isAccessGranted(String authority, ProductAccessCriteria productAccessCriteria, User user) {
		// Reads the product code before the null-user check, so the criteria must be non-null even
		// when the user is null.
		log.debug("PAR authority check: {}, ProductCd: {}", authority, productAccessCriteria.getProductCd());

		if (user == null) {
			log.warn("No user provided for authority.");
			return false;
		}

		if (!ProductAccessUtil.validateProductAccessCriteria(productAccessCriteria)) {
			return false;
		}

		// The lookup narrows role records to this user id, authority and product code, and the
		// first applicable record grants access.
		List<ProductAccessRoleDTO> productAccessRoles = productAccessRoleDao.findByPrincipalDTO(
				user.getId(),
				false,
				authority,
				productAccessCriteria.getProductCd());

		if (!CollectionUtils.isEmpty(productAccessRoles)) {
			for (ProductAccessRoleDTO productAccessRole : productAccessRoles) {
				if (ProductAccessUtil.isPARApplicable(productAccessRole)) {
					return true;
				}
			}
		}

		log.debug("Access denied for authority: {}", authority);
		return false;
	}

	@Override
	public Set<String> findUserEffectiveProductAccessRoleCodes(final Long userId) {
		// The HashSet collapses records that share a code, and the order of the result is not
		// defined.
		List<ProductAccessRoleInfo> parInfos = productAccessRoleDao.findInfoByPrincipal(userId);
		Set<String> productAccessRoleCodes = new HashSet<String>();
		for (ProductAccessRoleInfo parInfo : parInfos) {
			productAccessRoleCodes.add(parInfo.getCode());
		}
		return productAccessRoleCodes;
	}

	public void setProductAccessRoleDao(ProductAccessRoleDao productAccessRoleDao) {
		this.productAccessRoleDao = productAccessRoleDao;
	}

	public void setCurrentUserService(CurrentUserService currentUserService) {
		this.currentUserService = currentUserService;
	}

	public void setAuthorizationService(AuthorizationService authorizationService) {
		this.authorizationService = authorizationService;
	}

	@Override
	public boolean isAccessGranted(String authority, ProductAccessCriteria productAccessCriteria, User user,
			boolean checkWithAuthorizationService) {
		// With false, the call is the same as the three-argument overload and skips the security
		// context check.
		if (checkWithAuthorizationService) {
			if (authorizationService.granted(authority)) {
				return true;
			}
		}

		return isAccessGranted(authority, productAccessCriteria, user);
	}

}
