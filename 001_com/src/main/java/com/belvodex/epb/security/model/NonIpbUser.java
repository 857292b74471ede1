/*
 * Maps one row of S_NON_IPB_USER: names, validity dates, contact details, location and agency data
 * for a person with no login. Phone and fax reuse the embedded Phone type, each with its
 * phoneNumber column renamed so the two fit in one table. Most fields have only getters, so code
 * can change just the domain, first and last name, job title and agency number.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.datatypes.BaseEntity;
import com.belvodex.ipb.base.datatypes.Phone;

import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person known to the platform who does not log in: no name, login, groups or enabled flag.
 */
@Entity
@Table(name = "S_NON_IPB_USER")
public class NonIpbUser extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike Principal, this class does not override equals, so domain and name do not make two
     * instances equal.
     */
    private String domain;
    private String firstName;
    private String firstNamePhonetic;
    private String middleName;
    private String lastName;
    private String lastNamePhonetic;
    private Date activationDate;
    private Date expirationDate;

    /**
     * The override maps Phone's phoneNumber to the phone column, and the fax field below maps it
     * to the fax column. Without both, the two embedded values would share one column.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "phoneNumber", column = @Column(name = "phone"))})
    private Phone phone = new Phone();

    /**
     * Both Phone fields start as new instances, so a freshly built object returns a Phone, not
     * null, from getPhone and getFax.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "phoneNumber", column = @Column(name = "fax"))})
    private Phone fax = new Phone();

    private String extension;
    private String emailAddress;
    private String signatureURI;
    private String locationTypeCd;
    private String locationNameCd;
    private String jobTitle;
    private String agencyNumber;
    /**
     * Primitive flags default to false and cannot hold null.
     */
    private boolean sellsInsuranceProducts;
    private boolean commissionable;
    /**
     * Starts FALSE, where User starts it TRUE; this class gives it no getter or setter.
     */
    private Boolean ipbUser = Boolean.FALSE;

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

    public String getMiddleName() {
        return middleName;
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

    public Date getActivationDate() {
        return activationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Phone getPhone() {
        return phone;
    }

    public Phone getFax() {
        return fax;
    }

    public String getExtension() {
        return extension;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getSignatureURI() {
        return signatureURI;
    }

    public String getLocationTypeCd() {
        return locationTypeCd;
    }

    public String getLocationNameCd() {
        return locationNameCd;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public void setAgencyNumber(String agencyNumber) {
        this.agencyNumber = agencyNumber;
    }

    public boolean isSellsInsuranceProducts() {
        return sellsInsuranceProducts;
    }

    public boolean isCommissionable() {
        return commissionable;
    }
}
