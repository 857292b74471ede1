/*
 * JPA implementation of the product file entity DAO, registered as a transactional Spring
 * component. Its update loads the entity by the DTO's id, copies the DTO's values onto it and
 * saves it.
 */
package com.belvodex.epb.ipb.efolder.dao;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.domain.EfolderProductFileEntity;
import com.belvodex.epb.ipb.efolder.product.ProductDocumentInfo;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dao.GenericJPADAO;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "efolderProductFileEntityDao")
@Transactional
@CanInvoke
@CanExtend
public class EfolderProductFileEntityJpaDao extends GenericJPADAO<EfolderProductFileEntity, Long> implements EfolderProductFileEntityDao {

	public EfolderProductFileEntityJpaDao() {
		super(EfolderProductFileEntity.class);
	}

	@Override
	public void update(DocumentInfo docInfo) {
		// The lookup uses the inherited findById; what it yields for an unknown id is up to
		// GenericJPADAO.
		EfolderProductFileEntity entity = findById(docInfo.getId());
		// Copying has to happen before save so that the saved entity carries the new values.
		ProductDocumentInfo.update(docInfo, entity);
		save(entity);
	}
}
