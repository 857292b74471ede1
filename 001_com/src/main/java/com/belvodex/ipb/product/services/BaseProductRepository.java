/*
 * Deprecated contract with a single method that returns a list of BaseProductSearchInfo product
 * search records.
 */
package com.belvodex.ipb.product.services;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.List;

@Deprecated
@CanInvoke
@CanExtend
public interface BaseProductRepository {

    public List<BaseProductSearchInfo> findActivePolicyProductsDTO();
}
