/*
 * Contract for product document metadata: lookups by product code, document type, effective date,
 * repository id or numeric id, and setting an expiration date.
 */
package com.belvodex.epb.ipb.efolder.dao;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;
import java.util.List;

@CanInvoke
public interface EfolderProductInfoDao
{

	List<DocumentInfo> findCurrentProductFiles(String productCd, String docType, Date effectiveDate);

	List<DocumentInfo> findAllProductFiles(String productCd, String docType);

	DocumentInfo getDocumentInfo(String fileRepositoryId);

	DocumentInfo getDocumentInfoById(Long id);

	/**
	 * A null expiresAt stores no expiration.
	 */
	void setExpirationDate(long id, Date expiresAt);

}
