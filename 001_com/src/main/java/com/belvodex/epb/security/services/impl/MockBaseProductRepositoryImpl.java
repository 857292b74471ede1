/*
 * Lists currently active product definitions as search DTOs through a native SQL query on the
 * injected EntityManager. findActivePolicyProductsDTO binds the "activated" status and the current
 * date. Only products whose effective date has passed and whose expiration is absent or not yet
 * reached come back, ordered by lower-cased name. Each row's five columns are mapped into a
 * MockProductSearchInfo, and the line-of-business display name is resolved through the code value
 * lookup DAO. Both the EntityManager and the DAO must be injected before the method runs.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.MockProductSearchInfo;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.lookups.dao.CodeValueLookupDao;
import com.belvodex.ipb.product.services.BaseProductRepository;
import com.belvodex.ipb.product.services.BaseProductSearchInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings ({ "unchecked" })
@Deprecated
@CanInvoke
@CanExtend
public class MockBaseProductRepositoryImpl implements BaseProductRepository {

	private static final String PRODUCTSTATUS_ACTIVATED = "activated";

	// Selects exactly five columns, in the order the mapping loop reads them at indexes 0 to 4.
	private static final String ACTIVE_PRODUCT_LIST =
		  "SELECT p.id, p.productCd, p.productVersion, p.productName, p.LOBCd " +
		  "FROM ProductDefinition p WHERE p.productStatus=:productStatus " +
		  "AND p.effective <= :currentDate " +
		  "AND (p.expiration >= :currentDate OR p.expiration IS NULL) " +
		  "ORDER BY LOWER(p.productName) ";

	private EntityManager entityManager;

	private CodeValueLookupDao codeValueLookupDao;

	@PersistenceContext
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@Override
	public List<BaseProductSearchInfo> findActivePolicyProductsDTO() {
		List<BaseProductSearchInfo> products = new ArrayList<BaseProductSearchInfo>();
		Query query = entityManager.createNativeQuery(ACTIVE_PRODUCT_LIST);
		query.setParameter("productStatus", PRODUCTSTATUS_ACTIVATED);
		// One named parameter serves as both the effective bound and the expiration bound.
		query.setParameter("currentDate", DateUtils.getCurrentDate());
		List result = query.getResultList();
		Object[] object = null;

		if (result != null) {
			int size = 0;
			for (Object o : result) {
				object = (Object[]) o;
				size = CollectionUtils.size(object);
				// Rows with zero columns or more than five are skipped rather than mapped.
				if (size > 0 && size < 6) {
					MockProductSearchInfo product = new MockProductSearchInfo();
					// The casts fix the column types: id must come back as BigDecimal, and version
					// as any Number narrowed to int.
					product.setId(((BigDecimal) object[0]).longValue());
					product.setProductCd((String) object[1]);
					product.setProductVersion(((Number) object[2]).intValue());
					product.setProductName((String) object[3]);
					product.setLOBCd((String) object[4]);
					// One lookup per row in the "LineOfBusiness" code table, keyed by the row's
					// line-of-business code.
					product.setLOBName(codeValueLookupDao.getDisplayValue("LineOfBusiness", (String) object[4]));
					products.add(product);
				}
			}
		}
		return products;
	}

	public void setCodeValueLookupDao(CodeValueLookupDao codeValueLookupDao) {
		this.codeValueLookupDao = codeValueLookupDao;
	}

}
