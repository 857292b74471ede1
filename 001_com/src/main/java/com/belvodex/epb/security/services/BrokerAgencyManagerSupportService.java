package com.belvodex.epb.security.services;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.List;
import java.util.Map;

/**
 * Lets from other components get Broker Agency business objects.
 * An implementation supposed to be loosely coupled with Broker Agency Manager component, which can be absent.
 * */
@CanInvoke
public interface BrokerAgencyManagerSupportService {

    /**
     * Map agencies codes with names taking into account BoB locale for agencies and default locale provided
     *
     * @param agencyCds            agency codes
     * @param defaultLocale        default locale
     * @param agencyCdsToNamesMap  map to save agency code to name map
     */
    void mapAgenciesCdsWithNames(List<String> agencyCds, String defaultLocale, Map<String, String> agencyCdsToNamesMap);

    /**
     * Looks up one code and returns the name, unlike mapAgenciesCdsWithNames, which fills a map
     * supplied by the caller.
     */
    String getAgencyNameByCodeWithDisabledBoB(String agencyCode);
}
