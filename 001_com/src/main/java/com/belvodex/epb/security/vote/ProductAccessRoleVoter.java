/*
 * Spring Security voter that decides access from product-level permissions for the product code
 * held by the security context provider. It abstains in three cases: the principal is not a
 * UserDetailsImpl, no product code is set, or the user is a system user. Otherwise it asks the
 * product access manager about each configured attribute in turn. Both collaborators are injected
 * through setters and must be set before vote runs, since the provider is called before any check.
 */
package com.belvodex.epb.security.vote;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.ProductAccessManager;
import com.belvodex.epb.security.services.SecurityContextProvider;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.core.Authentication;

@Internal
public class ProductAccessRoleVoter extends RoleVoter {

    private ProductAccessManager productAccessManager;
    private SecurityContextProvider securityContextProvider;

    @Override
    public int vote(Authentication authentication, Object object, Collection<ConfigAttribute> config) {
        int result = ACCESS_ABSTAIN;

        Object principal = authentication.getPrincipal();
        String productCd = securityContextProvider.getCurrentProductCd();
        
        if (principal instanceof UserDetailsImpl && !StringUtils.isEmpty(productCd)) {
            User user = ((UserDetailsImpl) principal).getUser();
            if (securityContextProvider.isSystemUser(user)) {
                return result;
            }
            
            ProductAccessCriteria productAccessCriteria = new ProductAccessCriteria(productCd);
            
            // Denial becomes the default only after the abstain checks pass, so an ordinary user
            // with an empty attribute collection is denied: the loop never runs and ACCESS_DENIED
            // is returned.
            result = ACCESS_DENIED;
            for (ConfigAttribute ca : config) {
                // The first attribute the manager grants ends the vote with ACCESS_GRANTED, so the
                // remaining attributes are not checked.
                if (productAccessManager.isAccessGranted(ca.getAttribute(), productAccessCriteria, user, false)) {
                    return ACCESS_GRANTED;
                }
            }
        }
        
        return result;
    }
    
    public void setProductAccessManager(ProductAccessManager productAccessManager) {
        this.productAccessManager = productAccessManager;
    }
    
    public void setSecurityContextProvider(SecurityContextProvider securityContextProvider) {
        this.securityContextProvider = securityContextProvider;
    }

}
