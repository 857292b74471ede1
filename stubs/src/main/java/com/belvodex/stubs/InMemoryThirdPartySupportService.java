/*
 * Stand-in for the platform's agency component, which is not part of these modules: it keeps the
 * third parties that profiles save and update in memory, by profile id.
 */
package com.belvodex.stubs;

import com.belvodex.epb.security.model.NonIpbUser;
import com.belvodex.epb.security.model.SecurityThirdParty;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.ThirdPartySupportService;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryThirdPartySupportService implements ThirdPartySupportService {

    private final Map<Long, SecurityThirdParty> thirdParties = new ConcurrentHashMap<>();

    @Override
    public SecurityThirdParty findThirdParty(User user) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SecurityThirdParty findThirdParty(NonIpbUser user) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String saveThirdParty(SecurityThirdParty thirdParty, Long listId, String code, String description, String address1,
                                 String address2, String city, Boolean state, Date effectiveBegin, Date effectiveEnd) {
        if (thirdParty.getAgencyCodeCd() == null || thirdParty.getAgencyCodeCd().trim().isEmpty()) {
            return "An agency code is required";
        }
        if (thirdParties.containsKey(listId)) {
            return "A third party is already saved for profile " + listId;
        }
        store(thirdParty, listId, state);
        return null;
    }

    @Override
    public String updateThirdParty(SecurityThirdParty thirdParty, Long listId, String code, String description,
                                   String address1, String address2, String city, Boolean state, Date effectiveBegin, Date effectiveEnd) {
        if (!thirdParties.containsKey(listId)) {
            return "No third party is saved for profile " + listId;
        }
        store(thirdParty, listId, state);
        return null;
    }

    private void store(SecurityThirdParty thirdParty, Long listId, Boolean commissionable) {
        thirdParty.setProfileId(String.valueOf(listId));
        thirdParty.setCommissionable(commissionable);
        thirdParties.put(listId, thirdParty);
    }

    @Override
    public SecurityThirdParty createDefaultThirdParty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean getCommisionLevelTypeAgencyBl(String code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAgencyNameByCode(String agencyCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean isAgencyActiveByCode(String agencyCd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAgencyTimeZoneByCode(String agencyCode) {
        throw new UnsupportedOperationException();
    }
}
