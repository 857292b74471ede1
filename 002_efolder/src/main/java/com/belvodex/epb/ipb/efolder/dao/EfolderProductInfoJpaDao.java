/*
 * Answers product document queries with JPQL built from one base select, which constructs
 * ProductDocumentInfo DTOs straight from EfolderProductFileEntity rows, so callers get DTOs rather
 * than managed entities. Each finder starts a QueryBuilderJpa from that base, adds optional
 * conditions with their parameters and runs the query against the injected EntityManager. The
 * single-result lookups return null unless exactly one row matches. Reads use SUPPORTS propagation
 * and join a transaction only if one is open, while the expiration change runs as a bulk update in
 * a required transaction.
 */
package com.belvodex.epb.ipb.efolder.dao;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.domain.EfolderProductFileEntity;
import com.belvodex.epb.ipb.efolder.product.ProductDocumentInfo;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.util.QueryBuilderJpa;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "efolderProductInfoDao")
@Internal
public class EfolderProductInfoJpaDao implements EfolderProductInfoDao
{
	/**
	 * A JPQL constructor expression must name the DTO class by its fully qualified name.
	 */
	protected static final String DTO_CLASS = ProductDocumentInfo.class.getCanonicalName();
	private static final String ENTITY = EfolderProductFileEntity.class.getSimpleName();

	/**
	 * The constructor expression passes these positionally, so their order must match a
	 * ProductDocumentInfo constructor's parameter order.
	 */
	protected static final String DTO_FIELD_LIST = " d.id, d.documentName, d.fileRepositoryId,  d.filePath, d.docType, d.subsystem,  d.productCd, d.effectiveAt, d.expiresAt ";

	/**
	 * Yields "select new <DTO class> ( fields )  from EfolderProductFileEntity d "; every
	 * condition below refers to the alias d.
	 */
	protected static final String QUERY_PRODUCT_FILES =
			new StringBuilder().append("select new ").append(DTO_CLASS).append(" (")
					.append(DTO_FIELD_LIST).append(")  from ").append(ENTITY).append(" d ").toString();

	/**
	 * A bulk update bypasses the persistence context, so entities already loaded in the same
	 * context keep their old expiresAt.
	 */
	public static final String UPDATE_EXPIRATION_DATE =
			"update " + ENTITY + " set expiresAt = :expiresAt  where id = :id";

	private EntityManager entityManager;

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<DocumentInfo> findCurrentProductFiles(String productCd, String docType, Date effectiveDate)
	{
		// A missing date means the current date.
		if (effectiveDate == null)
		{
			effectiveDate = DateUtils.getCurrentDate();
		}

		QueryBuilderJpa q = new QueryBuilderJpa(QUERY_PRODUCT_FILES);

		if (productCd != null)
		{
			q.addCondition("d.productCd = :productCd");
			q.addParameter("productCd", productCd);
		}
		if (docType != null)
		{
			q.addCondition("d.docType = :docType");
			q.addParameter("docType", docType);
		}
		if (effectiveDate != null)
		{
			// A file is current when it took effect on or before the date and either has no
			// expiration or expires strictly after it, so a file expiring exactly on the date is
			// excluded. The same date is bound under two parameter names.
			q.addCondition("(d.effectiveAt <= :effectiveDate1) and (d.expiresAt is null or d.expiresAt > :effectiveDate2)");
			q.addParameter("effectiveDate1", effectiveDate);
			q.addParameter("effectiveDate2", effectiveDate);
		}

		// Groups the versions of each document by name, then orders them by effective date.
		q.addOrder("d.documentName", true);
		q.addOrder("d.effectiveAt", false);

		return QueryBuilderJpa.runQuery(q.createQuery(getEntityManager()));
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<DocumentInfo> findAllProductFiles(String productCd, String docType)
	{
		// Same query as findCurrentProductFiles but without the date window, so expired and not
		// yet effective files are included.
		QueryBuilderJpa q = new QueryBuilderJpa(QUERY_PRODUCT_FILES);

		if (productCd != null)
		{
			q.addCondition("d.productCd = :productCd");
			q.addParameter("productCd", productCd);
		}
		if (docType != null)
		{
			q.addCondition("d.docType = :docType");
			q.addParameter("docType", docType);
		}

		q.addOrder("d.documentName", true);
		q.addOrder("d.effectiveAt", false);

		return QueryBuilderJpa.runQuery(q.createQuery(getEntityManager()));
	}

	protected EntityManager getEntityManager()
	{
		return entityManager;
	}

	@PersistenceContext
	public void setEntityManager(EntityManager entityManager)
	{
		this.entityManager = entityManager;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public DocumentInfo getDocumentInfo(String fileRepositoryId)
	{
		// A null or empty id returns null without querying.
		if (StringUtils.isEmpty(fileRepositoryId))
		{
			return null;
		}

		QueryBuilderJpa q = new QueryBuilderJpa(QUERY_PRODUCT_FILES);

		q.addCondition("d.fileRepositoryId = :fileRepositoryId");
		q.addParameter("fileRepositoryId", fileRepositoryId);

		@SuppressWarnings("unchecked")
		List<DocumentInfo> queryResult = QueryBuilderJpa.runQuery(q.createQuery(getEntityManager()));
		// Zero or several matches both give null, so a duplicated repository id looks the same as
		// a missing one.
		if (queryResult != null && queryResult.size() == 1)
		{
			return queryResult.get(0);
		}
		return null;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public DocumentInfo getDocumentInfoById(Long id)
	{

		// A null id returns null without querying.
		if (id == null)
		{
			return null;
		}

		QueryBuilderJpa q = new QueryBuilderJpa(QUERY_PRODUCT_FILES);

		q.addCondition("d.id = :id");
		q.addParameter("id", id);

		@SuppressWarnings("unchecked")
		List<DocumentInfo> queryResult = QueryBuilderJpa.runQuery(q.createQuery(getEntityManager()));
		// As with the repository id lookup, only a single match is returned.
		if (queryResult != null && queryResult.size() == 1)
		{
			return queryResult.get(0);
		}
		return null;
	}

	@Override
	@Transactional
	public void setExpirationDate(long id, Date expiresAt)
	{
		// The affected row count is discarded, so an unknown id passes without notice. A null
		// expiresAt clears the expiration, which findCurrentProductFiles treats as never expiring.
		Query query = getEntityManager().createQuery(UPDATE_EXPIRATION_DATE).setParameter("expiresAt", expiresAt)
				.setParameter("id", id);

		query.executeUpdate();

	}
}
