/*
 * Declares the synchronous GWT RPC contract for the patient portal: fetching a patient and
 * checking an agreement, each taking one request object and returning one response object. The
 * path annotation routes client calls to the servlet mapped under that name, and browser code
 * reaches these methods only through the async proxy handed out by Util.
 */
package com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;

@RemoteServiceRelativePath("EhrRS_PatientPortal")
public interface EhrRS_PatientPortal extends RemoteService {

	public GetPatientRsp getPatient(GetPatientRq rq) throws Exception;

	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq) throws Exception;

	/** Utility/Convenience class.
	 * Use EhrRS_PatientPortal.Util.getInstance() to retrieve an asynchronous Singleton
	 * instance of the remoting proxy class.
	 */
	public static class Util {
	
		/**
		 * Cached proxy, created lazily on the first getInstance call and reused afterwards.
		 */
		private static EhrRS_PatientPortalAsync instance;
	
		public static EhrRS_PatientPortalAsync getInstance() {
			if (instance == null) {
				// GWT.create generates the proxy from the synchronous interface, and the cast
				// works because GWT pairs it with the interface named with the Async suffix.
				instance = (EhrRS_PatientPortalAsync) GWT.create(EhrRS_PatientPortal.class);
			}
			return instance;
		}
		
	}
	
}
