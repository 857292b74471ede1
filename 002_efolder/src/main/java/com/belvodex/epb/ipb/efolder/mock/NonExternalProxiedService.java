/*
 * Stands in for ExternalProxiedService with no behaviour: each getter returns an empty string and
 * setPgtiouTicket discards its argument, so the object keeps no state.
 */
package com.belvodex.epb.ipb.efolder.mock;

import com.belvodex.epb.security.authentication.ExternalProxiedService;
import com.belvodex.ipb.base.annotations.Internal;

@Internal
public class NonExternalProxiedService implements ExternalProxiedService {

    @Override
    public String getPgtCallbackUrl() {
        return "";
    }

    @Override
    public String getServiceUrl() {
        return "";
    }

    @Override
    public String getPgtiouTicket() {
        return "";
    }

    @Override
    public void setPgtiouTicket(String pgtiouTicket) {
        //do nothing
    }
}
