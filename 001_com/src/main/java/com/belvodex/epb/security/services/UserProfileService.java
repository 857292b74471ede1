/*
 * Declares a contract for building users, supplying extension URLs for the user form, reacting to
 * Spring Web Flow load, create, save and update events through the current RequestContext, and
 * walking a profile's management hierarchy.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.UserDTO;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.parties.domain.UserProfile;

import java.util.List;

import org.springframework.webflow.execution.RequestContext;

@CanInvoke
public interface UserProfileService {

	User createNewUser(String domain, String loginName);

	String getUserFormBaseExtensionURL();

	String getUserFormAdditionalExtensionURL();

	String getUserOutOfFormExtensionURL();

	/**
	 * Receives both the principal and the form bean, while onSave and onUpdate get only the
	 * principal.
	 */
	void onLoad(RequestContext context, Principal user, UserDTO userBean);

	void onCreateNew(RequestContext context, UserDTO userBean);

	void onSave(RequestContext context, Principal user);

    void onUpdate(RequestContext context, Principal user);

	List<UserProfile> getManagers(UserProfile prof);

	List<UserProfile> getSubordinates(UserProfile prof);

}
