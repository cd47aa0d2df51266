/*
 * Server side of the patient portal RPC, where each call is passed unchanged to the plugin access
 * object taken from the EHR session of the base servlet. The response or exception goes back to
 * the client as is. The servlet keeps no state of its own, so the plugin lookup runs again for
 * every request.
 */
package com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.patientportal.PatientPortalEBPAccess;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client.EhrRS_PatientPortal;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_PatientPortalImpl extends SpiritRemoteServiceServlet implements
		EhrRS_PatientPortal {

	private static final long serialVersionUID = 5641294983594809610L;

	/* Remoting wrapper methods. */
	
	@Override
	public GetPatientRsp getPatient(GetPatientRq rq) throws Exception {
				
		return getPluginAccess().getPatient(rq);
	}

	@Override
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq) throws Exception{
		
		return getPluginAccess().checkAgreement(rq);
	}

	
	/* Helpers for eliminating repetition in methods above. */

	private PatientPortalEBPAccess getPluginAccess() throws EhrException {
		// Looks the plugin up by the key "PatientPortalEBP" and casts it, so a differently typed
		// registration fails with ClassCastException, while lookup errors surface as EhrException
		// through both callers.
		return (PatientPortalEBPAccess) getEhrSession().getPluginAccess("PatientPortalEBP");
	}

	
}
