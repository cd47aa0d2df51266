/*
 * Asynchronous mirror of EhrRS_PatientPortal for browser code: each method returns immediately and
 * later hands the response, or the thrown exception, to the given callback.
 */
package com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;

public interface EhrRS_PatientPortalAsync {

	public void getPatient(GetPatientRq rq, AsyncCallback<GetPatientRsp> asyncCallback);

	public void checkAgreement(CheckAgreementRq rq, AsyncCallback<CheckAgreementRsp> asyncCallback);

}
