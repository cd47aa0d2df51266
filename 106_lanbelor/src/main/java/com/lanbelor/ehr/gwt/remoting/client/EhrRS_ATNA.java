package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the audit trail service: a patient's audit trail as a report.
 */
@RemoteServiceRelativePath("EhrRS_ATNA")
public interface EhrRS_ATNA extends RemoteService {
	ReportRsp queryAuditTrailsOfPatient(ATPatRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_ATNAAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_ATNAAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_ATNAAsync) GWT.create(EhrRS_ATNA.class);
			return instance;
		}
	}
}
