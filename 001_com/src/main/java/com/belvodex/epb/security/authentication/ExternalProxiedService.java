/*
 * Exposes a service's callback URL and service URL, and holds a settable pgtiou ticket string.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;

@Internal
public interface ExternalProxiedService {

	String getPgtCallbackUrl();
	
	String getServiceUrl();
	
	String getPgtiouTicket();

	void setPgtiouTicket(String pgtiouTicket);
}
