/*
 * Declares what a pluggable provider reports for one authority type: the product codes it
 * supports, its subtypes overall or for one product code, its levels and its default level. Sets
 * are returned as LinkedHashSet, so callers iterate them in insertion order.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.AuthorityLevel;
import com.belvodex.epb.security.dto.AuthoritySubType;
import com.belvodex.epb.security.dto.AuthorityType;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.SPI;

import java.util.LinkedHashSet;

@SPI
@CanInvoke
@CanExtend
public interface AuthorityLevelProvider {

    AuthorityType getType();

    LinkedHashSet<String> getSupportedProductCds();

    LinkedHashSet<AuthoritySubType> getSubTypes();

    LinkedHashSet<AuthoritySubType> getSubTypesForProductCd(String productCd);

    LinkedHashSet<AuthorityLevel> getLevels();

    AuthorityLevel getDefaultLevel();
}
