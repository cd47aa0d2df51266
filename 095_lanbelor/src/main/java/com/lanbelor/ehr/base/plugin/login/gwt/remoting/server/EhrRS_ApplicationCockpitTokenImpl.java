/*
 * Answers the application cockpit token RPC calls on the server side. Each call looks up the
 * WayfAssertionEBP plugin of the caller's EHR session and passes the request straight to it. The
 * servlet keeps no per-user state in fields; the session is resolved again on every call.
 */
package com.lanbelor.ehr.base.plugin.login.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.login.WayfAssertionEBPAccess;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_ApplicationCockpitToken;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Server implementation of EhrRS_ApplicationCockpitToken: calls the WayfAssertionEBP of the caller's
 * EHR session.
 */
public class EhrRS_ApplicationCockpitTokenImpl extends SpiritRemoteServiceServlet implements EhrRS_ApplicationCockpitToken {

	private static final long serialVersionUID = 1L;

	/**
	 * Looks the plugin up by the name "WayfAssertionEBP" on each call. If a plugin registered
	 * under that name is not a WayfAssertionEBPAccess, the cast throws ClassCastException.
	 */
	protected WayfAssertionEBPAccess getEBPAccess() throws EhrException {
		return (WayfAssertionEBPAccess) getEhrSession().getPluginAccess("WayfAssertionEBP");
	}

	@Override
	public ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request) throws EhrException {
		// The request and the returned response pass through untouched; any EhrException from the
		// plugin goes back to the client.
		return getEBPAccess().postToken(request);
	}

	@Override
	public ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request) throws EhrException {
		// Delegates like postToken, through a fresh lookup of the session's plugin.
		return getEBPAccess().logout(request);
	}
}
