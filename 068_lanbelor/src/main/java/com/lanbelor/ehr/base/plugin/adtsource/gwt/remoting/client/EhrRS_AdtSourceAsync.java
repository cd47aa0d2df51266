/*
 * Asynchronous counterpart of the ADT source service, for which GWT generates a proxy. Each method
 * mirrors one synchronous method by dropping its return type and adding a callback that receives
 * that result or the thrown exception. Calls return at once, and the result arrives later in the
 * callback.
 */
package com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public interface EhrRS_AdtSourceAsync {
	
	void insertPatient (EhrPatientRq ehrClientReq, AsyncCallback<EhrPatientRsp> async);
	
	void updatePatient (EhrPatientRq ehrClientReq, AsyncCallback<EhrPatientRsp> async);

	void mergePatient(EhrMergePatientRq ehrClientReq, AsyncCallback<EhrPatientRsp> async);

	void deletePatient (EhrPatientRq ehrClientReq, AsyncCallback<EhrPatientRsp> async);
	
	void createPID(EhrAdtPidRq ehrClientReq, AsyncCallback<EhrPatIdRsp> async);

	/**
	 * Methods that take no request in the synchronous interface take only the callback here.
	 */
	void createLocalPID(AsyncCallback<EhrPatIdRsp> async);

	void createLocalXDSPID(AsyncCallback<EhrPatIdRsp> async);

	void getAdtInfo(AsyncCallback<EhrAdtInfoRsp> async);

	void createReport(EhrAdtReportRq ehrClientReq, AsyncCallback<ReportRsp> async);
}
