/*
 * Exposes SAML identity-assertion login to plugin clients, along with reading the logged-in user,
 * taking over another session's user, and logout. Each call is forwarded to the
 * SamlAssertionLoginPluginHandler registered under its handler name. The handler is looked up
 * again through getHandler on every call, so the plugin keeps no state of its own beyond what the
 * base class holds for the session. Overloads that take an STLSoap pass it on to the handler's
 * exec object, and the shorter overloads pass null in its place.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.login.data.GetLoggedInUserRq;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionLoginPluginHandler;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class SamlAssertionLoginPlugin extends EhrBasePlugin<SamlAssertionLoginPluginCfg> implements SamlAssertionLoginPluginAccess{

	
	SamlAssertionLoginPlugin(EhrSessionBase session) throws Exception {
		super(session);
	}
	
	@Override
	public String getPluginName() {
		return SamlAssertionLoginPluginCreator.PLUGIN_NAME;
	}

	@Override
	public String getPluginVendor() {
		return "Tiani-Spirit";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}
	
	@Override
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, STLSoap stl) throws EhrException {
		return getPluginHandler().loginIdentityAssertion().execBase(request, stl);
	}

	@Override
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request) throws EhrException {
		return getPluginHandler().loginIdentityAssertion().execBase(request, null);
	}
	
	@Override
	public SpiritUserResponse getLoggedInUser() throws EhrException {
		return getPluginHandler().getLoggedInUser();
	}
	
	@Override
	public SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request, STLSoap stl) throws EhrException {
		return getPluginHandler().getGetLoggedInUserForSessionExec().execBase(request, stl);
	}

	@Override
	public SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request) throws EhrException {
		return getPluginHandler().getGetLoggedInUserForSessionExec().execBase(request, null);
	}
	
	@Override
	public void logout() throws EhrException {
		getPluginHandler().logout();
	}
	
	/**
	 * Fetches the handler from the base plugin by HANDLER_NAME; the cast assumes that the handler
	 * registered under that name is a SamlAssertionLoginPluginHandler.
	 */
	private SamlAssertionLoginPluginHandler getPluginHandler()throws EhrException {
		return (SamlAssertionLoginPluginHandler) getHandler(SamlAssertionLoginPluginHandler.HANDLER_NAME);
	}
}
