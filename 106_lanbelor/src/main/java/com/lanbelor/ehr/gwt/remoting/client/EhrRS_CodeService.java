package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the code service: the session properties that the server-side code lists read.
 */
@RemoteServiceRelativePath("EhrRS_CodeService")
public interface EhrRS_CodeService extends RemoteService {
	SessionPropRsp setSessionProperties(SessionPropRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_CodeServiceAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_CodeServiceAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_CodeServiceAsync) GWT.create(EhrRS_CodeService.class);
			return instance;
		}
	}
}
