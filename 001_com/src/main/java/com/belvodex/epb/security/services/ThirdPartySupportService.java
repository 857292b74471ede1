/*
 * Finds, creates, saves and updates SecurityThirdParty records for both User and NonIpbUser, and
 * answers agency lookups by code: commission level type flag, name, active status and time zone.
 * Save and update take the same field set, including effective begin and end dates, and both
 * return a String.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.SecurityThirdParty;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;

@CanInvoke
public interface ThirdPartySupportService {

    SecurityThirdParty findThirdParty(User user);

    SecurityThirdParty findThirdParty(NonIpbUser user);

    String updateThirdParty(SecurityThirdParty thirdParty, Long listId, String code, String description,
            String address1, String address2, String city, Boolean state, Date effectiveBegin, Date effectiveEnd);

    String saveThirdParty(SecurityThirdParty thirdParty, Long listId, String code, String description, String address1,
            String address2, String city, Boolean state, Date effectiveBegin, Date effectiveEnd);

    SecurityThirdParty createDefaultThirdParty();

    Boolean getCommisionLevelTypeAgencyBl(String code);

    String getAgencyNameByCode(String agencyCode);

    Boolean isAgencyActiveByCode(String agencyCd);

    String getAgencyTimeZoneByCode(String agencyCode);
}
