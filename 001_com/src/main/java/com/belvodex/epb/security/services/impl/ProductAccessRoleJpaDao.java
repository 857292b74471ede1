/*
 * Reads and writes ProductAccessRole entities through the JPA entity manager inherited from
 * GenericJPADAO, and keeps track of which principals each role is assigned to. Queries are held as
 * constant strings: most are JPQL over entities, while the two PAR_PRINCIPALS lookups are native
 * SQL. Lookups by principal run in two steps: a native query collects distinct role ids, then a
 * JPQL query loads the roles or their projections for those ids. Assignment changes load each
 * role, add or remove a ProductAccessRolePrincipal in its principals collection, save the role
 * through saveOrUpdate and flush once at the end.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.dto.ProductAccessRoleSearchCriteria;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.ProductAccessRole;
import com.belvodex.epb.security.model.ProductAccessRolePrincipal;
import com.belvodex.epb.security.services.ProductAccessRoleDao;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.dao.GenericJPADAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Transactional
@CanExtend
public class ProductAccessRoleJpaDao extends GenericJPADAO<ProductAccessRole, Long> implements ProductAccessRoleDao {
	Logger log = LoggerFactory.getLogger(ProductAccessRoleJpaDao.class);
	private static final String FIND_ALL_PAR = "SELECT par FROM ProductAccessRole par ";
	/**
	 * Builds ProductAccessRoleInfo objects through their constructor instead of loading entities;
	 * the bound filter must already be lowercased and wrapped in wildcards.
	 */
	private static final String PAR_FIND_LIKE = "SELECT new " + ProductAccessRoleInfo.class.getName()
			+ "(p.id, p.code, p.name, p.term.effective, p.term.expiration, p.description, p.active) "
			+ "FROM ProductAccessRole p WHERE LOWER(p.name) LIKE :nameFilter ORDER BY LOWER(p.name)";
	private static final String PAR_FIND_BY_NAME = "SELECT par FROM ProductAccessRole par WHERE par.name = :name ";
	private static final String PAR_FIND_BY_NAME_CODE = "SELECT par FROM ProductAccessRole par WHERE par.name = :name AND par.code = :code ";
	private static final String ORDER_BY_NAME = "ORDER BY UPPER(par.name) ";
	private static final String PAR_CODE_SEARCH = "SELECT COUNT(par.id) FROM ProductAccessRole par WHERE lower(par.code) = :code ";
	private static final String PAR_INFO_SELECTION = "new " + ProductAccessRoleInfo.class.getName()
			+ "(p.id, p.code, p.name, p.term.effective, p.term.expiration, p.description, p.active) ";
	/**
	 * Both for-user queries take a collection of role ids, bound from a Set so that each id
	 * appears only once.
	 */
	private static final String FIND_PAR_INFO_FOR_USER = "SELECT " + PAR_INFO_SELECTION
			+ "FROM ProductAccessRole p WHERE p.id IN (:parIdList) ";
	private static final String FIND_PAR_DTO_FOR_USER = "SELECT new com.belvodex.epb.security.services.impl.ProductAccessRoleDTO(p.active, p.term) FROM ProductAccessRole p "
			+ "inner join p.permissions perm inner join perm.authority auth inner join p.products prod WHERE p.id IN (:parIdList) and auth.name = :authority and prod.productCd = :prodCd";
	private static final String FIND_PAR_FOR_USER = "SELECT par FROM ProductAccessRole par WHERE par.id IN (:parIdList) ";
	private static final String FIND_PAR_ID_FOR_PRINCIPAL = "SELECT DISTINCT PAR_ID from PAR_PRINCIPALS WHERE PAR_PRINCIPALS.PRINCIPAL_ID = :principalId ";
	/**
	 * Matches rows where the principal is the user itself, or is a group whose S_USER_GROUP row
	 * links it to this user, which is why the same id is compared against both columns; DISTINCT
	 * collapses a role reached both ways.
	 */
	private static final String FIND_PAR_ID_FOR_USER = "SELECT DISTINCT PAR_ID from PAR_PRINCIPALS " + "LEFT OUTER JOIN " +
			"S_USER_GROUP ON PAR_PRINCIPALS.PRINCIPAL_ID = S_USER_GROUP.group_id WHERE PRINCIPAL_ID = :principalId OR user_id = :principalId ";

	public ProductAccessRoleJpaDao() {
		super(ProductAccessRole.class);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRoleInfo> findLike(String nameFilter) {
		Query query = getEntityManager().createQuery(PAR_FIND_LIKE);
		// Example: nameFilter "Gold" becomes "%gold%", a case-insensitive substring match; a null
		// nameFilter throws NullPointerException here.
		query.setParameter("nameFilter", "%" + nameFilter.toLowerCase() + "%");
		return query.getResultList();
	}

	@Deprecated
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRole> findByName(String name) {
		Query query = getEntityManager().createQuery(PAR_FIND_BY_NAME + ORDER_BY_NAME);
		query.setParameter("name", name);
		return query.getResultList();
	}

	@Deprecated
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRole> findByNameAndCode(String name, String code) {
		// When name and code are both empty, every role comes back unordered; otherwise both
		// values are bound as given and compared with equality.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(code)) {
			return getEntityManager().createQuery(FIND_ALL_PAR).getResultList();
		} else {
			Query query = getEntityManager().createQuery(PAR_FIND_BY_NAME_CODE + ORDER_BY_NAME);
			query.setParameter("name", name);
			query.setParameter("code", code);
			return query.getResultList();
		}
	}

	@Override
	public void saveOrUpdate(ProductAccessRole productAccessRole) {
		// A null id marks a role that has not been persisted yet.
		if (productAccessRole.getId() == null) {
			save(productAccessRole);
		} else {
			update(productAccessRole);
		}
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRoleInfo> findProductAccessRoles(ProductAccessRoleSearchCriteria searchCriteria) {
		Map<String, Object> params = new HashMap<>();
		StringBuilder searchQuery = buildSearchQueryParams(searchCriteria, params);
		// WHERE 1=1 lets each optional filter from buildSearchQueryParams start with AND; with no
		// filters the query returns every role.
		StringBuilder sb = new StringBuilder().append("SELECT ").append(PAR_INFO_SELECTION).append("FROM ProductAccessRole p ")
				.append("WHERE 1=1 ").append(searchQuery);
		Query query = getEntityManager().createQuery(sb.toString());
		for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
			query.setParameter(paramEntry.getKey(), paramEntry.getValue());
		}
		return query.getResultList();
	}

	/**
	 * Appends one LIKE clause per non-empty criterion and puts its value into params under the
	 * same name; example: code " Ab " adds LOWER(p.code) LIKE :code bound to "%ab%".
	 */
	private StringBuilder buildSearchQueryParams(ProductAccessRoleSearchCriteria searchCriteria, Map<String, Object> params) {
		StringBuilder searchQuery = new StringBuilder();
		if (!StringUtils.isEmpty(searchCriteria.getCode())) {
			searchQuery.append(" AND LOWER(p.code) LIKE :code ");
			params.put("code", "%" + searchCriteria.getCode().trim().toLowerCase() + "%");
		}
		if (!StringUtils.isEmpty(searchCriteria.getName())) {
			searchQuery.append(" AND LOWER(p.name) LIKE :name ");
			params.put("name", "%" + searchCriteria.getName().trim().toLowerCase() + "%");
		}
		return searchQuery;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRole> findByPrincipal(Long principalId, boolean isGroup) {
		// A group is searched only by its direct assignments, while a user also gets the roles
		// assigned to its groups.
		return findByPrincipal(principalId, false, !isGroup);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ProductAccessRoleInfo> findInfoByPrincipal(Long principalId) {
		return findByPrincipal(principalId, true, true);
	}

	// fullSearch also matches roles assigned to the groups the user belongs to
	@SuppressWarnings("unchecked")
	protected <T> List<T> findByPrincipal(Long principalId, boolean DTO, boolean fullSearch) {
		Query query;
		if (principalId != null) {
			query = getEntityManager().createNativeQuery(fullSearch ? FIND_PAR_ID_FOR_USER : FIND_PAR_ID_FOR_PRINCIPAL);
			query.setParameter("principalId", principalId);
			List<Object> parIdObjectList = query.getResultList();
			// Returning early on an empty id list keeps the IN clause from getting an empty
			// collection; a null principalId or no assigned roles gives an empty modifiable list.
			if (!CollectionUtils.isEmpty(parIdObjectList)) {
				Set<Long> parIdSet = new HashSet<>();
				for (Object parIdObject : parIdObjectList) {
					// The native query returns the id column as whatever Number type the driver
					// picks, so each value is converted to Long before binding.
					parIdSet.add(((Number) parIdObject).longValue());
				}
				// When DTO is true, the query returns ProductAccessRoleInfo projections instead of
				// managed entities.
				query = getEntityManager().createQuery(DTO ? FIND_PAR_INFO_FOR_USER : FIND_PAR_FOR_USER);
				query.setParameter("parIdList", parIdSet);
				return query.getResultList();
			}
		}
		return new ArrayList<>();
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public boolean isCodeUnique(String code, Long id) {
		// A null or empty code is reported as not unique.
		if (!StringUtils.isEmpty(code)) {
			StringBuilder queryStr = new StringBuilder();
			queryStr.append(PAR_CODE_SEARCH);
			// When an existing role is updated, its own id is excluded, so keeping its current
			// code still counts as unique.
			if (id != null) {
				queryStr.append(" AND par.id != :id ");
			}
			Query query = getEntityManager().createQuery(queryStr.toString());
			if (id != null) {
				query.setParameter("id", id);
			}
			query.setParameter("code", code.trim().toLowerCase());
			// COUNT always yields one row. Example: code "Gold" for id 5 while role 7 holds "gold"
			// gives a count of 1, so the result is false.
			Long count = (Long) query.getResultList().get(0);
			return count <= 0;
		}
		return false;
	}

	@Override
	public boolean deleteProductAccessRoleById(Long par_id) {
		ProductAccessRole par = findById(par_id);
		// Returns false without deleting anything when no role has that id.
		if (par != null) {
			delete(par);
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProductAccessRoleDTO> findByPrincipalDTO(Long principalId, boolean isGroup, String authority, String prodCd) {
		Query query;
		if (principalId != null) {
			// Uses the same two-step id lookup as findByPrincipal; a user search also covers the
			// user's groups.
			Boolean fullSearch = !isGroup;
			query = getEntityManager().createNativeQuery(fullSearch ? FIND_PAR_ID_FOR_USER : FIND_PAR_ID_FOR_PRINCIPAL);
			query.setParameter("principalId", principalId);
			List<Object> parIdObjectList = query.getResultList();
			if (!CollectionUtils.isEmpty(parIdObjectList)) {
				Set<Long> parIdSet = new HashSet<>();
				for (Object parIdObject : parIdObjectList) {
					parIdSet.add(((Number) parIdObject).longValue());
				}
				// The inner joins keep only roles that have a permission with the given authority
				// name and that include the given product code.
				query = getEntityManager().createQuery(FIND_PAR_DTO_FOR_USER);
				query.setParameter("parIdList", parIdSet);
				query.setParameter("authority", authority);
				query.setParameter("prodCd", prodCd);
				return query.getResultList();
			}
		}
		// This empty list is immutable, unlike the one findByPrincipal returns.
		return Collections.emptyList();
	}

	@Override
	public void addProductAccessRolesToPrincipal(List<ProductAccessRoleInfo> productAccessRoles, Principal principal) {
		// Each listed role is loaded by id, given a new assignment for the principal and saved;
		// one flush after the loop writes all of them.
		for (ProductAccessRoleInfo par : productAccessRoles) {
			ProductAccessRole productAccessRole = findById(par.getId());
			ProductAccessRolePrincipal parPrincipal = new ProductAccessRolePrincipal();
			parPrincipal.setPrincipal(principal);
			productAccessRole.getPrincipals().add(parPrincipal);
			saveOrUpdate(productAccessRole);
		}
		flush();
	}

	@Override
	public void updateProductAccessRolesForPrincipal(Principal principal, List<ProductAccessRoleInfo> oldPAR, List<ProductAccessRoleInfo> newPAR) {
		// Nothing changes when the principal or either list is null.
		if (oldPAR != null && newPAR != null && principal != null) {
			// roles present in both lists stay untouched; the rest are removed or added
			List<ProductAccessRoleInfo> common = new ArrayList<>(oldPAR);
			common.retainAll(newPAR);
			// Both input lists are changed in place, so afterwards they hold only the removed and
			// the added roles; matching depends on ProductAccessRoleInfo equals.
			oldPAR.removeAll(common);
			newPAR.removeAll(common);
			for (ProductAccessRoleInfo par : oldPAR) {
				updatePrincipalAssociation(principal, par.getId(), true);
			}
			for (ProductAccessRoleInfo par : newPAR) {
				updatePrincipalAssociation(principal, par.getId(), false);
			}
			flush();
		}
	}

	private void updatePrincipalAssociation(Principal principal, Long par_id, boolean remove) {
		ProductAccessRole productAccessRole = findById(par_id);
		// This new ProductAccessRolePrincipal is not the instance held in the collection, so
		// removal finds an existing entry only through its equals.
		ProductAccessRolePrincipal parPrincipal = new ProductAccessRolePrincipal();
		parPrincipal.setPrincipal(principal);
		if (remove) {
			productAccessRole.getPrincipals().remove(parPrincipal);
		} else {
			productAccessRole.getPrincipals().add(parPrincipal);
		}
		saveOrUpdate(productAccessRole);
	}

	@Override
	public void removeGroup(Group group) {
		// Passing true limits the search to roles assigned to the group directly.
		List<ProductAccessRole> productAccessRoles = findByPrincipal(group.getId(), true);
		for (ProductAccessRole productAccessRole : productAccessRoles) {
			ProductAccessRolePrincipal parPrincipal = new ProductAccessRolePrincipal();
			parPrincipal.setPrincipal(group);
			productAccessRole.getPrincipals().remove(parPrincipal);
			saveOrUpdate(productAccessRole);
		}
		flush();
	}

}
