/*
 * Wraps another provider so that each token it authenticates carries its own attribute map, which
 * AuthenticationScope uses to hold beans per login. authenticate passes the token to the delegate
 * and wraps a non-null result in ScopedAuthenticationToken, unless the result already implements
 * ScopedToken. supports is answered by the delegate alone, so the wrapper is picked for the same
 * token types. The wrapper token forwards every Authentication call to the wrapped token and adds
 * only the map.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.Internal;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.GrantedAuthority;

@Internal
public class AuthenticationProivderWrapper implements AuthenticationProvider {

    private final AuthenticationProvider delegate;

    public AuthenticationProivderWrapper(AuthenticationProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // A null result from the delegate is returned as is, so the manager tries the next provider.
        Authentication result = delegate.authenticate(authentication);
        // Tokens that already carry a scope map keep it, because wrapping them again would hide
        // that map behind a second, empty one.
        if (result == null || result instanceof AuthenticationScope.ScopedToken) {
            return result;
        }
        return new ScopedAuthenticationToken(result);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return delegate.supports(authentication);
    }

    @Internal
    private static class ScopedAuthenticationToken implements Authentication, AuthenticationScope.ScopedToken, CredentialsContainer {

        private static final long serialVersionUID = -1089877935714537470L;

        private Authentication tokenDelegate;

        /**
         * Starts empty for each wrapped login; like any ConcurrentHashMap, it accepts no null keys
         * or values.
         */
        private Map<String, Object> attributes = new ConcurrentHashMap<>();

        public ScopedAuthenticationToken(Authentication tokenDelegate) {
            this.tokenDelegate = tokenDelegate;
        }

        @Override
        public String getName() {
            return tokenDelegate.getName();
        }

        @Override
        public Collection<? extends GrantedAuthority> getAuthorities() {
            return tokenDelegate.getAuthorities();
        }

        @Override
        public Object getCredentials() {
            return tokenDelegate.getCredentials();
        }

        @Override
        public Object getDetails() {
            return tokenDelegate.getDetails();
        }

        @Override
        public Object getPrincipal() {
            return tokenDelegate.getPrincipal();
        }

        @Override
        public boolean isAuthenticated() {
            return tokenDelegate.isAuthenticated();
        }

        @Override
        public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
            tokenDelegate.setAuthenticated(isAuthenticated);
        }

        @Override
        public void eraseCredentials() {
            // Credentials are erased only when the wrapped token supports it; otherwise this call
            // does nothing.
            if (tokenDelegate instanceof CredentialsContainer) {
                ((CredentialsContainer) tokenDelegate).eraseCredentials();
            }
        }

        @Override
        public Map<String, Object> getAttributes() {
            return attributes;
        }

    }

}
