/*
 * Carries one user's profile data between layers as a flat bean of getters and setters. It is
 * filled in one of four ways: left empty, copied from a UserProfile, copied from a NonIpbUser, or
 * built from the thirty values named in DTO_FIELD_LIST, taken in that order. Several getters fill
 * in defaults when read (an empty Phone, enabled TRUE, ipbUser true). The status, display, login
 * and agency-code getters derive their values from the stored fields. Login data lives in two
 * places: name backs getLoginName, while the userLogin object backs getLogin and getFullLoginName.
 */
package com.belvodex.epb.security.dto;

import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.UserLogin;
import com.belvodex.epb.security.model.UserStatus;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Lookup;
import com.belvodex.ipb.base.datatypes.Displayable;
import com.belvodex.ipb.base.datatypes.Phone;
import com.belvodex.ipb.base.lookups.LocationNameLookup;
import com.belvodex.ipb.base.lookups.LocationTypeLookup;
import com.belvodex.ipb.base.parties.domain.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@CanInvoke
@CanExtend
public class UserDTO implements Displayable {
    private Long id;
    private String domain;
    private String firstName;
    private String firstNamePhonetic;
    private String middleName;
    private String lastName;
    private String lastNamePhonetic;
    private Date activationDate;
    private Date expirationDate;
    private Phone phone;
    private String extension;
    private Phone fax;
    private String emailAddress;
    private String signatureURI;
    private String locationCd;
    private String locationTypeCd;
    private String locationNameCd;
    private boolean sellsInsuranceProducts;
    private boolean commissionable;
    /**
     * Left null by the no-argument constructor, and getIpbUser reports null as true. The
     * UserProfile and thirty-value constructors set true; the NonIpbUser constructor sets false.
     */
    private Boolean ipbUser;
    /**
     * Backs getLoginName and getFullName. It is kept apart from userLogin, so changing one does
     * not change the other.
     */
    private String name;
    private UserLogin userLogin;
    private String type;
    /**
     * Two constructors build this as localeLanguage + "*" + localeCountry, e.g. "en" and "US" give
     * "en*US", and a null part shows as the text null. setLocaleLanguage and setLocaleCountry do
     * not rebuild it.
     */
    private String selectedLanguage;

    private String underwritingAuthorityLevel;
    private String billingAuthorityLevel;
    private String claimsAuthorityLevel;
    private List<Group> groups;
    private Boolean enabled;
    private boolean availableForWorkInd;
    private String jobTitle;
    private String localeLanguage;
    /**
     * Only the no-argument and UserProfile constructors set this; the other two constructors leave
     * it null.
     */
    private TimeZone selectedTimeZone;
    private String localeCountry;
    private Boolean restrictAccess;
    /**
     * Only the UserProfile constructor creates this list; getSelectedAgencyCds needs it to be
     * non-null.
     */
    private List<ThirdPartyDTO> selectedAgencies;

    /**
     * The time zone starts as the JVM default; every other field, ipbUser and enabled included,
     * stays null or false until set.
     */
    public UserDTO() {
        selectedTimeZone = TimeZone.getDefault();
    }

    /**
     * Copies the profile field by field and marks the user as ipbUser. Groups stay null here and
     * are created empty on the first getGroups call.
     */
    public UserDTO(UserProfile user) {
        this.id = user.getId();
        this.domain = user.getDomain();
        this.firstName = user.getFirstName();
        this.firstNamePhonetic = user.getFirstNamePhonetic();
        this.middleName = user.getMiddleName();
        this.lastName = user.getLastName();
        this.lastNamePhonetic = user.getLastNamePhonetic();
        this.activationDate = user.getActivationDate();
        this.expirationDate = user.getExpirationDate();
        this.phone = user.getPhone();
        this.extension = user.getExtension();
        this.fax = user.getFax();
        this.emailAddress = user.getEmailAddress();
        this.signatureURI = user.getSignatureURI();
        this.locationCd = user.getLocationCd();
        this.locationTypeCd = user.getLocationTypeCd();
        this.locationNameCd = user.getLocationNameCd();
        this.sellsInsuranceProducts = user.isSellsInsuranceProducts();
        this.commissionable = user.isCommissionable();
        this.ipbUser = true;
        this.name = user.getName();
        this.userLogin = user.getLogin();
        this.type = user.getType();
        this.localeLanguage = user.getLocaleLanguage();
        this.localeCountry = user.getLocaleCountry();
        this.selectedLanguage = localeLanguage + "*" + localeCountry;
        this.underwritingAuthorityLevel = user.getUnderwritingAuthorityLevel();
        this.billingAuthorityLevel = user.getBillingAuthorityLevel();
        this.claimsAuthorityLevel = user.getClaimsAuthorityLevel();
        this.enabled = user.isEnabled();
        this.availableForWorkInd = user.isAvailableForWorkInd();
        this.jobTitle = user.getJobTitle();
        this.restrictAccess = user.getRestrictAccess();
        // Starts empty, so getSelectedAgencyCds returns "[]" until agencies are set.
        this.selectedAgencies = new ArrayList<>();
        // The profile holds the zone as an ID string, and null falls back to the JVM default.
        // TimeZone.getTimeZone returns GMT for an ID it cannot parse, so a bad ID does not fail
        // here.
        this.selectedTimeZone = user.getLocaleTimeZone() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(user.getLocaleTimeZone());
    }

    /**
     * Copies only the fields a NonIpbUser offers and marks ipbUser false. locationCd, name, login,
     * locale, the authority levels, enabled and selectedTimeZone stay unset. So getLogin returns
     * null, and getStatus gives Unavailable because getEnabled reads the unset flag as TRUE. Set a
     * login with setLogin before calling getFullLoginName.
     */
    public UserDTO(NonIpbUser nonIpbUser) {
        this.id = nonIpbUser.getId();
        this.domain = nonIpbUser.getDomain();
        this.firstName = nonIpbUser.getFirstName();
        this.firstNamePhonetic = nonIpbUser.getFirstNamePhonetic();
        this.middleName = nonIpbUser.getMiddleName();
        this.lastName = nonIpbUser.getLastName();
        this.lastNamePhonetic = nonIpbUser.getLastNamePhonetic();
        this.activationDate = nonIpbUser.getActivationDate();
        this.expirationDate = nonIpbUser.getExpirationDate();
        this.phone = nonIpbUser.getPhone();
        this.extension = nonIpbUser.getExtension();
        this.fax = nonIpbUser.getFax();
        this.emailAddress = nonIpbUser.getEmailAddress();
        this.signatureURI = nonIpbUser.getSignatureURI();
        this.locationTypeCd = nonIpbUser.getLocationTypeCd();
        this.locationNameCd = nonIpbUser.getLocationNameCd();
        this.sellsInsuranceProducts = nonIpbUser.isSellsInsuranceProducts();
        this.commissionable = nonIpbUser.isCommissionable();
        this.ipbUser = false;
        this.jobTitle = nonIpbUser.getJobTitle();
    }

    /**
     * Canonical name of this class, computed once at class load, for code that must refer to the
     * class by name.
     */
    public static final String DTO_CLASS = UserDTO.class.getCanonicalName();


    /**
     * Thirty comma-separated properties on alias u, one for each parameter of the thirty-value
     * constructor and in the same order; u.login.loginName feeds the login parameter. Adding,
     * removing or moving an entry needs the same change to that constructor's parameters, or
     * values land in the wrong fields.
     */
    public static final String DTO_FIELD_LIST = " u.id, " +
            "u.domain, " +
            "u.firstName, " +
            "u.firstNamePhonetic, " +
            "u.middleName, " +
            "u.lastName, " +
            "u.lastNamePhonetic, " +
            "u.activationDate, " +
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
            "u.jobTitle ";

    /**
     * Takes its values in DTO_FIELD_LIST order and always marks ipbUser true. selectedTimeZone,
     * restrictAccess, selectedAgencies and groups are left unset.
     */
    public UserDTO(
            Long id,
            String domain,
            String firstName,
            String firstNamePhonetic,
            String middleName,
            String lastName,
            String lastNamePhonetic,
            Date activationDate,
            Date expirationDate,
            Phone phone,
            String extension,
            Phone fax,
            String emailAddress,
            String signatureURI,
            String locationCd,
            String locationTypeCd,
            String locationNameCd,
            boolean sellsInsuranceProducts,
            boolean commissionable,
            String name,
            String login,
            String type,
            String localeLanguage,
            String localeCountry,
            String underwritingAuthorityLevel,
            String billingAuthorityLevel,
            String claimsAuthorityLevel,
            Boolean enabled,
            boolean availableForWorkInd,
            String jobTitle
    ) {
        this.id = id;
        this.domain = domain;
        this.firstName = firstName;
        this.firstNamePhonetic = firstNamePhonetic;
        this.middleName = middleName;
        this.lastName = lastName;
        this.lastNamePhonetic = lastNamePhonetic;
        this.activationDate = activationDate;
        this.expirationDate = expirationDate;
        this.phone = phone;
        this.extension = extension;
        this.fax = fax;
        this.emailAddress = emailAddress;
        this.signatureURI = signatureURI;
        this.locationCd = locationCd;
        this.locationTypeCd = locationTypeCd;
        this.locationNameCd = locationNameCd;
        this.sellsInsuranceProducts = sellsInsuranceProducts;
        this.commissionable = commissionable;
        this.name = name;
        this.type = type;
        this.localeLanguage = localeLanguage;
        this.localeCountry = localeCountry;
        this.selectedLanguage = localeLanguage + "*" + localeCountry;
        this.underwritingAuthorityLevel = underwritingAuthorityLevel;
        this.billingAuthorityLevel = billingAuthorityLevel;
        this.claimsAuthorityLevel = claimsAuthorityLevel;
        this.enabled = enabled;
        this.availableForWorkInd = availableForWorkInd;
        this.jobTitle = jobTitle;
        this.ipbUser = true;
        // Runs last. userLogin is still null here, so setLogin builds a new UserLogin from the
        // string, even when the string is null.
        setLogin(login);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Lookup("Domain")
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstNamePhonetic() {
        return firstNamePhonetic;
    }

    public void setFirstNamePhonetic(String firstNamePhonetic) {
        this.firstNamePhonetic = firstNamePhonetic;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastNamePhonetic() {
        return lastNamePhonetic;
    }

    public void setLastNamePhonetic(String lastNamePhonetic) {
        this.lastNamePhonetic = lastNamePhonetic;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
    /**
     * Creates and stores an empty Phone when none is set, so callers can read or fill the number
     * without a null check. Reading therefore changes state.
     */
    public Phone getPhone() {
    	if (phone == null){
    		phone = new Phone();
    	}
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Uses the same lazy creation as getPhone, for the fax number.
     */
    public Phone getFax() {
    	if (fax == null){
    		fax = new Phone();
    	}
        return fax;
    }

    public void setFax(Phone fax) {
        this.fax = fax;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSignatureURI() {
        return signatureURI;
    }

    public void setSignatureURI(String signatureURI) {
        this.signatureURI = signatureURI;
    }

    @Lookup(value = "LocationType", definition = LocationTypeLookup.class)
    public String getLocationTypeCd() {
        return locationTypeCd;
    }

    public void setLocationTypeCd(String locationTypeCd) {
        this.locationTypeCd = locationTypeCd;
    }

    @Lookup(value = "LocationName", definition = LocationNameLookup.class)
    public String getLocationNameCd() {
        return locationNameCd;
    }

    public void setLocationNameCd(String locationNameCd) {
        this.locationNameCd = locationNameCd;
    }

    public boolean isSellsInsuranceProducts() {
        return sellsInsuranceProducts;
    }

    public void setSellsInsuranceProducts(boolean sellsInsuranceProducts) {
        this.sellsInsuranceProducts = sellsInsuranceProducts;
    }

    public boolean isCommissionable() {
        return commissionable;
    }

    public void setCommissionable(boolean commissionable) {
        this.commissionable = commissionable;
    }

    /**
     * Reports null as true without storing it, so an object from the no-argument constructor
     * counts as an ipb user until setIpbUser is called.
     */
    public Boolean getIpbUser() {
        if(this.ipbUser == null){
            return true;
        }
        return ipbUser;
    }

    public void setIpbUser(Boolean ipbUser) {
        this.ipbUser = ipbUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Lookup("Category")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Lookup(value = "ClaimsAuthorityLevel", provider = "claimsAuthorityLevelLookupProvider")
    public String getClaimsAuthorityLevel() {
        return claimsAuthorityLevel;
    }

    public void setClaimsAuthorityLevel(String claimsAuthorityLevel) {
        this.claimsAuthorityLevel = claimsAuthorityLevel;
    }

    @Lookup(value = "Billing.Rules.AuthorityLevel", provider = "authorityLevelLookupProvider")
    public String getBillingAuthorityLevel() {
        return billingAuthorityLevel;
    }

    public void setBillingAuthorityLevel(String billingAuthorityLevel) {
        this.billingAuthorityLevel = billingAuthorityLevel;
    }

    @Lookup(value = "UnderwritingAuthorityLevel", provider = "underwritingAuthLevelLookupProvider")
    public String getUnderwritingAuthorityLevel() {
        return underwritingAuthorityLevel;
    }

    public void setUnderwritingAuthorityLevel(String underwritingAuthorityLevel) {
        this.underwritingAuthorityLevel = underwritingAuthorityLevel;
    }

    /**
     * Creates and stores an empty list on the first read, so callers may add groups straight to
     * the returned list.
     */
    public List<Group> getGroups() {
        if(groups==null)
            groups = new ArrayList<>();
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    /**
     * Turns an unset value into TRUE and stores it; getStatus relies on this so it never unboxes a
     * null.
     */
    public Boolean getEnabled() {
        if(enabled == null){
            enabled = Boolean.TRUE;
        }
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAvailableForWorkInd() {
        return availableForWorkInd;
    }

    public void setAvailableForWorkInd(boolean availableForWorkInd) {
        this.availableForWorkInd = availableForWorkInd;
    }

    /**
     * Maps the three known statuses onto the two flags: Available is enabled and available,
     * Unavailable is enabled but not available, and Disabled is neither. A null status, or any
     * other value, leaves both flags as they are.
     */
    public void setStatus(UserStatus status){
        if(status!=null){
            if(status.equals(UserStatus.Available)){
                setEnabled(Boolean.TRUE);
                setAvailableForWorkInd(Boolean.TRUE);
            } else if(status.equals(UserStatus.Unavailable)){
                setEnabled(Boolean.TRUE);
                setAvailableForWorkInd(Boolean.FALSE);
            } else if(status.equals(UserStatus.Disabled)){
                setEnabled(Boolean.FALSE);
                setAvailableForWorkInd(Boolean.FALSE);
            }
        }
    }

    /**
     * Reverses setStatus from the two flags, reading a null enabled as TRUE. The one combination
     * it does not map, enabled false with availableForWorkInd true, returns null. For example,
     * calling setEnabled(false) on a user who was Available leads here.
     */
    public UserStatus getStatus(){
        if(getEnabled() && availableForWorkInd){
            return UserStatus.Available;
        }
        if(getEnabled() && !availableForWorkInd){
            return UserStatus.Unavailable;
        }
        if(!getEnabled() && !availableForWorkInd){
            return UserStatus.Disabled;
        }
        return null;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Joins the first and last names with one space; a missing part appears as the word null.
     */
    @Override
    public String getDisplayValue() {
        return firstName + " " + lastName;
    }

    // Property 'loginName' is deprecated
    @Deprecated
    public String getLoginName() {
    	return name;
    }
    // Property 'loginName' is deprecated
    @Deprecated
    public void setLoginName(String name) {
    	this.name = name;
    }

    // Property 'fullName' is deprecated
    @Deprecated
    public String getFullName() {
        // Joins domain and name with a backslash, e.g. domain CORP and name jdoe give CORP\jdoe.
        return domain + "\\" + name;
    }

    /**
     * Reads the userLogin field directly rather than through getUserLogin, so a login must already
     * be set. The setLogin method, the UserProfile constructor and the thirty-value constructor
     * all set one.
     */
    public String getFullLoginName() {
        return Principal.addDomain(userLogin.getLoginName(), domain);
    }

    public String getLocationCd() {
        return locationCd;
    }

    public void setLocationCd(String locationCd) {
        this.locationCd = locationCd;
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

    public Boolean getRestrictAccess() {
        return restrictAccess;
    }

    public void setRestrictAccess(Boolean restrictAccess) {
        this.restrictAccess = restrictAccess;
    }

    public List<ThirdPartyDTO> getSelectedAgencies() {
        return selectedAgencies;
    }

    public void setSelectedAgencies(List<ThirdPartyDTO> selectedAgencies) {
        this.selectedAgencies = selectedAgencies;
    }

    /**
     * Collects each selected agency's code in list order and returns them through Gson as a JSON
     * array string. For example, codes A1 and B2 give ["A1","B2"], and an empty list gives [].
     * selectedAgencies must be non-null.
     */
    public String getSelectedAgencyCds() {
        List<String> result = new ArrayList<>();
        for (ThirdPartyDTO selected:getSelectedAgencies()){
            result.add(selected.getCode());
        }
        return new Gson().toJson(result);
    }

    public TimeZone getSelectedTimeZone() {
        return selectedTimeZone;
    }

    public void setSelectedTimeZone(TimeZone selectedTimeZone) {
        this.selectedTimeZone = selectedTimeZone;
    }

    /**
     * Returns a new UserLogin without storing it when none is set, so changes made to that object
     * are lost; use setLogin to store a login.
     */
    public UserLogin getUserLogin() {
        if (null == userLogin) {
            return new UserLogin();
        }
        return userLogin;
    }

    /**
     * Unlike getUserLogin, returns null when no login is set.
     */
    public String getLogin() {
        return null == userLogin ? null : userLogin.getLoginName();
    }

    /**
     * Creates the UserLogin on the first call and afterwards only updates its login name, so the
     * same object stays in place.
     */
    public void setLogin(final String login) {
        if (null == userLogin) {
            userLogin = new UserLogin(login);
        } else {
            userLogin.setLoginName(login);
        }
    }

}
