package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the intercommunication service: hands a patient to another application.
 */
@RemoteServiceRelativePath("EhrRS_InterCom")
public interface EhrRS_InterCom extends RemoteService {
	ICStoreResponse storePat(ICStorePatReq rq) throws EhrException;

	public static class Util {
		private static EhrRS_InterComAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_InterComAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_InterComAsync) GWT.create(EhrRS_InterCom.class);
			return instance;
		}
	}
}
