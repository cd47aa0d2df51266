/*
 * Asynchronous counterpart that GWT pairs with the RPC interface: each method takes the same
 * request plus an AsyncCallback that receives either the response or the thrown EhrException, so
 * names and parameter order must stay aligned with the synchronous methods.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public interface EhrRS_PatientMergeGwtModuleAsync {

	void loadConfig(LoadConfigRq rq, AsyncCallback<LoadConfigRsp> callback);
	
	void queryForPatients(EhrPatientRq rq, AsyncCallback<EhrPatientRsp> callback);
	
	void mergePatient(EhrMergePatientRq rq, AsyncCallback<EhrPatientRsp> callback);

}
