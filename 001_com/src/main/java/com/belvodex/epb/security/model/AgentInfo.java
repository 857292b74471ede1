/*
 * Implements SecurityThirdParty as a plain mutable serializable bean, in which each getter returns
 * whatever its matching setter last stored. No values are checked, and every field starts as null.
 * The Boolean wrappers let null mean "not set", as distinct from true or false.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.Serializable;

@Deprecated
@Internal
public class AgentInfo implements Serializable, SecurityThirdParty {

    private static final long serialVersionUID = -8092714649753075444L;
    /**
     * Held as Object and serialized together with the bean, so Java serialization fails with
     * NotSerializableException unless the stored value is itself Serializable.
     */
    private Object paymentDetailsContext;
    private String profileId;
    private Boolean ipbUser;
    private String agencyCodeCd;

    private Boolean commissionable;

    @Override
    public String getProfileId() {
        return this.profileId;
    }

    @Override
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    @Override
    public String getAgencyCodeCd() {
        return this.agencyCodeCd;
    }

    @Override
    public void setAgencyCodeCd(String agencyCodeCd) {
        this.agencyCodeCd = agencyCodeCd;
    }

    @Override
    public Boolean getCommissionable() {
        return this.commissionable;
    }

    @Override
    public void setCommissionable(Boolean commissionable) {
        this.commissionable = commissionable;
    }

    @Override
    public Object getPaymentDetailsContext() {
        return paymentDetailsContext;
    }

    @Override
    public void setPaymentDetailsContext(Object paymentDetailsContext) {
        this.paymentDetailsContext = paymentDetailsContext;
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
