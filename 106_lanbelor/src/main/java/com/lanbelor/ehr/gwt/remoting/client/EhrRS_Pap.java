/*
 * Declares the synchronous GWT RPC contract for a patient's consent: query it, submit it and print
 * it. Each operation has its own request and response type from the pap data package. Util lazily
 * creates and shares the single generated EhrRS_PapAsync proxy, bound to the relative path
 * EhrRS_Pap.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the policy administration point: the patient's consent.
 */
@RemoteServiceRelativePath("EhrRS_Pap")
public interface EhrRS_Pap extends RemoteService {
	EhrPapQRsp queryConsent(EhrPapQRq rq) throws EhrException;

	EhrPapSubmitRsp submitConsent(EhrPapSubmitRq rq) throws EhrException;

	/**
	 * Printing goes through its own request and response types, separate from the query and submit
	 * types.
	 */
	EhrPapPrintRsp printConsent(EhrPapPrintRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_PapAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_PapAsync getInstance() {
			// The proxy is made on the first call and cached in the static field.
			if (instance == null)
				instance = (EhrRS_PapAsync) GWT.create(EhrRS_Pap.class);
			return instance;
		}
	}
}
