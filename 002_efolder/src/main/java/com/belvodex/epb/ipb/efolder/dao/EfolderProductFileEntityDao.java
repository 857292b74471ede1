/*
 * Data access contract for product file entities keyed by Long, adding to the generic operations
 * one update driven by a DocumentInfo.
 */
package com.belvodex.epb.ipb.efolder.dao;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.domain.EfolderProductFileEntity;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dao.GenericDAO;

@CanInvoke
@CanExtend
public interface EfolderProductFileEntityDao extends GenericDAO<EfolderProductFileEntity, Long> {
	/**
	 * Applies the DTO's values to the stored entity with the same id.
	 */
	void update(DocumentInfo docInfo);
}
