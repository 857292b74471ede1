package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.Authority;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.datatypes.UserRef;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Service for authorities, roles and privileges. Lookups by name return one match; the Like
 * variants return lists.
 */
@CanInvoke
public interface AccessManagementService {

    List<Authority> findAllAuthorities();

    List<Role> findAllRoles();

    List<Privilege> findAllPrivileges();

    /**
     * Authorities are found here by id or by name, while the user lookups below take the authority
     * cd instead.
     */
    Authority findAuthorityById(Long id);

    Authority findAuthorityByName(String name);

    Privilege findPrivilegeByName(String privilegeName);

    Role findRoleByName(String roleName);

    /**
     * Two overloads: one takes a role name string, the other a Role value.
     */
    List<Role> findRolesLike(String roleName);

    List<Role> findRolesLike(Role role);

    List<Privilege> findPrivilegesLike(String privilegeName);

    /**
     * Granting and revoking change what findUserReferencesWithAuthorities returns for the affected
     * users.
     */
    Principal grantAuthority(Principal principal, Authority authority);

    /** Unassign specified authority from principal*/
    Principal revokeAuthority(Principal principal, Authority authority);


    /** Returns references to users assigned to given authorities directly or via group membership.
     * @param authorityCds - {@link Authority#cd}
     * @see #revokeAuthority(Principal, Authority)
     * @see #grantAuthority(Principal, Authority)
     * @see #findUsersWithAuthority(String)
     * */
    List<UserRef> findUserReferencesWithAuthorities(Collection<String> authorityCds);

    /** Returns user entities assigned to given authorities directly or via group membership.
     * Note: if it's possible, try to use {@link #findUserReferencesWithAuthorities(Collection)} instead of this method
     *
     * @param authorityCds - {@link Authority#cd}
     * @see #revokeAuthority(Principal, Authority)
     * @see #grantAuthority(Principal, Authority)
     * @see #findUsersWithAuthority(String)
     * */
    @Deprecated
    List<User> findUsersWithAuthorities(Collection<String> authorityCds);

    /** Returns user entities assigned to given authority directly or via group membership.
     * Note: if it's possible, try to use {@link #findUserReferencesWithAuthorities(Collection)} instead of this method
     *
     * @param authorityCd - {@link Authority#cd}
     * @see #revokeAuthority(Principal, Authority)
     * @see #grantAuthority(Principal, Authority)
     * @see #findUserReferencesWithAuthorities(Collection)
     * */
    @Deprecated
    List<User> findUsersWithAuthority(String authorityCd);

    /** Deploy given authorities to database. If authorities or privileges are already exists, update them.
     *
     * All given authorities are treated global and belongs to domain {@link Authority#DOMAIN_IPB}.
     *
     * Authorities are fully replacing existing authorities only in their domain (given domain and IPB), throwing away previous privileges.
     *
     * @param authorities - updated or new authorities received from authorities.xml
     * @param removeOthers - remove authorities that not exists in list authorities
     * */
    void deployAuthorities(Collection<Authority> authorities, boolean removeOthers);

    /** Deploy given authorities to database. If authorities or privileges are already exists, update them.
     *
     * Authorities are fully replacing existing authorities only in a given domain, throwing away previous privileges.
     *
     * @param authorities - updated or new authorities received from authorities.xml
     * @param removeOthers - remove authorities that not exists in list authorities
     * @param domain - domain in which authorities are will be replaced
     * */
    void deployAuthorities(Collection<Authority> authorities, @Nonnull String domain, boolean removeOthers);

    void saveAuthority(Authority authority);

    void updateAuthority(Authority authority);

    void deleteAuthority(Authority authority);

    List<Role> findRolesByPrivilege(Privilege privilege);

    /**
     * Changes the privileges of a single role; findRolesByPrivilege reads the reverse direction.
     */
    void addPrivilege(Role role, Privilege privilege);

    void removePrivilege(Role role, Privilege privilege);

    /**
     * Filters by privilege name and description and returns only the requested page.
     */
    PageableList<Privilege> getPageablePrivilegeList(String privilegeName, String privilegeDescription, int page);

}
