/*
 * Manages security authorities (privileges and roles) through a JPA EntityManager: lookups, prefix
 * searches, granting and revoking them on principals, and a deploy routine that syncs a supplied
 * batch into the database. Deployment handles privileges before roles so that roles can link to
 * the stored privilege rows by name, records each deployed authority in a name-keyed map, and,
 * when replace is set, deletes leftovers whose owner matches. Deleting an authority first revokes
 * it from every principal holding it, and deleting a privilege also detaches it from all roles.
 * Deploy, save, update and delete methods evict the whole SecurityCache. User lookup by authority
 * runs a four-branch native SQL union mapped into UserRef beans.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.model.Authority;
import com.belvodex.epb.security.model.Permission;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.dataload.dao.PageableQueryProvider;
import com.belvodex.ipb.base.datatypes.UserRef;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.transaction.annotation.Transactional;

@Internal
public class AccessManagementServiceImpl
        implements AccessManagementService
{
    /**
     * Owner stamped on authorities deployed through the two-argument deployAuthorities;
     * replace-mode deletion touches only authorities carrying the same owner.
     */
    public static final String AUTHORITY_OWNER = "USER";

    /**
     * Column fragments appended after a table alias by listUserRefAttributes; the aliases userId,
     * domain and loginName must match the scalar names in transformQuery and the UserRef
     * properties that aliasToBean fills.
     */
    private static final String USER_ID_SELECTION = ".id as userId, ";
    private static final String DOMAIN_SELECTION = ".domain as domain, ";
    private static final String LOGIN_NAME_SELECTION = ".name as loginName";
    private static final String USER_ID_ATTRIBUTE = "userId";
    private static final String DOMAIN_ATTRIBUTE = "domain";
    private static final String LOGIN_NAME_ATTRIBUTE = "loginName";

    /**
     * Named parameters bound into the native union query and into SELECT_USERS_BY_ID.
     */
    private static final String AUTHORITIES_PARAMETER = "auth";
    private static final String USER_IDS_PARAMETER = "userIds";
    private static final String SYSTEM_USER_IND_PARAMETER = "systemUserInd";

    /**
     * Loads full User entities for the ids collected from the native union query.
     */
    private static final String SELECT_USERS_BY_ID = "SELECT u FROM User u WHERE u.id in (:userIds)";

    private static final Logger log = LoggerFactory.getLogger(AccessManagementServiceImpl.class);
    private EntityManager entityManager;
    /**
     * Used only by getPageablePrivilegeList.
     */
    private PageableQueryProvider pagableDao;

    public PageableQueryProvider getPagableDao() {
		return pagableDao;
	}

	public void setPagableDao(PageableQueryProvider pagableDao) {
		this.pagableDao = pagableDao;
	}

	@PersistenceContext
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
	@Transactional(readOnly = true)
    public List<Authority> findAllAuthorities() {
        Query query = entityManager.createQuery("select a from Authority a");
        return query.getResultList();
    }

    @Override
	@Transactional(readOnly = true)
    public List<Privilege> findAllPrivileges() {
        Query query = entityManager.createQuery("select a from Privilege a");
        return query.getResultList();
    }

    @Override
	@Transactional(readOnly = true)
    public List<Role> findAllRoles() {
        Query query = entityManager.createQuery("select a from Role a");
        return query.getResultList();
    }

    @Override
	@Transactional(readOnly = true)
    public Authority findAuthorityByName(String authorityName) {
        Query query = entityManager.createQuery("select a from Authority a where a.name=:name");
        query.setParameter("name", authorityName);
        try {
            return (Authority) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
	@Transactional(readOnly = true)
    public Authority findAuthorityById(Long authorityId) {
        Query query = entityManager.createQuery("select a from Authority a where a.id=:authorityId");
        query.setParameter("authorityId", authorityId);
        try {
            return (Authority) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public Privilege findPrivilegeByName(String privilegeName) {
        Query query = entityManager.createQuery("select p from Privilege p where p.name=:name");
        query.setParameter("name", privilegeName);
        try {
            return (Privilege) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public Role findRoleByName(String roleName) {
        Authority auth = findAuthorityByName(roleName);
        if (auth instanceof Role) {
			return (Role) auth;
		}

        return null;
    }

    @Override
	@Transactional(readOnly = true)
    public List<Privilege> findPrivilegesLike(String nameFilter) {
    	Query query;
    	query = entityManager.createQuery(
    			"select p from Privilege p where p.name like :nameFilter order by UPPER(p.name)");
    	query.setParameter("nameFilter", nameFilter + "%");
    	return query.getResultList();
    }

    @Override
	@Transactional(readOnly = true)
    public List<Role> findRolesLike(String nameFilter) {
    	Query query;
    	query = entityManager.createQuery(
    			"select r from Role r where r.name like :nameFilter order by UPPER(r.name)");
    	query.setParameter("nameFilter", nameFilter + "%");
    	return query.getResultList();
    }

    @Override
	@Transactional(readOnly = true)
    public List<Role> findRolesLike(Role role) {
    	List<Role> roles = findLike(role, new String[] {"name", "domain"});
    	Collections.sort(roles, Role.COMPARATOR_BY_NAME_ASC);
		return roles;
    }

    // Builds a query matching the non-blank given properties of the sample (strings by case-insensitive prefix)
    private <T> List<T> findLike(T sample, String[] propNames) {
    	// The entity name comes from the sample's runtime simple class name, so the sample must be
    	// an instance of the mapped entity class itself.
    	StringBuilder qs = new StringBuilder().append("select o")
    			.append(" from ").append(sample.getClass().getSimpleName())
    			.append(" o ");

    	Map<String, Object> map = new HashMap<>();

    	PropertyDescriptor[] properties;
    	try {
			properties = Introspector.getBeanInfo(sample.getClass()).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new RuntimeException(e);
		}

    	// Counts the conditions appended so far, so the first one gets "where" and each later one
    	// "and".
    	int i=0;
		List checkNames = Arrays.asList(propNames);
    	for (PropertyDescriptor descriptor : properties) {
    		String name = descriptor.getName();
    		// Properties outside propNames, and those without a getter, add no condition.
    		if (checkNames.contains(name)) {
	    		Method getter = descriptor.getReadMethod();
				if (getter != null) {
	        		Object value;
					try {
						value = getter.invoke(sample);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					}
					boolean processValue = true;
					boolean isString = value instanceof String;
					// Null values and blank strings add no condition, so a sample with nothing set
					// selects every row.
					if (value == null) {
			    		processValue = false;
					} else if (isString && StringUtils.isBlank((String) value)) {
			    		processValue = false;
					}
					if (processValue) {
						qs.append(i == 0 ? " where " : " and ");
						if (isString) {
							// Example: name "Adm" is bound as "Adm%" against lower(name) like
							// lower(:name), so it matches "admin"; each parameter is named after
							// its property.
							map.put(name, value + "%");
							qs.append("lower(").append(name).append(")")
							  .append(" like lower(:").append(name).append(")");
	    				} else {
							map.put(name, value);
							qs.append(name)
							  .append(" = :").append(name);
	    				}
	    				i++;
					}
    			}
    		}
    	}
    	Query query = entityManager.createQuery(qs.toString());
    	for (Map.Entry<String, Object> entry : map.entrySet()) {
    		query.setParameter(entry.getKey(), entry.getValue());
    	}
    	return query.getResultList();
	}

    @Override
	@Transactional
    public Principal grantAuthority(Principal principal, Authority authority) {
        // Merges first so the new permission is added to the managed copy; callers must use the
        // returned principal. No check is made for an existing permission on the same authority,
        // so repeated calls add another Permission.
        Principal result = entityManager.merge(principal);
        Permission perm = new Permission();
        perm.setAuthority(authority);
        result.getConfiguredPermissions().add(perm);
        return result;
    }

    @Override
	@Transactional
    public Principal revokeAuthority(Principal principal, Authority authority) {
        // Matches are collected first and removed afterwards, because removing while iterating the
        // same collection would throw ConcurrentModificationException.
        List<Permission> permissions = new ArrayList<>();
        for (Permission perm : principal.getConfiguredPermissions()) {
            if (authority.equals(perm.getAuthority())) {
                permissions.add(perm);
            }
        }
        principal.getConfiguredPermissions().removeAll(permissions);
        return entityManager.merge(principal);
    }

    @Override
	@Deprecated
	@Transactional(readOnly = true)
    public List<User> findUsersWithAuthority(String authorityName) {
        return findUsersWithAuthorities(Collections.singletonList(authorityName));
    }

	@Override
	@Transactional(readOnly = true)
	public List<UserRef> findUserReferencesWithAuthorities(Collection<String> requiredAuthorities) {
		// The four union branches find users holding the authority directly, through a role
		// granted to them that contains the privilege, through a role granted to a group they
		// belong to, and through a privilege inside such a group role. The union drops duplicate
		// rows, and each branch keeps only principals whose dtype contains USER.
		String allPermissionsQuery = "select " + listUserRefAttributes("p1")
		        + " from S_PRINCIPAL p1 inner join S_PERMISSIONS pm on p1.id = pm.principal_id "
		        + "inner join S_AUTHORITY a1 on a1.id = pm.auth_id "
		        + "where a1.name is not null and p1.dtype like '%USER%' and a1.name in (:" + AUTHORITIES_PARAMETER + ") and p1.systemUserInd = :" + SYSTEM_USER_IND_PARAMETER
		        + " union "
		        + "select " + listUserRefAttributes("p2")
		        + " from S_PRINCIPAL p2 inner join S_PERMISSIONS pm on pm.principal_id = p2.id "
		        + "inner join S_AUTHORITY r on r.id = pm.auth_id AND r.DTYPE='ROLE' "
		        + "inner join S_ROLE_PRIVILEGES pr on pr.role_id = r.id "
		        + "inner join S_AUTHORITY a2 on a2.id = pr.priv_id and a2.DTYPE = 'PRIV' "
		        + "where a2.name is not null and p2.dtype like '%USER%' and a2.name in (:" + AUTHORITIES_PARAMETER + ") and p2.systemUserInd = :" + SYSTEM_USER_IND_PARAMETER
		        + " union "
		        + "select " + listUserRefAttributes("p3")
		        + " from S_PRINCIPAL p3 left join S_USER_GROUP ug on ug.user_id = p3.id "
		        + "left join S_PRINCIPAL gr on ug.group_id = gr.id and gr.DTYPE = 'GROUP' "
		        + "inner join S_PERMISSIONS pm on pm.principal_id = gr.id "
		        + "inner join S_AUTHORITY a3 on a3.id = pm.auth_id AND a3.DTYPE='ROLE' "
		        + "where a3.name is not null and p3.dtype like '%USER%' and a3.name in (:" + AUTHORITIES_PARAMETER + ") and p3.systemUserInd = :" + SYSTEM_USER_IND_PARAMETER
		        + " union "
		        + "select " + listUserRefAttributes("p4")
		        + " from S_PRINCIPAL p4 left join S_USER_GROUP ug on ug.user_id = p4.id "
		        + "left join S_PRINCIPAL gr on ug.group_id = gr.id and gr.DTYPE = 'GROUP' "
		        + "inner join S_PERMISSIONS pm on pm.principal_id = gr.id "
		        + "inner join S_AUTHORITY r on r.id = pm.auth_id AND r.DTYPE='ROLE' "
		        + "inner join S_ROLE_PRIVILEGES pr on pr.role_id = r.id "
		        + "inner join S_AUTHORITY a4 on a4.id = pr.priv_id and a4.DTYPE = 'PRIV' "
		        + "where a4.name is not null and p4.dtype like '%USER%' and a4.name in (:" + AUTHORITIES_PARAMETER + ") and p4.systemUserInd = :" + SYSTEM_USER_IND_PARAMETER + " ";

		Query q = entityManager.createNativeQuery(allPermissionsQuery);
		// Must run before getResultList so rows come back as UserRef beans instead of Object
		// arrays.
		transformQuery(q);
		q.setParameter(AUTHORITIES_PARAMETER, requiredAuthorities);
		// Binding false leaves system users out of every branch.
		q.setParameter(SYSTEM_USER_IND_PARAMETER, false);
		return q.getResultList();
	}

	private void transformQuery(Query q) {
		// Declares each alias's scalar type on the underlying Hibernate SQLQuery so aliasToBean
		// can call UserRef's setters with matching types.
		q.unwrap(SQLQuery.class)
		        .addScalar(USER_ID_ATTRIBUTE, Hibernate.LONG)
		        .addScalar(DOMAIN_ATTRIBUTE, Hibernate.STRING)
		        .addScalar(LOGIN_NAME_ATTRIBUTE, Hibernate.STRING)
		        .setResultTransformer(Transformers.aliasToBean(UserRef.class));
	}

	/**
	 * Example: alias "p1" yields "p1.id as userId, p1.domain as domain, p1.name as loginName".
	 */
	private String listUserRefAttributes(String alias) {
		StringBuilder sb = new StringBuilder();
		sb.append(alias)
				.append(USER_ID_SELECTION)
				.append(alias)
				.append(DOMAIN_SELECTION)
				.append(alias)
				.append(LOGIN_NAME_SELECTION);

		return sb.toString();
	}

    @Override
	@Deprecated
    @Transactional(readOnly = true)
    public List<User> findUsersWithAuthorities(Collection<String> requiredAuthorities) {
		// Works in two steps: ids from the native query, then a JPQL load of the full User
		// entities.
		List<UserRef> userReferences = findUserReferencesWithAuthorities(requiredAuthorities);
    	List<Long> userIds = new ArrayList<Long>();
    	for (UserRef userReference : userReferences) {
    		userIds.add(userReference.getUserId());
		}

    	// Skipping the second query avoids binding an empty IN list.
    	if (userIds.isEmpty()) {
			return Collections.emptyList();
		}

    	Query q = entityManager.createQuery(SELECT_USERS_BY_ID);
    	q.setParameter(USER_IDS_PARAMETER, userIds);
    	return q.getResultList();
    }

    @Override
	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
    public void deployAuthorities(Collection<Authority> authorities, boolean replace) {
    	// Uses the default owner AUTHORITY_OWNER.
    	deployAuthorities(authorities, AUTHORITY_OWNER, replace);
    }

    @Override
   	@Transactional
   	@CacheEvict(value = "SecurityCache", allEntries = true)
    public void deployAuthorities(Collection<Authority> authorities, @Nonnull String owner, boolean replace) {
		// Keyed by authority name. Privileges go first so that deployRolePrivileges can find those
		// defined in the same batch through findPrivilegeByName; deletions run only after both
		// passes, so nothing deployed now is removed.
		Map<String, Authority> deployed = new HashMap<>();
		deployPrivileges(authorities, owner, deployed);
		deployRoles(authorities, owner, deployed);
		if (replace) {
			deletePrivileges(deployed, owner);
			deleteRoles(deployed, owner);
		}
    }

	/**
	 * Deletes stored privileges absent from this deployment and carrying the same owner;
	 * privileges of other owners are left alone.
	 */
	private void deletePrivileges(Map<String, Authority> deployed, String owner) {
		List<Privilege> existing = findAllPrivileges();
		for (Privilege privilege : existing) {
			if (!deployed.containsKey(privilege.getName())) {
				if (ownerMatches(privilege.getOwner(), owner)) {
					deletePrivilege(privilege);
				}
			}
		}
    }

	/**
	 * Obsolete roles of this owner are deleted together with their remaining privileges. Example:
	 * obsolete role R holds deployed P1 and undeployed P2; P1 is detached first, so only P2 is
	 * deleted along with R.
	 */
	private void deleteRoles(Map<String, Authority> deployed, String owner) {
		List<Role> existing = findAllRoles();
		for (Role role : existing) {
			if (!deployed.containsKey(role.getName())) {
				if (ownerMatches(role.getOwner(), owner)) {
					// Privileges deployed in this call stay, though the obsolete role held them.
					role.getPrivileges().removeAll(deployed.values());
					deleteRole(role, true);
				}
			}
		}
	}

	/**
	 * Handles only Role entries and ignores privileges.
	 */
	protected void deployRoles(Collection<Authority> authorities, String owner,
			Map<String, Authority> deployed) {
		for (Authority authority : authorities) {
			if (authority instanceof Role) {
				deployRole((Role)authority, owner, deployed);
    		}
		}
	}

	/**
	 * Handles only Privilege entries and ignores roles.
	 */
	protected void deployPrivileges(Collection<Authority> authorities,
			String owner, Map<String, Authority> deployed) {
		for (Authority authority : authorities) {
			if (authority instanceof Privilege) {
				deployPrivilege((Privilege)authority, owner, deployed);
    		}
    	}
	}

	/**
	 * A stored authority with the same name but another owner is skipped: the method returns null
	 * and records nothing in deployed. A stored one that is not equal to the given privilege by
	 * equals is deleted, revoking it from principals, and replaced. A new privilege copies only
	 * the name and takes the given owner.
	 */
	protected Privilege deployPrivilege(Privilege privilege, String owner, Map<String, Authority> deployed) {
        Authority existing = findAuthorityByName(privilege.getName());
        if (existing != null) {
        	if (!ownerMatches(owner, existing.getOwner())) {
				return null;
			}
            if(!existing.equals(privilege)){
                deleteAuthority(existing);
                existing = null;
            }
        }
        Privilege newPrivilege = (Privilege)existing;
       	if (newPrivilege == null) {
       		newPrivilege = new Privilege();
    		newPrivilege.setName(privilege.getName());
    		newPrivilege.setOwner(owner);
    		entityManager.persist(newPrivilege);
    	}
   		deployed.put(newPrivilege.getName(), newPrivilege);
   		return newPrivilege;
	}

	/**
	 * Null-safe: two nulls match, while null against a non-null owner does not.
	 */
	private boolean ownerMatches(String existing, String deployed) {
		return StringUtils.equals(existing, deployed);
	}

	/**
	 * Unlike deployPrivilege, a role skipped because of another owner is still recorded in
	 * deployed. An existing role of the same owner is kept and only its privilege set is synced.
	 */
	private Role deployRole(Role role, String owner, Map<String, Authority> deployed) {
		log.debug("+deployRole(\"{}\", {}, ...)", role.getName(), owner);
        Authority existing = findAuthorityByName(role.getName());
        if (existing != null && !ownerMatches(owner, existing.getOwner())) {
    		log.debug("Owner not mathches, skiping...");
    		log.debug("-deployRole()");
    		deployed.put(existing.getName(), existing);
        	return null;
        }
        Role newRole = (Role)existing;
       	if (newRole == null) {
    		log.debug("No existing role, Adding...");
       		newRole = new Role();
       		newRole.setName(role.getName());
       		newRole.setOwner(owner);
       		entityManager.persist(newRole);
       	} else {
    		log.debug("Role exists, Merging...");
       	}
   		deployed.put(newRole.getName(), newRole);
   		deployRolePrivileges(newRole, role.getPrivileges());
   		// Merge after syncing the privileges so the changed set is written for both new and reused
   		// roles.
   		entityManager.merge(newRole);
   		log.debug("-deployRole()");
		return newRole;
	}

	/**
	 * Makes the role's set match newPrivileges. Example: stored {A,B} and new {B,C}: C is looked
	 * up and added, B is kept, A is removed. Names with no stored privilege are logged and
	 * skipped. Membership relies on Privilege equals and hashCode.
	 */
	protected void deployRolePrivileges(Role newRole, Set<Privilege> newPrivileges) {
		Set<Privilege> existing = newRole.getPrivileges();
		// Copied before any additions, so newly linked privileges are never in the removal list.
		List<Privilege> toRemove = new ArrayList<Privilege>(existing);
		for (Privilege privilege : newPrivileges) {
			if (!existing.contains(privilege)) {
				Privilege newPrivilege = findPrivilegeByName(privilege.getName()); // do not merge privileges just link existing ones
				if (newPrivilege != null) {
					log.debug("Adding Privilege \"{}\"", newPrivilege.getName());
					existing.add(newPrivilege);
				} else {
					log.error("Not Defined Privilege \"{}\"", privilege.getName());
				}
			} else {
				log.debug("Exists Privilege \"{}\"", privilege.getName());
				toRemove.remove(privilege);
			}
		}
		for (Privilege privilege : toRemove) {
			existing.remove(privilege);
			log.debug("Removing Privilege \"{}\"", privilege.getName());
		}
	}

    @Override
	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
    public void deleteAuthority(Authority authority) {
    	// Deleting a role here leaves its privileges in place.
    	if (authority instanceof Role) {
			deleteRole((Role) authority, false);
    	}
    	if (authority instanceof Privilege) {
    		deletePrivilege((Privilege) authority);
    	}
	}

    private void deleteRole(Role role, boolean cascadePrivilege){
    	// Works on the managed copy so the removal and the cleared privilege set apply to it.
    	role = entityManager.merge(role);
    	deletePermissions(role);
    	if (cascadePrivilege) {
			// Iterates a copy because deletePrivilege removes each privilege from every role's
			// set, including this one.
			List<Privilege> privileges = new ArrayList<>(role.getPrivileges());
			for (Privilege privilege : privileges) {
				deletePrivilege(privilege);
			}
    	}
    	// Clears the links before removal so no role-privilege rows point at the deleted role.
    	role.updatePrivileges(Collections.<Privilege>emptySet());
        entityManager.remove(role);
    }

	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
    public void deleteRole(Role role){
    	deleteRole(role, false);
    }

	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
    public void deletePrivilege(Privilege privilege) {
        // Merged first so the role sets, which hold managed instances, can find it and remove it.
        privilege = entityManager.merge(privilege);
        deletePermissions(privilege);
        // Loads every role and detaches the privilege before removing it, so no role keeps a link
        // to it.
        Query query = entityManager.createQuery("select r from Role r");
        List<Role> resultList = query.getResultList();
        for (Role role : resultList) {
            role.getPrivileges().remove(privilege);
        }
        entityManager.remove(privilege);
    }

    protected void deletePermissions(Authority authority) {
        Query query;
        // Finds each principal with a configured permission on the authority and revokes it
        // through revokeAuthority.
        query = entityManager.createQuery("select p from Principal p join p.configuredPermissions perm " +
                "where perm.authority=:authority");
        query.setParameter("authority", authority);
        List<Principal> resultList = query.getResultList();
        for (Principal p : resultList) {
            revokeAuthority(p, authority);
        }
    }

	@Override
	public List<Role> findRolesByPrivilege(Privilege privilege) {
		Query query = entityManager.createQuery("select r from Role r join r.privileges priv where priv=:privilege");
		query.setParameter("privilege", privilege);
		return query.getResultList();
	}

	@Override
	@Transactional
	public void addPrivilege(Role role, Privilege privilege) {
		// Changes the set in place without merging, so the change reaches the database only when
		// role is managed in the current transaction.
		role.getPrivileges().add(privilege);
	}

	@Override
	@Transactional
	public void removePrivilege(Role role, Privilege privilege) {
		role.getPrivileges().remove(privilege);
	}

	@Override
	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
	public void saveAuthority(Authority authority) {
		entityManager.persist(authority);
	}

	@Override
	@Transactional
	@CacheEvict(value = "SecurityCache", allEntries = true)
	public void updateAuthority(Authority authority) {
		// Copies the id of the merged copy back so the caller's instance carries it.
		authority.setId(entityManager.merge(authority).getId());
	}

	@SuppressWarnings("unchecked")
    @Override
	public PageableList<Privilege> getPageablePrivilegeList(String name, String description, int size) {
		Map<String, Object> params = new HashMap<>();
		name = StringUtils.trimToNull(name);
		description = StringUtils.trimToNull(description);
		params.put("name", name==null? "%" : "%" + name + "%");
		params.put("description", description==null? "%" : "%" + description + "%");
	    return pagableDao.fetchPageableData(
	    		"select p from Privilege p " +
	    		"where upper(p.name) like upper(:name) " +
	    		"and (p.description is null or upper(p.description) like upper(:description)) " +
	    		"order by p.name",
	    		params,
	    		size);
	}
}
