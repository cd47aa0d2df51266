package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the code system service: the patient identifier domains.
 */
@RemoteServiceRelativePath("EhrRS_CodeSystem")
public interface EhrRS_CodeSystem extends RemoteService {
	DomainsRsp getDomains(DomainsRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_CodeSystemAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_CodeSystemAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_CodeSystemAsync) GWT.create(EhrRS_CodeSystem.class);
			return instance;
		}
	}
}
