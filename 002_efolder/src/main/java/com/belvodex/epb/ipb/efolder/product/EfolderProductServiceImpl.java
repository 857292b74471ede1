/*
 * Exposes product document lookups as the Spring bean named efolderProductService, passing every
 * call to EfolderProductInfoDao and returning its results unchanged. It holds no state of its own
 * beyond the injected DAO, and the shorter getCurrentProductFiles overload only forwards to the
 * longer one with a null effective date.
 */
package com.belvodex.epb.ipb.efolder.product;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.EfolderProductService;
import com.belvodex.epb.ipb.efolder.dao.EfolderProductInfoDao;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("efolderProductService")
@CanInvoke
@CanExtend
public class EfolderProductServiceImpl implements EfolderProductService {

	@Autowired
	EfolderProductInfoDao efolderProductInfoDao;

	@Override
	public List<DocumentInfo> getCurrentProductFiles(String productCd, String docType)
	{
		// Forwards with effectiveDate null; how a null date is treated is left to the DAO's
		// findCurrentProductFiles.
		return getCurrentProductFiles(productCd, docType, null);
	}

	@Override
	public List<DocumentInfo> getCurrentProductFiles(String productCd, String docType, Date effectiveDate)
	{
		return efolderProductInfoDao.findCurrentProductFiles(productCd, docType, effectiveDate);
	}

	@Override
	public List<DocumentInfo> getAllProductFiles(String productCd, String docType) {
		return efolderProductInfoDao.findAllProductFiles(productCd, docType);
	}

	@Override
	public DocumentInfo getDocumentInfo(String fileRepositoryId) {
		return efolderProductInfoDao.getDocumentInfo(fileRepositoryId);
	}

	@Override
	public DocumentInfo getDocumentInfoById(Long id) {
		return efolderProductInfoDao.getDocumentInfoById(id);
	}

	@Override
	public void setExpirationDate(long id, Date expiresAt) {
		// Writes through the DAO; the id here is a primitive long, while getDocumentInfoById takes
		// a nullable Long.
		efolderProductInfoDao.setExpirationDate(id, expiresAt);
	}
}
