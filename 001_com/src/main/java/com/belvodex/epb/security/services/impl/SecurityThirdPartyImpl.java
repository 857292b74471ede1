/*
 * Mutable bean behind the SecurityThirdParty interface that holds a third party's agency code,
 * profile id, two flags and an untyped payment details context, with no validation or defaults.
 */
package com.belvodex.epb.security.services.impl;

import com.belvodex.epb.security.model.SecurityThirdParty;
import com.belvodex.ipb.base.annotations.CanExtend;

@CanExtend
public class SecurityThirdPartyImpl implements SecurityThirdParty {

	private String agencyCodeCd;
	private String profileId;
	/**
	 * These flags are Boolean wrappers and stay null until set, so unboxing an unset flag throws.
	 */
	private Boolean ipbUser;
	private Boolean commissionable;
	/**
	 * Typed as Object, so callers must cast it back to whatever type they stored.
	 */
	private Object paymentDetailsContext;

	@Override
	public String getProfileId() {
		return profileId;
	}

	@Override
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	@Override
	public String getAgencyCodeCd() {
		return agencyCodeCd;
	}

	@Override
	public void setAgencyCodeCd(String agencyCodeCd) {
		this.agencyCodeCd = agencyCodeCd;
	}

	@Override
	public Boolean getCommissionable() {
		return commissionable;
	}

	@Override
	public void setCommissionable(Boolean commissionable) {
		this.commissionable = commissionable;
	}

	@Override
	public void setPaymentDetailsContext(Object paymentDetailsContext) {
		this.paymentDetailsContext = paymentDetailsContext;
	}

	@Override
	public Object getPaymentDetailsContext() {
		return paymentDetailsContext;
	}

	@Override
	public Boolean getIpbUser() {
		return ipbUser;
	}

	@Override
	public void setIpbUser(Boolean ipbUser) {
		this.ipbUser = ipbUser;
	}

}
