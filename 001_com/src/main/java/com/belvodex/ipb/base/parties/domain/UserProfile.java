/*
 * Persistent user profile that extends the base User entity with a login record, locale and time
 * zone settings, contact and address data, agency links and authority levels. Several fields are
 * transient and hold only per-session or screen state; the rest are mapped columns or cascaded
 * child collections. The status is not stored as its own field: setStatus and getStatus convert
 * between a UserStatus value and the pair made of the enabled flag and availableForWorkInd. The
 * Mergeable identity is derived from the user name.
 */
package com.belvodex.ipb.base.parties.domain;

import com.belvodex.epb.security.model.AssignedAuthorityLevel;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.model.UserAgencyLocation;
import com.belvodex.epb.security.model.UserLogin;
import com.belvodex.epb.security.model.UserStatus;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Lookup;
import com.belvodex.ipb.base.datatypes.Phone;
import com.belvodex.ipb.base.diff.Mergeable;
import com.belvodex.ipb.base.lookups.LocationNameLookup;
import com.belvodex.ipb.base.lookups.LocationTypeLookup;
import com.belvodex.ipb.base.util.I18n;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.faces.model.SelectItem;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.ParamDef;

/**
 * The declared filter narrows rows by agencyNumber to BOB_HIERARCHY codes whose own code or parent
 * code is in producerCds. For example, producerCds {"P1"} keeps the profiles for agency P1 and for
 * every agency whose parent is P1.
 */
@Entity
@DiscriminatorValue("USERPROFILE")
@FilterDef(name = "bobFilter", parameters =
        {@ParamDef(name = "producerCds", type = "string")
        }, defaultCondition = "agencyNumber in (select a.code from BOB_HIERARCHY a where (a.parentCode in (:producerCds) or a.code in (:producerCds)))"
)
@CanInvoke
@CanExtend
public class UserProfile extends User implements Mergeable {
    private static final long serialVersionUID = 7217657901072125285L;
    // Column names shared by the mappings below: the login join column, and the join column plus
    // foreign key name for the authority level rows.
    private static final String LOGIN_ID_JOIN = "loginID";
    private static final String AUTHORITY_LEVEL_JOIN = "userId";
    private static final String FK_AUTHORITY_LEVEL = "FK_S_AuthorityLevel_User_id";

    // The login row is cascaded, eagerly loaded and deleted when it is detached from the profile.
    // Its join column is non-null, so a profile built with the no-argument or two-argument
    // constructor needs setLogin before it is persisted.
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = LOGIN_ID_JOIN, nullable = false)
    private UserLogin login;

    public UserProfile() {
    }

    public UserProfile(String domain, String name) {
        super(domain, name);
    }

    // Builds a new UserLogin from the plain login string; the other constructor takes an existing
    // UserLogin as is.
    public UserProfile(String domain, String name, String login) {
        super(domain, name);
        this.login = new UserLogin(login);
    }

    public UserProfile(String domain, String name, UserLogin login) {
        super(domain, name);
        this.login = login;
    }

    // This deprecated alias reads the inherited user name, not the name held in the login record,
    // and setLoginName writes that same field.
    @Transient
    @Deprecated
    public String getLoginName() {
        return getName();
    }

    @Deprecated
    public void setLoginName(String loginName) {
        setName(loginName);
    }

    private String localeLanguage;
    // Starts as the ID of the JVM default time zone at construction, so a new profile is never
    // without a zone unless one is cleared explicitly.
    private String localeTimeZone = TimeZone.getDefault().getID();
    private String localeCountry;
    private String locationCd;
    private String extension;

    // These three single-area levels are kept only for the deprecated accessors; the
    // authorityLevels collection below replaces them.
    @Deprecated
    private String billingAuthorityLevel;
    @Deprecated
    private String claimsAuthorityLevel;
    @Deprecated
    private String underwritingAuthorityLevel;

    // Authority level rows are joined through userId, loaded eagerly and removed when dropped from
    // the set. The LinkedHashSet keeps insertion order for new profiles.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = AUTHORITY_LEVEL_JOIN)
    @ForeignKey(name = FK_AUTHORITY_LEVEL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Set<AssignedAuthorityLevel> authorityLevels = new LinkedHashSet<>();

    private boolean availableForWorkInd;

    private boolean commissionable;
    private boolean sellsInsuranceProducts;

    private String locationTypeCd;
    private String locationNameCd;

    // Transient fields such as this one are never written to the table and only live as long as
    // the loaded object.
    @Transient
    private boolean loggedInd;

    // A Boolean wrapper, set to FALSE by default, so a fresh profile reports false rather than
    // null.
    @Transient
    private Boolean isAgent = Boolean.FALSE;

    @Transient
    private List<String> availableBrokerAgencyCodes;

    @Transient
    private String selectedLanguage;

    @Transient
    private List<SelectItem> languageList;

    private String cityOfBirth;
    private Date dateOfBirth;

    private String type;

    // The phone and fax fields embed the same Phone type, so each one overrides phoneNumber to its
    // own column ("phone" and "fax") to keep the two mappings apart.
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "phoneNumber", column =
    @Column(name = "phone"))})
    private Phone phone = new Phone();

    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "phoneNumber", column =
    @Column(name = "fax"))})
    private Phone fax = new Phone();

    private String emailAddress;

    private String agencyNumber;

    @Transient
    private String agencyName;

    // Agency locations keep their list position in the seqIdx column and join through
    // userProfile_id. They are eagerly loaded and deleted when removed from the list.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @IndexColumn(name = "seqIdx")
    @JoinColumn(name = "userProfile_id")
    @ForeignKey(name = "FK_USER_LOCATION")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private List<UserAgencyLocation> userAgencyLocations = new ArrayList<>();
    // A nullable Boolean, so a missing value is distinct from an explicit false.
    private Boolean restrictAccess;

    @Transient
    private String parentAgencyNumber;

    private String addressLine1;
    private String addressLine2;
    private String zip;
    private String city;
    private String state;

    private String producerNumber;

    private String signatureURI;

    /**
     * User producer number.
     *
     * @param number producer number
     */
    public void setProducerNumber(String number) {
        this.producerNumber = number;
    }


    /**
     * User producer number.
     *
     * @return {@link #producerNumber}
     */
    public String getProducerNumber() {
        return producerNumber;
    }

    public boolean isLoggedInd() {
        return loggedInd;
    }

    public void setLoggedInd(boolean loggedInd) {
        this.loggedInd = loggedInd;
    }

    /**
     * {@link #locationCd location code}
     *
     */
    public void setLocationCd(String locationCd) {
        this.locationCd = locationCd;
    }

    @Lookup("Location")
    public String getLocationCd() {
        return locationCd;
    }

    /**
     * {@link #availableForWorkInd is user available for work}
     *
     */

    public boolean isAvailableForWorkInd() {
        return availableForWorkInd;
    }

    public void setAvailableForWorkInd(boolean availableForWorkInd) {
        this.availableForWorkInd = availableForWorkInd;
    }

    /**
     * {@link #extension user phone extension }
     *
     */

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * User city of birth.
     *
     * @return {@link #cityOfBirth}
     */
    public String getCityOfBirth() {
        return cityOfBirth;
    }

    public void setCityOfBirth(String cityOfBirth) {
        this.cityOfBirth = cityOfBirth;
    }

    /**
     * {@link #dateOfBirth User date of birth}
     *
     */

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * {@link #emailAddress user email address}
     *
     */

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * {@link #fax user fax phone number}
     *
     */

    public Phone getFax() {
        return fax;
    }

    public void setFax(Phone fax) {

        this.fax = fax;
    }

    /**
     * {@link #phone user phone number}
     *
     */
    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    /**
     * User type.
     *
     * @return {@link #type}
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Setting user status.
     *
     * @param status {@link UserStatus status}
     */
    @SuppressWarnings("deprecation")
    public void setStatus(UserStatus status) {
        // A null status leaves both flags unchanged, and so does any status other than the three
        // handled here.
        if (status != null) {
            if (status.equals(UserStatus.Available)) {
                setEnabled(Boolean.TRUE);
                setAvailableForWorkInd(Boolean.TRUE);
            } else if (status.equals(UserStatus.Unavailable)) {
                setEnabled(Boolean.TRUE);
                setAvailableForWorkInd(Boolean.FALSE);
            } else if (status.equals(UserStatus.Disabled)) {
                setEnabled(Boolean.FALSE);
                setAvailableForWorkInd(Boolean.FALSE);
            }
        }
    }

    /**
     * User status presentation in enum.
     *
     * @return {@link UserStatus status} if codes match or null otherwise
     */
    @SuppressWarnings("deprecation")
    public UserStatus getStatus() {
        // Status is read back from the two flags: Available is enabled and available for work,
        // Unavailable is enabled and not available, Disabled is neither. The one leftover pair,
        // disabled but available, returns null; for example, setEnabled(false) alone on an
        // Available user gives null.
        if (isEnabled() && availableForWorkInd) {
            return UserStatus.Available;
        }
        if (isEnabled() && !availableForWorkInd) {
            return UserStatus.Unavailable;
        }
        if (!isEnabled() && !availableForWorkInd) {
            return UserStatus.Disabled;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String toString() {
        // The login part relies on the string form of the UserLogin object, which may be null for
        // profiles built without one.
        return getClass().getName() + "[ID= " + getId() + ", username=" + getName() + ", login=" + getLogin() + ", domain=" + getDomain() + "]";
    }

    public Boolean getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(Boolean isAgent) {
        this.isAgent = isAgent;
    }

    @Deprecated
    public List<String> getAvailableBrokerAgencyCodes() {
        return availableBrokerAgencyCodes;
    }

    public void setAvailableBrokerAgencyCodes(List<String> availableBrokerAgencyCodes) {
        this.availableBrokerAgencyCodes = availableBrokerAgencyCodes;
    }

    /**
     * Gets Billing authority level.
     *
     * @deprecated use {@link UserProfile#getAuthorityLevels()}
     */
    @Deprecated
    @Lookup(value = "Billing.Rules.AuthorityLevel", provider = "authorityLevelLookupProvider")
    public String getBillingAuthorityLevel() {
        return billingAuthorityLevel;
    }

    /**
     * Sets Billing authority level.
     *
     * @deprecated use {@link UserProfile#setAuthorityLevels(Set)}
     */
    @Deprecated
    public void setBillingAuthorityLevel(String billingAuthorityLevel) {
        this.billingAuthorityLevel = billingAuthorityLevel;
    }

    /**
     * Gets claims authority level.
     *
     * @deprecated use {@link UserProfile#getAuthorityLevels()}
     */
    @Deprecated
    @Lookup(value = "ClaimsAuthorityLevel", provider = "claimsAuthorityLevelLookupProvider")
    public String getClaimsAuthorityLevel() {
        return claimsAuthorityLevel;
    }

    /**
     * Sets claims authority level.
     *
     * @deprecated use {@link UserProfile#setAuthorityLevels(Set)}
     */
    @Deprecated
    public void setClaimsAuthorityLevel(String claimsAuthorityLevel) {
        this.claimsAuthorityLevel = claimsAuthorityLevel;
    }

    /**
     * Gets Underwriting Authority Level.
     *
     * @deprecated use {@link UserProfile#getAuthorityLevels()}
     */
    @Deprecated
    @Lookup(value = "UnderwritingAuthorityLevel", provider = "underwritingAuthLevelLookupProvider")
    public String getUnderwritingAuthorityLevel() {
        return underwritingAuthorityLevel;
    }

    /**
     * Sets Underwriting Authority Level.
     *
     * @deprecated use {@link UserProfile#setAuthorityLevels(Set)}
     */
    @Deprecated
    public void setUnderwritingAuthorityLevel(String underwritingAuthorityLevel) {
        this.underwritingAuthorityLevel = underwritingAuthorityLevel;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public void setAgencyNumber(String agencyNumber) {
        this.agencyNumber = agencyNumber;
    }

    public List<UserAgencyLocation> getUserAgencyLocations() {
        return userAgencyLocations;
    }

    public void setUserAgencyLocations(List<UserAgencyLocation> userAgencyLocations) {
        this.userAgencyLocations = userAgencyLocations;
    }

    /**
     * Gets if agency restriction is applied.
     *
     * @return Agency restriction flag state
     */
    public Boolean getRestrictAccess() {
        return restrictAccess;
    }

    public void setRestrictAccess(Boolean restrictAccess) {
        this.restrictAccess = restrictAccess;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public Locale getLocale() {
        // A Locale is built only when both language and country are non-empty. For example,
        // language "en" with an empty country falls back to the I18n default locale.
        if (StringUtils.isNotEmpty(localeLanguage) && StringUtils.isNotEmpty(localeCountry)) {
            return new Locale(localeLanguage, localeCountry);
        } else {
            return I18n.getDefaultLocale();
        }
    }

    /**
     * User Location type.
     *
     * @return {@link #locationTypeCd}
     */
    @Lookup(value = "LocationType", definition = LocationTypeLookup.class)
    public String getLocationTypeCd() {
        return locationTypeCd;
    }

    public void setLocationTypeCd(String locationTypeCd) {
        this.locationTypeCd = locationTypeCd;
    }

    /**
     * User Location name.
     *
     * @return {@link #locationNameCd}
     */
    @Lookup(value = "LocationName", definition = LocationNameLookup.class)
    public String getLocationNameCd() {
        return locationNameCd;
    }

    public void setLocationNameCd(String locationNameCd) {
        this.locationNameCd = locationNameCd;
    }

    public boolean isCommissionable() {
        return commissionable;
    }

    public void setCommissionable(boolean commissionable) {
        this.commissionable = commissionable;
    }

    public boolean isSellsInsuranceProducts() {
        return sellsInsuranceProducts;
    }

    public void setSellsInsuranceProducts(boolean sellsInsuranceProducts) {
        this.sellsInsuranceProducts = sellsInsuranceProducts;
    }

    /**
     * Signature URI is path to file with signature for associated user.
     *
     * @return path to signature file
     */
    public String getSignatureURI() {
        return signatureURI;
    }

    public void setSignatureURI(String signatureURI) {
        this.signatureURI = signatureURI;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public List<SelectItem> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<SelectItem> languageList) {
        this.languageList = languageList;
    }

    public String getParentAgencyNumber() {
        return parentAgencyNumber;
    }

    public void setParentAgencyNumber(String parentAgencyNumber) {
        this.parentAgencyNumber = parentAgencyNumber;
    }

    public String uniqueMergeId() {
        // The merge id is the decimal form of the name's hashCode; for example, the name "a" gives
        // "97".
        return Integer.toString(getName().hashCode());
    }

    /**
     * Authority levels assigned to the user.
     *
     * @return authority levels
     */
    public Set<AssignedAuthorityLevel> getAuthorityLevels() {
        return authorityLevels;
    }

    public void setAuthorityLevels(Set<AssignedAuthorityLevel> authorityLevels) {
        this.authorityLevels = authorityLevels;
    }

    @Transient
    public List<String> getProfileAgencyLocations() {
        // Each agency location becomes its agency code, in the order of the location list, so the
        // result is empty when the user has no locations.
        List<String> result = new ArrayList<>();
        for (UserAgencyLocation agencyLocation : getUserAgencyLocations()) {
            result.add(agencyLocation.getAgencyCode());
        }
        return result;
    }

    public String getLocaleTimeZone() {
        return localeTimeZone;
    }

    public void setLocaleTimeZone(String localeTimeZone) {
        this.localeTimeZone = localeTimeZone;
    }

    @Transient
    public TimeZone getUserTimeZone() {
        // A null zone ID falls back to the JVM default. Any stored ID is passed to
        // TimeZone.getTimeZone, which returns GMT for IDs it does not recognise.
        if (localeTimeZone == null) {
            return TimeZone.getDefault();
        } else {
            return TimeZone.getTimeZone(localeTimeZone);
        }
    }

    public void setUserTimeZone(TimeZone timeZone) {
        // Only the zone ID string is stored. Passing null stores the current JVM default ID,
        // mirroring the field initializer.
        if (timeZone == null) {
            this.localeTimeZone = TimeZone.getDefault().getID();
        } else {
            this.localeTimeZone = timeZone.getID();
        }
    }

    @Transient
    public String getFullLogin() {
        // Joins the login record's name with the domain through User.addDomain, so the login must
        // be set first.
        return User.addDomain(getLogin().getLoginName(), getDomain());
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }


    public UserLogin getLogin() {
        return login;
    }

    public void setLogin(UserLogin login) {
        this.login = login;
    }
}
