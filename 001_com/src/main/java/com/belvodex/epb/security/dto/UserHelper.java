/*
 * Turns the various user representations into UserRef values and tests whether two of them stand
 * for the same user. Each asRef overload maps a null input to a UserRef built from three nulls,
 * and the User overload hands UserProfile instances to the richer UserProfile overload. The
 * isSameUser overloads return false when either side is null; the ones that take a UserRef accept
 * a match on user id or, failing that, on login name. Two nested singletons wrap asRef and the
 * login-name getter as Guava Functions.
 */
package com.belvodex.epb.security.dto;

import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.UserRef;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.google.common.base.Function;

@CanInvoke
public class UserHelper {
    /**
     * Private so the class, which holds only static helpers, cannot be instantiated from outside.
     */
    private UserHelper() {
    }

    /**
     * Checks the runtime type first so that a UserProfile keeps its location, availability and
     * agency fields. Any other User yields a ref built from its id, domain, getName, first name
     * and last name, with null as the sixth value.
     */
    public static UserRef asRef(User user) {
        if (user == null) {
            return new UserRef(null, null, null);
        }
        if (user instanceof UserProfile) {
            return asRef((UserProfile) user);
        }
        return new UserRef(user.getId(), user.getDomain(), user.getName(), user.getFirstName(), user.getLastName(), null);
    }

    public static UserRef asRef(UserProfile user) {
        if (user == null) {
            return new UserRef(null, null, null);
        }
        return new UserRef(user.getId(), user.getDomain(), user.getLoginName(), user.getFirstName(), user.getLastName(), user.getLocationCd(),
                user.isAvailableForWorkInd(), user.getAgencyNumber(), user.getAgencyName());
    }

    /**
     * Takes the login from getLoginName, which reads the DTO's name field rather than its
     * userLogin.
     */
    public static UserRef asRef(UserDTO user) {
        if (user == null) {
            return new UserRef(null, null, null);
        }
        return new UserRef(user.getId(), user.getDomain(), user.getLoginName(), user.getFirstName(), user.getLastName(), user.getLocationCd(),
                user.isAvailableForWorkInd());
    }

    /**
     * Passes null where the UserDTO overload passes the location code; otherwise it builds the
     * same ref.
     */
    public static UserRef asRef(ProfileDto user) {
        if (user == null) {
            return new UserRef(null, null, null);
        }
        return new UserRef(user.getId(), user.getDomain(), user.getLoginName(), user.getFirstName(), user.getLastName(), null,
                user.isAvailableForWorkInd());
    }

    /**
     * Compares by value with Long.equals, so two separate Long objects holding 42 match. A null
     * user or a null id gives false.
     */
    public static boolean isSameUser(UserProfile user, Long performerId) {
        if (user != null && performerId != null) {
            if (performerId.equals(user.getId())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Uses a case-sensitive String.equals against the profile's login name.
     */
    public static boolean isSameUser(UserProfile user, String loginName) {
        if (user != null && loginName != null) {
            if (loginName.equals(user.getLoginName())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    public static boolean isSameUser(UserDTO user, Long performerId) {
        if (user != null && performerId != null) {
            if (performerId.equals(user.getId())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * The DTO's getLoginName reads its name field, so this compares against name, not userLogin.
     */
    public static boolean isSameUser(UserDTO user, String loginName) {
        if (user != null && loginName != null) {
            if (loginName.equals(user.getLoginName())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    public static boolean isSameUser(UserRef user, Long performerId) {
        if (user != null && performerId != null) {
            if (performerId.equals(user.getUserId())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    public static boolean isSameUser(UserRef user, String loginName) {
        if (user != null && loginName != null) {
            if (loginName.equals(user.getLoginName())) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Tries the id first and the login name second, and either match is enough. For example, ids 5
     * and 7 with the same login name still return true. A null id or login name in userRef skips
     * that test, so a ref with both null never matches.
     */
    public static boolean isSameUser(UserProfile user, UserRef userRef) {
        if (user != null && userRef != null) {
        	if (userRef.getUserId() != null && userRef.getUserId().equals(user.getId())) {
                return true;
            }
            if (userRef.getLoginName() != null && userRef.getLoginName().equals(user.getLoginName())) {
                return true;
            }
            return false;
        }
        return false;
    }
        
    public static boolean isSameUser(UserDTO user, UserRef userRef) {
        if (user != null && userRef != null) {
        	if (userRef.getUserId() != null && userRef.getUserId().equals(user.getId())) {
                return true;
            }
            if (userRef.getLoginName() != null && userRef.getLoginName().equals(user.getLoginName())) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Only userRef's fields are null-checked; if userRef has an id and user's id is null, equals
     * simply returns false.
     */
    public static boolean isSameUser(UserRef user, UserRef userRef) {
        if (user != null && userRef != null) {
        	if (userRef.getUserId() != null && userRef.getUserId().equals(user.getUserId())) {
                return true;
            }
            if (userRef.getLoginName() != null && userRef.getLoginName().equals(user.getLoginName())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stateless adapter that lets asRef(User) be passed wherever a Guava Function is expected.
     */
    @CanInvoke
    public static class UserToUserRefFunction implements Function<User, UserRef> {
        private UserToUserRefFunction() {
        }

        /**
         * The holder class is initialized, and the instance created, only on the first getInstance
         * call. JVM class initialization makes this thread-safe without locking.
         */
        @Internal
        private static class UserToUserRefFunctionHolder {
            private static final UserToUserRefFunction INSTANCE = new UserToUserRefFunction();
        }

        @Override
        public UserRef apply(User user) {
            return UserHelper.asRef(user);
        }

        public static UserToUserRefFunction getInstance() {
            return UserToUserRefFunctionHolder.INSTANCE;
        }
    }

    @CanInvoke
    public static class UserRefToLoginNameFunction implements Function<UserRef, String> {
        private UserRefToLoginNameFunction() {
        }

        @Internal
        private static class UserRefToLoginNameFunctionHolder {
            private static final UserRefToLoginNameFunction INSTANCE = new UserRefToLoginNameFunction();
        }

        /**
         * Expects a non-null UserRef; a null element makes this throw NullPointerException.
         */
        @Override
        public String apply(UserRef user) {
            return user.getLoginName();
        }

        public static UserRefToLoginNameFunction getInstance() {
            return UserRefToLoginNameFunctionHolder.INSTANCE;
        }
    }
}
