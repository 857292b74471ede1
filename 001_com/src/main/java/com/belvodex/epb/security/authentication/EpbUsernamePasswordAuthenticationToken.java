package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

@CanExtend
@CanInvoke
public class EpbUsernamePasswordAuthenticationToken extends UsernamePasswordAuthenticationToken implements AuthenticationScope.ScopedToken {

    private static final long serialVersionUID = 469549000936466508L;
    /**
     * Kept apart from the parent's list so getAuthorities returns a mutable set with duplicates
     * removed.
     */
    private Set<GrantedAuthority> grantedAuthorities;
    private Map<String, Object> attributes = new ConcurrentHashMap<>();

    /**
     * <p>Constructor for EpbUsernamePasswordAuthenticationToken.</p>
     *
     * @param principal a {@link java.lang.Object} object.
     * @param credentials a {@link java.lang.Object} object.
     */
    public EpbUsernamePasswordAuthenticationToken(Object principal, Object credentials) {
        // The parent gets no authorities, and grantedAuthorities starts empty, so getAuthorities
        // never returns null.
        super(principal, credentials, null);
        this.grantedAuthorities = new HashSet<GrantedAuthority>();
    }

    /**
     * <p>Constructor for EpbUsernamePasswordAuthenticationToken.</p>
     *
     * @param principal a {@link java.lang.Object} object.
     * @param credentials a {@link java.lang.Object} object.
     * @param authorities a {@link java.util.Collection} object.
     */
    public EpbUsernamePasswordAuthenticationToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
        // Copy of the given collection; a null collection throws here.
        this.grantedAuthorities = new HashSet<GrantedAuthority>(authorities);
    }

    /** {@inheritDoc} */
    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        // Hands out the internal set, so callers can change the authorities of this token.
        return grantedAuthorities;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
