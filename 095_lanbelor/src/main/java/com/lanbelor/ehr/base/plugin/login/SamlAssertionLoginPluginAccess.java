/*
 * Client-facing contract of the SAML login plugin: log in with an identity assertion, read the
 * user of the current session or take over the user of another session, and log out. Each
 * request-carrying operation comes in a pair, with and without an STLSoap for logging.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.login.data.GetLoggedInUserRq;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface SamlAssertionLoginPluginAccess extends EhrBasePluginAccess{

	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request) throws EhrException;
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, STLSoap stl) throws EhrException;	

	public SpiritUserResponse getLoggedInUser() throws EhrException;
	
	public SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request) throws EhrException;
	public SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request, STLSoap stl) throws EhrException;
	
	public void logout() throws EhrException;
}
