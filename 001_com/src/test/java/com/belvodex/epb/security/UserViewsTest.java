/*
 * Checks user views. UserHelper turns profiles into UserRef values and compares users by id or
 * login name. UserDTO builds views of a UserProfile or a NonIpbUser. UserProfile derives its
 * status, locale, time zone, full login and agency codes from its fields. Every test starts from
 * the profile fixture, so the expected values below come from it.
 */
package com.belvodex.epb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.security.dto.UserDTO;
import com.belvodex.epb.security.dto.UserHelper;
import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.UserAgencyLocation;
import com.belvodex.epb.security.model.UserStatus;
import com.belvodex.ipb.base.datatypes.UserRef;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.belvodex.ipb.base.util.I18n;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * User views: user references, comparisons and views of profiles.
 */
public class UserViewsTest {

    /**
     * Fixture values: domain "corporate", name "jdoe", login "john.login" and id 7. The full login
     * and full name in the tests below are built from these.
     */
    private static UserProfile profile() {
        UserProfile profile = new UserProfile("corporate", "jdoe", "john.login");
        profile.setId(7L);
        profile.setFirstName("John");
        profile.setLastName("Doe");
        profile.setLocationCd("NYC");
        profile.setAgencyNumber("AG1");
        profile.setAvailableForWorkInd(true);
        return profile;
    }

    @Test
    public void refersToUsersAndComparesThem() {
        UserProfile profile = profile();
        // asRef copies the id, login name, location, agency and availability of the profile.
        UserRef ref = UserHelper.asRef(profile);
        assertEquals(Long.valueOf(7), ref.getUserId());
        assertEquals("jdoe", ref.getLoginName());
        assertEquals("NYC", ref.getLocationCd());
        assertEquals("AG1", ref.getAgencyNumber());
        assertTrue(ref.isAvailableForWorkInd());
        // A null profile still gives a UserRef, with its id and login name null.
        UserRef none = UserHelper.asRef((UserProfile) null);
        assertNull(none.getUserId());
        assertNull(none.getLoginName());

        // A user matches by equal id or equal login name. A null id never matches.
        assertTrue(UserHelper.isSameUser(profile, 7L));
        assertFalse(UserHelper.isSameUser(profile, (Long) null));
        assertTrue(UserHelper.isSameUser(profile, "jdoe"));
        assertTrue(UserHelper.isSameUser(profile, new UserRef(null, null, "jdoe")));
        // The id 7 is enough to match even though the login name "other" differs.
        assertTrue(UserHelper.isSameUser(profile, new UserRef(7L, null, "other")));
        // A reference with neither id nor login name matches nothing, not even another reference
        // whose login name is null.
        assertFalse(UserHelper.isSameUser(profile, new UserRef(null, null, null)));
        assertFalse(UserHelper.isSameUser(new UserRef(null, null, "a"), new UserRef(null, null, null)));
        // The two function singletons chain: profile to reference, then reference to login name.
        assertEquals("jdoe", UserHelper.UserRefToLoginNameFunction.getInstance().apply(
                UserHelper.UserToUserRefFunction.getInstance().apply(profile)));
    }

    @Test
    public void buildsUserViewsFromProfilesAndNonIpbUsers() {
        UserProfile profile = profile();
        profile.setLocaleLanguage("de");
        profile.setLocaleCountry("AT");
        UserDTO dto = new UserDTO(profile);
        // The selected language joins language and country with "*".
        assertEquals("de*AT", dto.getSelectedLanguage());
        assertEquals("John Doe", dto.getDisplayValue());
        // The full login puts domain and login around a backslash; the full name does the same
        // with the name "jdoe".
        assertEquals("corporate\\john.login", dto.getFullLoginName());
        assertEquals("corporate\\jdoe", dto.getFullName());
        assertTrue(UserHelper.isSameUser(dto, UserHelper.asRef(dto)));

        // A NonIpbUser view carries its domain, while its login stays null.
        NonIpbUser nonIpbUser = new NonIpbUser();
        nonIpbUser.setDomain("agency");
        nonIpbUser.setLastName("Roe");
        UserDTO outside = new UserDTO(nonIpbUser);
        assertEquals("null Roe", outside.getDisplayValue());
        assertEquals("agency", outside.getDomain());
        assertNull(outside.getLogin());
    }

    @Test
    public void derivesStatusLocaleAndTimeZoneOfAProfile() {
        UserProfile profile = profile();
        // Each of the three statuses reads back as it was set.
        for (UserStatus status : new UserStatus[]{UserStatus.Available, UserStatus.Unavailable, UserStatus.Disabled}) {
            profile.setStatus(status);
            assertEquals(status, profile.getStatus());
        }
        // A disabled profile that is still available for work yields no status at all.
        profile.setEnabled(false);
        profile.setAvailableForWorkInd(true);
        assertNull(profile.getStatus());

        profile.setLocaleLanguage("de");
        // A language without a country falls back to the default locale. Only both together give
        // de_AT.
        assertEquals("a language alone gives the default", I18n.getDefaultLocale(), profile.getLocale());
        profile.setLocaleCountry("AT");
        assertEquals(new Locale("de", "AT"), profile.getLocale());

        // A null time zone id falls back to the JVM default. Setting a TimeZone stores its id
        // string.
        profile.setLocaleTimeZone(null);
        assertEquals(TimeZone.getDefault(), profile.getUserTimeZone());
        profile.setUserTimeZone(TimeZone.getTimeZone("Europe/Vienna"));
        assertEquals("Europe/Vienna", profile.getLocaleTimeZone());
        assertEquals("corporate\\john.login", profile.getFullLogin());

        UserAgencyLocation first = new UserAgencyLocation();
        first.setAgencyCode("A1");
        UserAgencyLocation second = new UserAgencyLocation();
        second.setAgencyCode("A2");
        // Agency codes come back in the order the locations were added, A2 before A1, not sorted.
        profile.getUserAgencyLocations().addAll(Arrays.asList(second, first));
        assertEquals(Arrays.asList("A2", "A1"), profile.getProfileAgencyLocations());
    }
}
