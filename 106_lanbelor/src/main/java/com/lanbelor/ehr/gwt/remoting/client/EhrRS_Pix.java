package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;

/**
 * The GWT RPC service of the PIX consumer: the identifiers of a patient in the other domains.
 */
@RemoteServiceRelativePath("EhrRS_Pix")
public interface EhrRS_Pix extends RemoteService {
	EhrPatIdRsp queryPatientIds(EhrPatIdReq rq) throws EhrException;

	public static class Util {
		private static EhrRS_PixAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_PixAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_PixAsync) GWT.create(EhrRS_Pix.class);
			return instance;
		}
	}
}
