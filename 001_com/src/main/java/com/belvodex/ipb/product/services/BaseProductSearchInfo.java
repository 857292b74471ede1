/*
 * Deprecated read-only view of one product search record: getters for id, product code, version
 * and name, plus LOB code and name, on top of Displayable.
 */
package com.belvodex.ipb.product.services;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.Displayable;

@Deprecated
@CanInvoke
@CanExtend
public interface BaseProductSearchInfo extends Displayable {

    Long getId();

    String getProductCd();

    Integer getProductVersion();

    String getProductName();

    String getLOBCd();

    String getLOBName();
}
