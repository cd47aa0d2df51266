/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. The stand-in plug-in
 * (SpiritAuthenticationPlugin, configured in cs/EhrBase.xml) implements it.
 */
package com.lanbelor.authentication.plugin.access;

import com.lanbelor.authentication.plugin.request.NiAssertionRequest;
import com.lanbelor.authentication.plugin.request.NiUserRequest;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface SpiritAuthenticationPluginAccess extends EhrBasePluginAccess {

	/** Logs the user in with user name and password in the organisation and role. */
	public SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest request) throws EhrException;

	/** Logs the user of a validated certificate in with name, organisation and role. */
	public SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest request) throws EhrException;

	/** Logs the user of an XUA assertion (a SAML response) in. */
	public SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest request) throws EhrException;
}
