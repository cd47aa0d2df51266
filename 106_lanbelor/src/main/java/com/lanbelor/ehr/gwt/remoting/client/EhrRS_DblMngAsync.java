/*
 * Non-blocking form of EhrRS_DblMng, used through the proxy from EhrRS_DblMng.Util.getInstance.
 * Every method keeps the remote method's parameters and adds an AsyncCallback typed with its
 * return type; calls return at once, and the response or a thrown EhrException arrives later in
 * onSuccess or onFailure.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMng1PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngDetailRsp;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;

/**
 * The asynchronous interface of EhrRS_DblMng.
 */
public interface EhrRS_DblMngAsync {
	/**
	 * Keep parameter order and types aligned with EhrRS_DblMng; GWT matches the two interfaces by
	 * method name and signature, and a mismatch fails the GWT compile.
	 */
	void queryPotentialDuplicatePatients(DblMngQueryRq rq, AsyncCallback<DblMngQueryRsp> callback);

	void queryLinkedOfPatient(DblMngQueryRq rq, AsyncCallback<DblMngQueryRsp> callback);

	void queryDetail(DblMngRq rq, AsyncCallback<DblMngDetailRsp> callback);

	void move(DblMng2PatAdministrationRq rq, AsyncCallback<DblMngAdministrationRsp> callback);

	void undeclareDifferent(DblMng2PatAdministrationRq rq, AsyncCallback<DblMngAdministrationRsp> callback);

	void unlink(DblMng1PatAdministrationRq rq, AsyncCallback<DblMngAdministrationRsp> callback);

	void undeclareDuplicate(DblMng1PatAdministrationRq rq, AsyncCallback<DblMngAdministrationRsp> callback);

	void createPairReport(DblMngRq rq, AsyncCallback<ReportRsp> callback);

	void createDetailReport(DblMngRq rq, AsyncCallback<ReportRsp> callback);

	/**
	 * Only a callback, since createPredefinedReport takes no request.
	 */
	void createPredefinedReport(AsyncCallback<ReportRsp> callback);

	void createPairReportAsynchronous(DblMngRq rq, AsyncCallback<ReportRsp> callback);

	void createDetailReportAsynchronous(DblMngRq rq, AsyncCallback<ReportRsp> callback);

	void listReport(ReportListRq rq, AsyncCallback<ReportListRsp> callback);

	/**
	 * The callback receives a ReportListRsp, as listReport's does.
	 */
	void deleteReport(ReportDeleteRq rq, AsyncCallback<ReportListRsp> callback);
}
