/*
 * Static checks that decide whether a product access role grants a privilege. A role must list the
 * requested product and hold a permission with the requested authority, and it applies only while
 * it is active and within its term. The two isPARApplicable overloads apply the same term rules,
 * one to the entity and one to ProductAccessRoleDTO.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.model.ProductAccessRole;
import com.belvodex.epb.security.model.ProductPermission;
import com.belvodex.epb.security.model.SecurityProductInfo;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.DateUtils;

import org.apache.commons.lang3.StringUtils;

@CanInvoke
public abstract class ProductAccessUtil {

	public static boolean validateProductAccessCriteria(ProductAccessCriteria accessCriteria) {
		// A null criteria passes; only a criteria that is present but has an empty product code
		// fails.
		if (accessCriteria != null && StringUtils.isEmpty(accessCriteria.getProductCd())){
			return false;
		}
		return true;
	}

	public static boolean existsProductPrivilege(ProductAccessRole productAccessRole, String authority, ProductAccessCriteria productAccessCriteria){
		// The product is checked before the authority and both must be found; names compare
		// exactly, and two nulls count as equal.
		if(!existsProduct(productAccessRole, productAccessCriteria)){
			return false;
		}
		if(!existsAuthority(productAccessRole, authority)){
			return false;
		}
		return true;
	}

	private static boolean existsAuthority(ProductAccessRole productAccessRole, String authority){
		for(ProductPermission permission : productAccessRole.getPermissions()){
			if(StringUtils.equals(permission.getAuthority().getName(), authority)){
				return true;
			}
		}
		return false;
	}

	private static boolean existsProduct(ProductAccessRole productAccessRole, ProductAccessCriteria productAccessCriteria){
		for(SecurityProductInfo product : productAccessRole.getProducts()){
			if(!StringUtils.equals(product.getProductCd(), productAccessCriteria.getProductCd())){
				continue;
			}
			return true;
		}
		return false;
	}

	public static boolean isPARApplicable(ProductAccessRole productAccessRole){
		if(productAccessRole == null || !productAccessRole.getActive()){
			return false;
		}
		// With an expiration date, the current date must lie between the effective and expiration
		// dates as DateUtils defines it; an open-ended term applies once DateUtils counts more
		// than zero days from the effective date to today.
		if(productAccessRole.getTerm().getExpiration() != null){
			return DateUtils.isDateBetween(DateUtils.getCurrentDate(), productAccessRole.getTerm().getEffective(), productAccessRole.getTerm().getExpiration());
		} else {
			return DateUtils.getNumberOfDaysBetween(productAccessRole.getTerm().getEffective(), DateUtils.getCurrentDate(), true, false) > 0;
		}
	}

	public static ProductAccessRole createProductAccessRole() {
		return new ProductAccessRole();
	}

	/**
	 * Applies the same rules as the entity overload to the active flag and term that
	 * FIND_PAR_DTO_FOR_USER selects.
	 */
	public static boolean isPARApplicable(ProductAccessRoleDTO productAccessRole) {
		if (productAccessRole == null || !productAccessRole.getActive()) {
			return false;
		}
		if (productAccessRole.getTerm().getExpiration() != null) {
			return DateUtils.isDateBetween(DateUtils.getCurrentDate(), productAccessRole.getTerm().getEffective(),
					productAccessRole.getTerm().getExpiration());
		} else {
			return DateUtils.getNumberOfDaysBetween(productAccessRole.getTerm().getEffective(), DateUtils.getCurrentDate(), true, false) > 0;
		}
	}
}
