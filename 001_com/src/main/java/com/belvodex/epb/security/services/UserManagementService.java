package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProfileDto;
import com.belvodex.epb.security.dto.ProfileSearchCriteria;
import com.belvodex.epb.security.dto.UserDTO;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.model.SecurityThirdParty;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.model.UserCredentials;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.datatypes.ValidationException;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.List;
import java.util.Set;

/**
 * Manage users, groups and memberships
 */
@CanInvoke
public interface UserManagementService {

    boolean isCaseInsensitiveLogin();

    /** Find all groups where user is direct member */
    List<Group> getUserGroups(Long userId);

    /**
     * Groups and users are looked up by domain together with name.
     */
    Group findGroupByDomainAndName(String domain, String name);

    User findUserByDomainAndName(String domain, String name);

    UserProfile findUserByLogin(String fullName);

    /**
     * includeGroupAuthorities selects whether authorities reached through groups are added to the
     * user's direct ones.
     */
    Set<String> findUserEffectiveAuthorities(Long userId, boolean includeGroupAuthorities);

    Principal findPrincipalById(Long principalId);

    NonIpbUser findNonIpbUserById(Long principalId);

    List<User> findUsersLike(User user);

    /** Returns users available for impersonation, in at least one system, in alphabetical order */
    List<User> findEnabledUsersLike(String login);

    List<Group> findGroupsLike(Group group);

    /**
     * Saves a new user or synchronizes existing with a remote directory.
     */
    void savePrincipal(Principal principal);

    /**
     * Creates new user in a remote directory, or update existing one,
     * except credentials, if principal is save-only and assigned to a remote directory.
     */
    Principal updatePrincipal(Principal principal);

    /**
     * Deleting user in a remote directory, if assigned. Or removing user from database, if not assigned.
     */
    void deletePrincipal(Principal principal);

    void addGroupMembership(User user, Group group);

    void removeGroupMembership(User user, Group group);

    /**
     * Creates a new password representation for user, if user is loginable, and stores it
     */
    UserCredentials createNewUserPassword(String username, String plainPassword);

    /**
     * Verify user's old password for user and set up new password
     * @param username - user login
     * @param oldPin - old password
     * @param newPin - new password
     */
    void changeUserPassword(String username, String oldPin, String newPin);

    /**
     * Find all groups with it's components
     * @return list of user group objects where first field - delegate group instance , second field - number of members in group
     */
    PageableList<Object[]> getPageableGroupList();

    /**
     * Credentials are read by username, while save and update take the entity itself.
     */
    UserCredentials getUserCredentials(String username);

    void saveUserCredentials(UserCredentials userCredentials);

    void updateUserCredentials(UserCredentials userCredentials);

    /**
     * Needs both the agency code and the producer code to find a principal.
     */
    Principal findPrincipalByAgencyAndProducerCodes(String agencyCode, String producerCode);

    /**
     * Overloaded for UserProfile and NonIpbUser; both overloads can throw ValidationException.
     */
    UserProfile saveOrUpdateProfileWithThirdParty(UserProfile principal, SecurityThirdParty thirdParty, boolean isUpdated)
            throws ValidationException;

    NonIpbUser saveOrUpdateProfileWithThirdParty(NonIpbUser principal, SecurityThirdParty thirdParty, boolean isUpdated)
            throws ValidationException;

    /**
     * The same criteria type is used in pageable and plain list forms.
     */
    PageableList<ProfileDto> findPageableUsersByCriteria(ProfileSearchCriteria profileSearchCriteria);

    List<ProfileDto> findUsersByCriteria(ProfileSearchCriteria profileSearchCriteria);

    List<ProfileDto> findNonIpbUsersByCriteria(ProfileSearchCriteria profileSearchCriteria);

    UserDTO getUserInfo(Long userId);

    List<Role> getUserRoles(Principal principal);

    /**
     * The principal id is passed as a String here, unlike the Long ids used elsewhere.
     */
    boolean isUserAgencyExpired(String principalID);

    /**
     * startWith is passed alongside name and cd and controls how they are matched.
     */
    List<ProfileDto> findUsersByLoginOrName(String name, String cd, boolean startWith);
}
