/*
 * Stores security principals (users, groups, non-Ipb users) and their login credentials through a
 * JPA EntityManager, and answers lookups and searches over them. Methods that write principals
 * persist or merge inside a transaction and clear the whole "SecurityCache" region, so cached
 * results of findUserByDomainAndName and getUserInfo are not served stale. Lookups share two
 * settings: the caseInsensitiveLogin flag, which switches name, domain and login comparisons to
 * case-folded forms, and defaultDomain, which is added to logins that have no backslash. Search
 * methods build JPQL strings from the non-blank criteria and bind only the parameters they added;
 * paged searches go through the PageableQueryProvider. Profile saves can also push profile data to
 * the ThirdPartySupportService and turn its error text into a ValidationException.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.dto.ProfileDto;
import com.belvodex.epb.security.dto.ProfileSearchCriteria;
import com.belvodex.epb.security.dto.UserDTO;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.Permission;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.SecurityThirdParty;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.model.UserCredentials;
import com.belvodex.epb.security.services.ThirdPartySupportService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.cache.CacheKeyStrategy;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.dataload.dao.PageableQueryProvider;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.datatypes.ResultStatus;
import com.belvodex.ipb.base.datatypes.ValidationException;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Configured through setters, not constructor arguments. pagableDao, thirdPartySupportService and
 * thirdPartyChannelHolder have no defaults, so they must be set before the paged searches and the
 * third-party profile saves run.
 */
@Internal
public class UserManagementServiceImpl implements UserManagementService {
    /**
     * JPQL constructor projection of UserProfile into ProfileDto with eleven columns, in the order
     * the ProfileDto constructor takes them. The trailing "where 1=1" lets callers append every
     * filter as " and ..." without checking whether it is the first condition.
     */
    private static final String SELECT_USER_TO_DTO = "SELECT NEW com.belvodex.epb.security.dto.ProfileDto(" +
            "u.id, " +
            "u.firstName, " +
            "u.lastName, " +
            "u.login.loginName, " +
            "u.name, " +
            "u.ipbUser, " +
            "u.domain, " +
            "u.type, " +
            "u.agencyNumber, " +
            "u.availableForWorkInd, " +
            "u.enabled" +
            ") " +
            "FROM com.belvodex.ipb.base.parties.domain.UserProfile u where 1=1";


    /**
     * Projects one UserProfile, chosen by :id, into the class named by UserDTO.DTO_CLASS. The
     * column order must match that class's constructor, so adding or moving a column here also
     * needs a matching constructor change. getUserInfo runs this query.
     */
    private static final String QUERY_GET_USERDTO_BY_USERID =
            "select new " + UserDTO.DTO_CLASS + "(" +
                    " u.id, u.domain, u.firstName, u.firstNamePhonetic, " +
                    "u.middleName, u.lastName, u.lastNamePhonetic, u.activationDate, " +
                    "u.expirationDate, " +
                    "u.phone, " +
                    "u.extension, " +
                    "u.fax, " +
                    "u.emailAddress, " +
                    "u.signatureURI, " +
                    "u.locationCd, " +
                    "u.locationTypeCd, " +
                    "u.locationNameCd, " +
                    "u.sellsInsuranceProducts, " +
                    "u.commissionable, " +
                    "u.name, " +
                    "u.login.loginName, " +
                    "u.type, " +
                    "u.localeLanguage, " +
                    "u.localeCountry, " +
                    "u.underwritingAuthorityLevel, " +
                    "u.billingAuthorityLevel, " +
                    "u.claimsAuthorityLevel, " +
                    "u.enabled, " +
                    "u.availableForWorkInd, " +
                    "u.jobTitle " +
                    ") " +
                    "from " + UserProfile.class.getCanonicalName() + " u where u.id = :id";

    private EntityManager entityManager;
    /**
     * Added through Principal.addDomain to logins without a backslash in createNewUserPassword and
     * getUserCredentials. The domain test in saveOrUpdateProfileWithThirdParty compares against
     * the literal "corporate", not against this field.
     */
    private String defaultDomain = "corporate";
    /**
     * Runs the paged queries for getPageableGroupList and findPageableUsersByCriteria.
     */
    private PageableQueryProvider pagableDao;
    private ThirdPartySupportService thirdPartySupportService;
    /**
     * Domains whose profile saves are also sent to the third-party service. contains is called on
     * this list whenever a non-null SecurityThirdParty is passed to
     * saveOrUpdateProfileWithThirdParty, so it must be set by then.
     */
    private List<String> thirdPartyChannelHolder;

    /**
     * Page size for findPageableUsersByCriteria only; getPageableGroupList passes a fixed 20
     * instead.
     */
    private int pageSize = 10;

    public PageableQueryProvider getPagableDao() {
        return pagableDao;
    }

    @Override
    public List<Group> getUserGroups(Long id) {
        // Selects the groups collection of the user with the given id. An unknown id gives an
        // empty list, not null.
        Query q = entityManager.createQuery("select u.groups from User u where u.id = :id ");
        q.setParameter("id", id);
        return q.getResultList();
    }

    public void setPagableDao(PageableQueryProvider pagableDao) {
        this.pagableDao = pagableDao;
    }

    /**
     * The container injects the persistence context. Every query and write in this class goes
     * through it.
     */
    @PersistenceContext
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    /**
     * Clears every SecurityCache entry, not just this principal's, so cached user lookups and user
     * info reflect the new principal.
     */
    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public void savePrincipal(Principal principal) {
        entityManager.persist(principal);
    }

    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public Principal updatePrincipal(Principal principal) {
        // merge returns the managed copy. If the argument was detached it stays detached, so a
        // caller that keeps working with the principal should use the returned instance, as
        // saveOrUpdateProfileWithThirdParty does.
        return entityManager.merge(principal);
    }

    @Transactional
    public void saveNonIpbUser(NonIpbUser nonIpbUser) {
        // Unlike the Principal writes, the NonIpbUser writes do not evict SecurityCache.
        entityManager.persist(nonIpbUser);
    }

    @Transactional
    public NonIpbUser updateNonIpbUser(NonIpbUser nonIpbUser) {
        // Returns the managed copy from merge, which saveOrUpdateProfileWithThirdParty then uses
        // for its id and fields.
        return entityManager.merge(nonIpbUser);
    }

    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public void deletePrincipal(Principal principal) {
        // remove is called on the merged copy, so a detached argument can be deleted too.
        principal = entityManager.merge(principal);
        entityManager.remove(principal);
        // Only a User also loses its credentials row. That row is found by the principal's name,
        // and getUserCredentials adds the default domain when the name has no backslash. Groups
        // and other principals have no credentials removed.
        if (principal instanceof User) {
            UserCredentials uc = getUserCredentials(principal.getName());
            if (uc != null) {
                entityManager.remove(uc);
            }
        }
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Group findGroupByDomainAndName(String domain, String name) {
        // The entity name "Group" limits the query to Group rows. The cast cannot fail, and a
        // missing group gives null.
        return (Group) findPrincipalByDomainAndName(domain, name, "Group");
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    @CacheKeyStrategy("userContextBoundCacheKeyGenerator")
    @Cacheable(
            value = "SecurityCache"
    )
    public User findUserByDomainAndName(String domain, String name) {
        // A null domain falls back to a name-only search across all domains. If the same name
        // exists in several domains, singleResultOrNull returns whichever row comes first. The
        // result is cached in SecurityCache under a key from userContextBoundCacheKeyGenerator.
        if (domain == null) {
            return findUserByName(name);
        }

        return (User) findPrincipalByDomainAndName(domain, name, "User");
    }

    @Override
    public UserProfile findUserByLogin(String login) {

        // Compares login.loginName as it is or with both sides lower-cased, depending on
        // caseInsensitiveLogin. Unlike getUserCredentials, no default domain is added to the login
        // here.
        String queryString = new StringBuilder("SELECT p FROM UserProfile p WHERE ")
                .append(isCaseInsensitiveLogin() ? "lower(p.login.loginName)=lower(:login)" : "p.login.loginName=:login")
                .toString();
        Query query = entityManager.createQuery(queryString);
        query.setParameter("login", login);
        return (UserProfile) singleResultOrNull(query.getResultList());
    }

    /**
     * entityName is written into the JPQL as the entity to select from, so it must be a mapped
     * entity name; domain and name are bound as parameters. In case-insensitive mode both sides
     * are upper-cased, so name "JSmith" with domain "Corporate" matches a stored "jsmith" in
     * "corporate".
     */
    private Principal findPrincipalByDomainAndName(String domain, String name, String entityName) {

        //Case insensitive principal search support
        String queryString = "select p from " + entityName +
                (isCaseInsensitiveLogin() ? " p where upper(p.name)=upper(:principalName) and upper(p.domain)=upper(:domain)"
                        : " p where p.name=:principalName and p.domain=:domain");

        Query query = entityManager.createQuery(queryString);
        query.setParameter("domain", domain);
        query.setParameter("principalName", name);
        return (Principal) singleResultOrNull(query.getResultList());
    }

    private User findUserByName(String name) {
        // Same comparison rules as findPrincipalByDomainAndName, but with no domain condition, so
        // any domain can match.
        String queryString = "select p from User" +
                (isCaseInsensitiveLogin() ? " p where upper(p.name)=upper(:principalName)"
                        : " p where p.name=:principalName");
        Query query = entityManager.createQuery(queryString);
        query.setParameter("principalName", name);
        return (User) singleResultOrNull(query.getResultList());
    }

    /**
     * Returns the names of the roles granted to the user directly or through the user's groups;
     * if rolesOnly is false, the privileges of those roles and directly granted authorities are included as well.
     */
    @Override
    public Set<String> findUserEffectiveAuthorities(Long userId, boolean rolesOnly) {
        // With rolesOnly the union has two branches: roles granted directly and roles of the
        // user's groups. Otherwise it has four: all directly granted authorities, privileges of
        // direct roles, group roles, and privileges of group roles. For example, user 7 holds R1
        // (privilege P1) and is in a group holding R2 (privilege P2). rolesOnly gives {R1, R2,
        // DEFAULT_ROLE}; otherwise the result is {R1, P1, R2, P2, DEFAULT_ROLE}.
        String allPermissionsQuery = null;
        if (rolesOnly) {
            allPermissionsQuery = "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "inner join S_PERMISSIONS pm on p.id = pm.principal_id " +
                    "inner join S_AUTHORITY a on a.id = pm.auth_id AND a.DTYPE='ROLE' " +
                    "union " +
                    // roles granted through groups
                    "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "left join S_USER_GROUP ug on ug.user_id = p.id " +
                    "left join S_PRINCIPAL gr on ug.group_id = gr.id and gr.DTYPE = 'GROUP'" +
                    " " + "inner join S_PERMISSIONS pm on pm.principal_id = gr.id " +
                    "inner join S_AUTHORITY a on a.id = pm.auth_id AND a.DTYPE='ROLE'";
        } else {
            allPermissionsQuery = "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "inner join S_PERMISSIONS pm on p.id = pm.principal_id " +
                    "inner join S_AUTHORITY a on a.id = pm.auth_id " +
                    "union " +
                    // all indirect (through role) privileges for users
                    "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "inner join S_PERMISSIONS pm on pm.principal_id = p.id " +
                    "inner join S_AUTHORITY r on r.id = pm.auth_id AND r.DTYPE='ROLE' " +
                    "inner join S_ROLE_PRIVILEGES pr on pr.role_id = r.id " +
                    "inner join S_AUTHORITY a on a.id = pr.priv_id and a.DTYPE = 'PRIV' " +
                    "union " +
                    // roles granted through groups
                    "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "left join S_USER_GROUP ug on ug.user_id = p.id " +
                    "left join S_PRINCIPAL gr on ug.group_id = gr.id and gr.DTYPE = 'GROUP'" +
                    " " + "inner join S_PERMISSIONS pm on pm.principal_id = gr.id " +
                    "inner join S_AUTHORITY a on a.id = pm.auth_id AND a.DTYPE='ROLE' " +
                    "union " +
                    // privileges of roles granted through groups
                    "select a.name as PERMISSION_NAME, p.id from S_PRINCIPAL p " +
                    "left join S_USER_GROUP ug on ug.user_id = p.id " +
                    "left join S_PRINCIPAL gr on ug.group_id = gr.id and gr.DTYPE = 'GROUP'" +
                    " " + "inner join S_PERMISSIONS pm on pm.principal_id = gr.id " +
                    "inner join S_AUTHORITY r on r.id = pm.auth_id AND r.DTYPE='ROLE' " +
                    "inner join S_ROLE_PRIVILEGES pr on pr.role_id = r.id " +
                    "inner join S_AUTHORITY a on a.id = pr.priv_id and a.DTYPE = 'PRIV'";
        }

        // The union is wrapped as the derived table ALL_PERMISSIONS, so the id filter and the
        // null-name filter apply once across all branches. That is why every branch also selects
        // p.id.
        Query q = entityManager.createNativeQuery("select distinct PERMISSION_NAME from ( " + allPermissionsQuery + " ) ALL_PERMISSIONS " +
                "where PERMISSION_NAME is not null and id = :id");

        q.setParameter("id", userId);
        // Copied into a mutable HashSet so the default role can be added. That role is present
        // even when the id matches no principal.
        Set<String> result = new HashSet<String>(q.getResultList());
        // adding a role, which is common for every user.
        result.add(Role.DEFAULT_ROLE);
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Principal findPrincipalById(Long principalId) {
        // Querying Principal is polymorphic, so a user, a group or any other subclass with this id
        // is returned.
        Query query = entityManager.createQuery("select p from Principal p where p.id=:principalId");
        query.setParameter("principalId", principalId);
        return (Principal) singleResultOrNull(query.getResultList());
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public NonIpbUser findNonIpbUserById(Long nonIpbUserId) {
        Query query = entityManager.createQuery("select u from NonIpbUser u where u.id=:nonIpbUserId");
        query.setParameter("nonIpbUserId", nonIpbUserId);
        return (NonIpbUser) singleResultOrNull(query.getResultList());
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<User> findEnabledUsersLike(String name) {
        // Case-insensitive prefix match on the name, limited to enabled users whose DTYPE is not
        // SYSTEM_USER, ordered by upper-cased last name and then first name.
        Query query = entityManager.createQuery("select u from User u where upper(u.name) like upper(:name) and u.enabled = true and DTYPE != 'SYSTEM_USER" +
                "' order by upper(u.lastName), upper(u.firstName)");
        // A null name becomes "%", which matches every enabled user; "sm" becomes "sm%" and
        // matches "Smith".
        query.setParameter("name", name == null ? "%" : name + "%");
        return query.getResultList();
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<User> findUsersLike(User user) {
        // Query by example over the six listed properties only. Other properties set on the sample
        // are ignored.
        return findLike(user, new String[]{"name",
                "alias",
                "firstName",
                "lastName",
                "domain",
                "login"
        });
    }

    /**
     * Builds "select o from <simple class name> o", so the sample's simple class name must match
     * its entity name. Each listed property that has a getter and a non-null, non-blank value adds
     * one condition. Strings become case-insensitive prefix matches and other values become
     * equality. For example, a Group sample with name "adm" and a null domain gives "where
     * lower(name) like lower(:name)" with name bound to "adm%". A sample with no usable values
     * returns every row of that entity.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findLike(final T sample, String[] propNames) {
        StringBuilder qs = new StringBuilder()
                .append("select o from ").append(sample.getClass().getSimpleName())
                .append(" o ");
        final Map<String, Object> map = new HashMap<String, Object>();
        final PropertyDescriptor[] properties;
        try {
            // Bean introspection supplies the properties; an IntrospectionException is rethrown
            // unchecked.
            properties = Introspector.getBeanInfo(sample.getClass()).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new RuntimeException(e);
        }
        // Counts the conditions added so far, so the first one is prefixed with " where " and the
        // rest with " and ".
        int i = 0;

        List checkNames = Arrays.asList(propNames);

        for (PropertyDescriptor descriptor : properties) {
            final String name = descriptor.getName();
            if (!checkNames.contains(name))
                continue;
            final Method getter = descriptor.getReadMethod();
            // Write-only properties have no getter and are skipped.
            if (null == getter) {
                continue;
            }
            final Object value;
            try {
                // Any reflective failure while reading the getter is wrapped in a
                // RuntimeException, so callers see no checked exceptions.
                value = getter.invoke(sample);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            // null values and blank strings are not used as criteria
            boolean processValue = true;
            boolean isString = value instanceof String;
            if (null == value) {
                processValue = false;
            } else if (isString && StringUtils.isBlank((String) value)) {
                processValue = false;
            }
            if (processValue) {
                qs.append(i == 0 ? " where " : " and ");
                if (isString) {
                    // Appending "%" makes the string a prefix match; the map key is the property
                    // name, which is also the placeholder name in the query.
                    map.put(name, value + "%");
                    qs.append("lower(").append(name).append(") like lower(:").append(name).append(')');
                } else {
                    map.put(name, value);
                    qs.append(name).append(" = :").append(name);
                }
                i++;
            }
        }
        // Parameters are bound only after the whole string is built; each map entry matches
        // exactly one placeholder added in the loop.
        Query query = entityManager.createQuery(qs.toString());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query.getResultList();
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Group> findGroupsLike(Group group) {
        List<Group> groups = findLike(group, new String[]{"name", "domain"});
        // findLike adds no order by, so the groups are sorted in memory by name here.
        Collections.sort(groups, Group.COMPARATOR_BY_NAME_ASC);
        return groups;
    }

    @Override
    public PageableList<Object[]> getPageableGroupList() {
        // Each row is an Object[] holding the Group and the size of its users collection, fetched
        // 20 per page with no parameters.
        return pagableDao.fetchPageableData("select g,  g.users.size from Group g", new HashMap<String, Object>(), 20);
    }

    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public void addGroupMembership(User user, Group group) {
        // Membership is tested with contains on the user's groups, so it depends on Group
        // equality. A duplicate add throws instead of being ignored.
        if (user.getGroups().contains(group)) {
            throw new IllegalArgumentException("Already in the group");
        }
        // Only the user's side is changed. The merge in updatePrincipal writes the membership, and
        // the cache is cleared by this method's own eviction.
        user.getGroups().add(group);
        updatePrincipal(user);
    }

    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public void removeGroupMembership(User user, Group group) {
        // Removing a group the user is not in throws IllegalArgumentException.
        if (!user.getGroups().contains(group)) {
            throw new IllegalArgumentException("User is not in the group");
        }
        user.getGroups().remove(group);
        // Both sides are updated in memory, so a group instance still held by the caller no longer
        // lists the user.
        group.getUsers().remove(user);
        updatePrincipal(user);
    }


    @Override
    @Transactional
    public void changeUserPassword(String userLogin, String oldPassword, String newPassword) {
        // getUserCredentials adds the default domain to a login without a backslash, so "jsmith"
        // and its domain-qualified form find the same row.
        UserCredentials uc = getUserCredentials(userLogin);
        if (uc == null) {
            throw new AuthenticationServiceException("Provided username is incorrect");
        }
        // The old password must match before changePassword runs.
        if (!uc.checkPlainPassword(oldPassword))
            throw new AuthenticationServiceException("Provided password is incorrect");
        // No explicit save follows. The credentials came from a query inside this transaction, so
        // they are managed and the change is flushed at commit.
        uc.changePassword(newPassword);
    }

    @Override
    @Transactional
    public UserCredentials createNewUserPassword(String userLogin, String password) {
        // Only null and "" are rejected; a whitespace-only login or password passes.
        if (userLogin == null || "".equals(userLogin))
            throw new AuthenticationServiceException("UserLogin is null or empty");
        if (password == null || "".equals(password)) {
            throw new AuthenticationServiceException("Password is null or empty");
        }
        if (!userLogin.contains("\\")) {
            userLogin = Principal.addDomain(userLogin, defaultDomain);
        }
        // The credentials are built and returned but not persisted. The caller must pass them to
        // saveUserCredentials.
        UserCredentials uc = new UserCredentials();
        uc.setLogin(userLogin);
        uc.changePassword(password);
        return uc;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public UserCredentials getUserCredentials(String userLogin) {

        //Case insensitive principal search support
        String userQuery = "select uc from UserCredentials uc where uc.login=:login";
        // Selecting the query before the login is qualified is fine, because only the bound
        // parameter depends on the login.
        if (isCaseInsensitiveLogin()) {
            userQuery = "select uc from UserCredentials uc where upper(uc.login)=upper(:login)";
        }

        Query query = entityManager.createQuery(userQuery);
        // userLogin must not be null, because contains is called on it. A backslash is taken to
        // mean the login already carries a domain.
        if (!userLogin.contains("\\")) {
            userLogin = Principal.addDomain(userLogin, defaultDomain);
        }

        query.setParameter("login", userLogin);
        return (UserCredentials) singleResultOrNull(query.getResultList());
    }

    @Override
    @Transactional
    public void saveUserCredentials(UserCredentials userCredentials) {
        // For new credentials, such as those from createNewUserPassword; updateUserCredentials
        // merges existing ones and ignores merge's return value.
        entityManager.persist(userCredentials);
    }

    @Override
    @Transactional
    public void updateUserCredentials(UserCredentials userCredentials) {
        entityManager.merge(userCredentials);
    }

    @Override
    public Principal findPrincipalByAgencyAndProducerCodes(String agencyCode, String producerCode) {
        // Links the principal to the agent through userProfile_fk and the agent to its agency,
        // then filters on both codes. If several rows match, singleResultOrNull returns the first,
        // or null if none match.
        Query query = entityManager.createQuery("select principal from Principal principal, ThirdParty agency, ThirdPartyAgent agent " +
                "where principal.id = agent.userProfile_fk and " +
                "agent.code = :producerCode and " +
                "agency.code = :agencyCode and " +
                "agent.id = agency.agents.id");

        query.setParameter("producerCode", producerCode);
        query.setParameter("agencyCode", agencyCode);
        return (Principal) singleResultOrNull(query.getResultList());
    }


    @Override
    @Transactional
    @CacheEvict(value = "SecurityCache", allEntries = true)
    public UserProfile saveOrUpdateProfileWithThirdParty(UserProfile user, SecurityThirdParty securityThirdParty, boolean newProfile) throws ValidationException {
        // The profile is merged and flushed before any third-party call, so the id passed below
        // exists and database errors surface before the external call.
        user = (UserProfile) updatePrincipal(user);
        entityManager.flush();
        // The commissionable flag is read once and passed to both the save and the update call.
        Boolean commissionable = user.isCommissionable();
        // Third-party data is sent only when a SecurityThirdParty is given and the profile's
        // domain is either in thirdPartyChannelHolder or equals "corporate". Otherwise the merged
        // profile is returned unchanged.
        if (securityThirdParty != null && (getThirdPartyChannelHolder().contains(user.getDomain()) || user.getDomain().equals("corporate"))) {
            String error = null;
            if (newProfile) {
                error = thirdPartySupportService.saveThirdParty(securityThirdParty, user.getId(), user.getFirstName(),
                        user.getFirstNamePhonetic(), user.getLastName(), user.getLastNamePhonetic(), user.getMiddleName(), commissionable,
                        user.getActivationDate(), user.getExpirationDate());
            } else {
                error = thirdPartySupportService.updateThirdParty(securityThirdParty, user.getId(), user.getFirstName(),
                        user.getFirstNamePhonetic(), user.getLastName(), user.getLastNamePhonetic(), user.getMiddleName(), commissionable,
                        user.getActivationDate(), user.getExpirationDate());
            }
            // A non-blank error string from the service counts as failure. For a new profile the
            // id on the merged copy is cleared, and the error is wrapped in a ValidationException
            // titled "Update Profile".
            if (StringUtils.isNotBlank(error)) {
                if (newProfile) {
                    user.setId(null);
                }
                throw new ValidationException(ResultStatus.getInstanceWithErrorMessage("Update Profile", error));
            }
        }
        return user;
    }

    @Override
    @Transactional
    public NonIpbUser saveOrUpdateProfileWithThirdParty(NonIpbUser nonIpbUser, SecurityThirdParty securityThirdParty, boolean newProfile) throws ValidationException {
        // Same flow as the UserProfile overload, using the NonIpbUser merge, with no SecurityCache
        // eviction.
        nonIpbUser = updateNonIpbUser(nonIpbUser);
        entityManager.flush();
        if (securityThirdParty != null && (getThirdPartyChannelHolder().contains(nonIpbUser.getDomain()) || nonIpbUser.getDomain().equals("corporate"))) {
            String error = null;
            if (newProfile) {
                error = thirdPartySupportService.saveThirdParty(securityThirdParty, nonIpbUser.getId(), nonIpbUser.getFirstName(),
                        nonIpbUser.getFirstNamePhonetic(), nonIpbUser.getLastName(), nonIpbUser.getLastNamePhonetic(), nonIpbUser.getMiddleName(),
                        nonIpbUser.isCommissionable(), nonIpbUser.getActivationDate(), nonIpbUser.getExpirationDate());
            } else {
                error = thirdPartySupportService.updateThirdParty(securityThirdParty, nonIpbUser.getId(), nonIpbUser.getFirstName(),
                        nonIpbUser.getFirstNamePhonetic(), nonIpbUser.getLastName(), nonIpbUser.getLastNamePhonetic(), nonIpbUser.getMiddleName(),
                        nonIpbUser.isCommissionable(), nonIpbUser.getActivationDate(), nonIpbUser.getExpirationDate());
            }
            if (StringUtils.isNotBlank(error)) {
                if (newProfile) {
                    nonIpbUser.setId(null);
                }
                throw new ValidationException(ResultStatus.getInstanceWithErrorMessage("Update Profile", error));
            }
        }
        return nonIpbUser;
    }

    @Override
    public PageableList<ProfileDto> findPageableUsersByCriteria(ProfileSearchCriteria criteria) {
        StringBuilder queryString;
        // With no role and no type criteria, the plain UserProfile projection is used. Otherwise
        // the query joins configured permissions to Role authorities, so only profiles with at
        // least one role are returned, one row per matching role.
        if (StringUtils.isBlank(criteria.getRoleName()) && StringUtils.isBlank(criteria.getType())) {
            queryString = new StringBuilder(SELECT_USER_TO_DTO);
        } else {
            queryString = new StringBuilder("select new com.belvodex.epb.security.dto.ProfileDto(u.id, u.firstName, u.lastName, u.login.loginName, u.name, u.ipbUser, u.domain, u.type, u.agencyNumber, u.availableForWorkInd, u.enabled) from UserProfile u join u.configuredPermissions perm join perm.authority a where TYPE(a) IN (com.belvodex.epb.security.model.Role)");
        }
        StringBuilder where = new StringBuilder();
        // Each clause below has a matching parameter block further down that tests the same
        // condition; the two must stay in step, or the query will have an unbound or unknown
        // parameter. For example, login "js" adds a lower-cased like clause and binds "js%".
        if (!StringUtils.isBlank(criteria.getUserLogin())) {
            where.append(" and lower(u.login.loginName) like lower(:login) ");
        }
        if (!StringUtils.isBlank(criteria.getUserFirstName())) {
            where.append(" and lower(u.firstName) like lower(:firstName) ");
        }
        if (!StringUtils.isBlank(criteria.getUserLastName())) {
            where.append(" and lower(u.lastName) like lower(:lastName) ");
        }
        if (!StringUtils.isBlank(criteria.getDomain())) {
            where.append(" and u.domain = :domain ");
        }

        if (criteria.isIpbUser() != null) {
            where.append(" and u.ipbUser = :ipbUser");
        }

        if (!StringUtils.isBlank(criteria.getType())) {
            where.append(" and u.type = :type");
        }

        // a.name refers to the authority alias that exists only in the joined base query, which is
        // used whenever roleName is not blank.
        if (!StringUtils.isBlank(criteria.getRoleName())) {
            where.append(" and a.name = :roleName");
        }

        where.append(" and (select p.id from com.belvodex.ipb.base.parties.domain.SystemUser p where u.id = p.id) is null");

        where.append(" order by u.lastName");

        // Every result excludes profiles that are also SystemUser rows, and results are ordered by
        // last name. Unlike findUsersByCriteria, there is no filter on userName.
        queryString.append(where);

        Map<String, Object> parameters = new HashMap<String, Object>();

        if (!StringUtils.isBlank(criteria.getUserLogin())) {
            parameters.put("login", criteria.getUserLogin() + "%");
        }
        if (!StringUtils.isBlank(criteria.getUserFirstName())) {
            parameters.put("firstName", criteria.getUserFirstName() + "%");
        }
        if (!StringUtils.isBlank(criteria.getUserLastName())) {
            parameters.put("lastName", criteria.getUserLastName() + "%");
        }
        if (!StringUtils.isBlank(criteria.getDomain())) {
            parameters.put("domain", criteria.getDomain());
        }
        if (criteria.isIpbUser() != null) {
            parameters.put("ipbUser", criteria.isIpbUser());
        }
        if (!StringUtils.isBlank(criteria.getType())) {
            parameters.put("type", criteria.getType());
        }
        if (!StringUtils.isBlank(criteria.getRoleName())) {
            parameters.put("roleName", criteria.getRoleName());
        }

        // The paged DAO runs the query with the collected parameters, pageSize rows per page.
        return pagableDao.fetchPageableData(queryString.toString(), parameters, pageSize);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<ProfileDto> findUsersByCriteria(ProfileSearchCriteria criteria) {
        StringBuilder queryString;
        // Same query shape and join rules as findPageableUsersByCriteria, but unpaged, with an
        // extra prefix filter on u.name. Parameters are bound straight onto the Query.
        if (StringUtils.isBlank(criteria.getRoleName()) && StringUtils.isBlank(criteria.getType())) {
            queryString = new StringBuilder("select new com.belvodex.epb.security.dto.ProfileDto(u.id, u.firstName, u.lastName, u.login.loginName, u.name, u.ipbUser, u.domain, u.type, u.agencyNumber, u.availableForWorkInd, u.enabled) from UserProfile u where 1=1");
        } else {
            queryString = new StringBuilder("select new com.belvodex.epb.security.dto.ProfileDto(u.id, u.firstName, u.lastName, u.login.loginName, u.name, u.ipbUser, u.domain, u.type, u.agencyNumber, u.availableForWorkInd, u.enabled) from UserProfile u join u.configuredPermissions perm join perm.authority a where TYPE(a) IN (com.belvodex.epb.security.model.Role)");
        }

        //Case insensitive principal search support

        StringBuilder where = new StringBuilder();
        if (StringUtils.isNotBlank(criteria.getUserLogin())) {
            where.append(" and lower(u.login.loginName) like lower(:login) ");
        }
        if (StringUtils.isNotBlank(criteria.getUserName())) {
            where.append(" and lower(u.name) like lower(:name) ");
        }
        if (!StringUtils.isBlank(criteria.getUserFirstName())) {
            where.append(" and lower(u.firstName) like lower(:firstName) ");
        }
        if (!StringUtils.isBlank(criteria.getUserLastName())) {
            where.append(" and lower(u.lastName) like lower(:lastName) ");
        }

        if (!StringUtils.isBlank(criteria.getDomain())) {
            where.append(" and u.domain = :domain ");
        }

        if (criteria.isIpbUser() != null) {
            where.append(" and u.ipbUser = :ipbUser");
        }

        if (!StringUtils.isBlank(criteria.getType())) {
            where.append(" and u.type = :type");
        }

        if (!StringUtils.isBlank(criteria.getRoleName())) {
            where.append(" and a.name = :roleName");
        }

        where.append(" and (select p.id from com.belvodex.ipb.base.parties.domain.SystemUser p where u.id = p.id) is null");
        where.append(" order by u.lastName");

        // The clauses and the setParameter calls below test the same conditions, so a filter added
        // to one must also be added to the other.
        Query query = entityManager.createQuery(queryString.append(where).toString());

        if (!StringUtils.isBlank(criteria.getUserLogin())) {
            query.setParameter("login", criteria.getUserLogin() + "%");
        }
        if (StringUtils.isNotBlank(criteria.getUserName())) {
            query.setParameter("name", criteria.getUserName() + "%");
        }
        if (!StringUtils.isBlank(criteria.getUserFirstName())) {
            query.setParameter("firstName", criteria.getUserFirstName() + "%");
        }
        if (!StringUtils.isBlank(criteria.getUserLastName())) {
            query.setParameter("lastName", criteria.getUserLastName() + "%");
        }
        if (!StringUtils.isBlank(criteria.getDomain())) {
            query.setParameter("domain", criteria.getDomain());
        }
        if (criteria.isIpbUser() != null) {
            query.setParameter("ipbUser", criteria.isIpbUser());
        }
        if (!StringUtils.isBlank(criteria.getType())) {
            query.setParameter("type", criteria.getType());
        }
        if (!StringUtils.isBlank(criteria.getRoleName())) {
            query.setParameter("roleName", criteria.getRoleName());
        }

        return query.getResultList();
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<ProfileDto> findNonIpbUsersByCriteria(ProfileSearchCriteria criteria) {

        // Uses the seven-argument ProfileDto constructor. There is no login, type or role filter
        // and no SystemUser exclusion, and agencyNumber is matched exactly, not as a prefix.
        StringBuilder queryString = new StringBuilder("select new com.belvodex.epb.security.dto.ProfileDto(u.id, u.firstName, u.lastName, " +
                "u.ipbUser, u.domain, u.agencyNumber, u.jobTitle) from com.belvodex.epb.security.model.NonIpbUser u where 1=1 ");

        if (StringUtils.isNotBlank(criteria.getUserFirstName())) {
            queryString.append(" and lower(u.firstName) like lower(:firstName) ");
        }
        if (StringUtils.isNotBlank(criteria.getUserLastName())) {
            queryString.append(" and lower(u.lastName) like lower(:lastName) ");
        }

        if (StringUtils.isNotBlank(criteria.getDomain())) {
            queryString.append(" and u.domain = :domain ");
        }

        if (criteria.isIpbUser() != null) {
            queryString.append(" and u.ipbUser = :ipbUser");
        }

        if (StringUtils.isNotBlank(criteria.getAgencyNumber())) {
            queryString.append(" and u.agencyNumber = :agencyNumber");
        }

        queryString.append(" order by u.lastName");

        // Only parameters whose clause was appended are bound, using the same tests as above.
        Query query = entityManager.createQuery(queryString.toString());

        if (StringUtils.isNotBlank(criteria.getUserFirstName())) {
            query.setParameter("firstName", criteria.getUserFirstName() + "%");
        }
        if (StringUtils.isNotBlank(criteria.getUserLastName())) {
            query.setParameter("lastName", criteria.getUserLastName() + "%");
        }
        if (StringUtils.isNotBlank(criteria.getDomain())) {
            query.setParameter("domain", criteria.getDomain());
        }
        if (criteria.isIpbUser() != null) {
            query.setParameter("ipbUser", criteria.isIpbUser());
        }

        if (StringUtils.isNotBlank(criteria.getAgencyNumber())) {
            query.setParameter("agencyNumber", criteria.getAgencyNumber());
        }

        return query.getResultList();
    }

    @Override
    public boolean isCaseInsensitiveLogin() {
        // Read by every lookup query builder in this class at the time of each call.
        return caseInsensitiveLogin;
    }

    /**
     * Affects only queries built after the change. Results cached in SecurityCache under the
     * previous mode stay until a write evicts the region.
     */
    public void setCaseInsensitiveLogin(boolean caseInsensitiveLogin) {
        this.caseInsensitiveLogin = caseInsensitiveLogin;
    }

    /**
     * Defaults to exact, case-sensitive matching of names, domains and logins.
     */
    private boolean caseInsensitiveLogin = false;


    public ThirdPartySupportService getThirdPartySupportService() {
        return thirdPartySupportService;
    }

    public void setThirdPartySupportService(ThirdPartySupportService thirdPartySupportService) {
        this.thirdPartySupportService = thirdPartySupportService;
    }

    public List<String> getThirdPartyChannelHolder() {
        // Returns the configured list itself, not a copy.
        return thirdPartyChannelHolder;
    }

    public void setThirdPartyChannelHolder(List<String> thirdPartyChannelHolder) {
        this.thirdPartyChannelHolder = thirdPartyChannelHolder;
    }

    /**
     * Changes the page size for later findPageableUsersByCriteria calls only.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    @CacheKeyStrategy("userContextBoundCacheKeyGenerator")
    @Cacheable(
            value = "SecurityCache"
    )
    @Transactional(propagation = Propagation.SUPPORTS)
    public UserDTO getUserInfo(Long userId) {
        // A null id returns null without running a query. Otherwise the DTO is cached in
        // SecurityCache until a principal write clears the region.
        if (userId == null) return null;
        Query q = entityManager.createQuery(QUERY_GET_USERDTO_BY_USERID);

        q.setParameter("id", userId);
        return (UserDTO) singleResultOrNull(q.getResultList());
    }


    /**
     * @return first result or null
     */
    private <T> T singleResultOrNull(List<T> resultList) {
        // Unlike Query.getSingleResult, this never throws for zero or several rows. An empty list
        // gives null; otherwise the first row is returned, which is arbitrary when the query has
        // no order by.
        if (resultList.isEmpty()) {
            return null;
        }
        return resultList.get(0);
    }

    @Override
    public List<Role> getUserRoles(Principal principal) {
        List<Role> roles = new ArrayList<>();
        // Reads the principal's loaded permissions without a query, keeping only authorities that
        // are Roles, in collection order; privileges are skipped.
        for (final Permission permission : principal.getConfiguredPermissions()) {
            if (permission.getAuthority() instanceof Role) {
                roles.add((Role) permission.getAuthority());
            }
        }
        return roles;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean isUserAgencyExpired(final String userName) {
        // Native query joining the principal's agencyNumber to the ThirdParty code and returning
        // that agency's expiration.
        final Query q =
                entityManager.createNativeQuery("SELECT expiration FROM ThirdParty JOIN S_PRINCIPAL ON S_PRINCIPAL.agencyNumber = " +
                        "ThirdParty.code WHERE S_PRINCIPAL.name = :userName");
        q.setParameter("userName", userName);

        Date agencyExpirationDate;
        try {
            agencyExpirationDate = (Date) q.getSingleResult();
        } catch (NoResultException nre) {
            // no agency for this user
            return false;
        }

        // Expired only when the expiration is strictly before DateUtils.getCurrentDate(). An
        // expiration equal to the current date gives compareTo 0, so it is not expired, and a null
        // expiration also counts as not expired.
        if (agencyExpirationDate != null && agencyExpirationDate.compareTo(DateUtils.getCurrentDate()) < 0) {
            return true;
        }
        return false;
    }

    @Override
    public List<ProfileDto> findUsersByLoginOrName(String login, String name, boolean caseSensitiveSearch) {
        StringBuilder queryString = new StringBuilder(SELECT_USER_TO_DTO);
        // Exact match with no wildcard on either name or login. The OR is wrapped in parentheses
        // so it combines correctly with the "where 1=1" base. In case-insensitive mode, name
        // "JSmith" matches a stored "jsmith".
        queryString.append(caseSensitiveSearch ? " and (u.name = :name" : " and (lower(u.name) = lower(:name)");
        queryString.append(caseSensitiveSearch ? " or u.login.loginName = :login)" : " or lower(u.login.loginName) = lower(:login))");

        return entityManager.createQuery(queryString.toString()).setParameter("name", name).setParameter("login", login).getResultList();
    }
}
