/*
 * Loads seed Properties into the security services in two phases. All privileges, and every
 * role.<name> key listing its privileges, are deployed in one call under the owner "example". Then
 * each user.<login> key is split into fields: password, first name, last name, optional
 * lang_COUNTRY locale and a comma list of authority names. Each user's profile and credentials are
 * saved and the named authorities granted. Authorities are deployed first because user grants look
 * them up by name.
 */
package com.belvodex.example;

import com.belvodex.epb.security.model.Authority;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.Privilege;
import com.belvodex.epb.security.model.Role;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.UserManagementService;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Puts the privileges, roles, users, passwords and grants of a seed file in place through the
 * services; see seed.properties for the format.
 */
public class ExampleSeeder {

    /**
     * Owner recorded on every deployed authority. Replace is off, so this owner's earlier
     * authorities are left alone.
     */
    private static final String OWNER = "example";

    private final UserManagementService userManagementService;
    private final AccessManagementService accessManagementService;

    public ExampleSeeder(UserManagementService userManagementService, AccessManagementService accessManagementService) {
        this.userManagementService = userManagementService;
        this.accessManagementService = accessManagementService;
    }

    public void seed(Properties seed) {
        List<Authority> authorities = new ArrayList<>();
        // StringUtils.split drops empty tokens, and a missing key gives an empty list.
        for (String name : StringUtils.split(seed.getProperty("privileges", ""), ',')) {
            authorities.add(privilege(name));
        }
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith("role.")) {
                Role role = new Role();
                role.setName(key.substring("role.".length()));
                // Role members are new Privilege objects that carry only a name.
                for (String name : StringUtils.split(seed.getProperty(key), ',')) {
                    role.getPrivileges().add(privilege(name));
                }
                authorities.add(role);
            }
        }
        accessManagementService.deployAuthorities(authorities, OWNER, false);

        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                // splitPreserveAllTokens keeps empty fields so positions stay fixed.
                // "pw;Ann;Lee;;ADMIN" has an empty locale at index 3. A value with fewer than five
                // fields throws ArrayIndexOutOfBoundsException below.
                seedUser(key.substring("user.".length()), StringUtils.splitPreserveAllTokens(seed.getProperty(key), ';'));
            }
        }
    }

    private void seedUser(String login, String[] fields) {
        // The login serves as both the name and the login in the "corporate" domain.
        UserProfile profile = new UserProfile("corporate", login, login);
        profile.setFirstName(fields[1]);
        profile.setLastName(fields[2]);
        if (StringUtils.isNotEmpty(fields[3])) {
            // "de_AT" gives language de and country AT. A bare "de" gives country "", because
            // substringAfter returns "" when there is no "_".
            profile.setLocaleLanguage(StringUtils.substringBefore(fields[3], "_"));
            profile.setLocaleCountry(StringUtils.substringAfter(fields[3], "_"));
        }
        profile.setEnabled(true);
        userManagementService.savePrincipal(profile);
        // The credentials are saved only after the principal exists.
        userManagementService.saveUserCredentials(userManagementService.createNewUserPassword(login, fields[0]));
        Principal principal = profile;
        for (String name : StringUtils.split(fields[4], ',')) {
            // grantAuthority returns the updated principal, and each following grant uses that
            // result.
            principal = accessManagementService.grantAuthority(principal, accessManagementService.findAuthorityByName(name));
        }
    }

    private static Privilege privilege(String name) {
        Privilege privilege = new Privilege();
        privilege.setName(name);
        return privilege;
    }
}
