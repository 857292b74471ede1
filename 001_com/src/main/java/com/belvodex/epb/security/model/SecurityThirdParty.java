package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * Single entity to associate security User with any third-party entity.
 * No implementations provided, it needs to be implemented per project.
 *
 */

@CanInvoke
@CanExtend
public interface SecurityThirdParty {

    /**
     * Getters and setters only; an implementation decides how these values relate to the security
     * user.
     */
    String getProfileId();

    void setProfileId(String profileId);

    String getAgencyCodeCd();

    void setAgencyCodeCd(String agencyCodeCd);

    Boolean getCommissionable();

    void setCommissionable(Boolean commissionable);

    /**
     * Typed as Object, so its content is left entirely to the implementation.
     */
    void setPaymentDetailsContext(Object paymentDetailsContext);

    Object getPaymentDetailsContext();

    /**
     * Boolean, so null is allowed and differs from false.
     */
    Boolean getIpbUser();

    void setIpbUser(Boolean isIpbUser);
}
