/*
 * Adapts a domain User to Spring Security's UserDetails. Its effective authority names and a
 * UserRef are copied once at construction, while the dates and the enabled flag are read from the
 * user on each call. The password is a fixed placeholder, and credentials never expire.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.dto.UserHelper;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.datatypes.UserRef;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@CanExtend
public class UserDetailsImpl implements UserDetails {

	private final User user;
	private final UserRef userRef;
	private Set<GrantedAuthority> authorities;
	
	public UserDetailsImpl(User user) {
		this.user = user;
        userRef = UserHelper.asRef(user);
        // Authorities are copied here, so later changes to the user's authorities are not seen by
        // this object.
        Set<String> authorityIds = user.getEffectiveAuthorities();
		authorities = new HashSet<>(authorityIds.size());
        Iterator<String> it = authorityIds.iterator();
		for (int i = 0; i < authorityIds.size(); i++)
			authorities.add(new SimpleGrantedAuthority(it.next()));
	}

	public User getUser(){
		return user;
	}
	
	public UserRef getUserRef(){
		return userRef;
	}

	@Override
	public Collection<GrantedAuthority> getAuthorities() {
		return authorities;
	}

	public String getPassword() {
		return "password_unavailable";
	}
	
	public String getUsername() {
		// Requires the user to also be a UserProfile; the login name comes from its full login.
		return ((UserProfile)user).getFullLogin();
	}
	
	@Override
	public boolean isAccountNonExpired() {
		// The account expires at its expiration instant, and no date means it never expires.
		return user.getExpirationDate() == null || user.getExpirationDate().after(DateUtils.getCurrentTimestamp());
	}

	@Override
	public boolean isAccountNonLocked() {
		// A user counts as locked until the current time passes the activation date; the provider
		// reports this case as pending.
		return user.getActivationDate() == null || DateUtils.getCurrentTimestamp().after(user.getActivationDate());
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return user.isEnabled();
	}
	
	@Override
	public String toString() {
		return user.toString();
	}
}
