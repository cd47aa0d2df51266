package com.lanbelor.ehr.base.plugin.login.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The RPC service of the application cockpit's log-in (WayfAssertionEBP): the token exchange for an
 * authorization code and the log-out. The path is resolved against the GWT module base URL, so the
 * server servlet must be mapped under this same name.
 */
@RemoteServiceRelativePath("EhrRS_ApplicationCockpitToken")
public interface EhrRS_ApplicationCockpitToken extends RemoteService {

	ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request) throws EhrException;

	ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request) throws EhrException;

	public static class Util {

		private static EhrRS_ApplicationCockpitTokenAsync instance;

		public static EhrRS_ApplicationCockpitTokenAsync getInstance() {

			// Lazily creates one shared proxy; later calls reuse it.
			if (instance == null) {
				instance = (EhrRS_ApplicationCockpitTokenAsync) GWT.create(EhrRS_ApplicationCockpitToken.class);
			}

			return instance;
		}
	}
}
