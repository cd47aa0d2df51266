/*
 * Declares the GWT RPC calls at relative path EhrRS_DblMng: duplicate and link queries, detail
 * lookup, administrative changes, and report creation, listing and deletion. Client code reaches
 * it only through the asynchronous proxy Util.getInstance returns; each method declares
 * EhrException for server failures.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;

/**
 * The GWT RPC service of the duplicate (doublet) management service: potential duplicates, links and their reports.
 */
@RemoteServiceRelativePath("EhrRS_DblMng")
public interface EhrRS_DblMng extends RemoteService {
	/**
	 * Shares request and response types with queryLinkedOfPatient, so the method name alone
	 * selects the server operation.
	 */
	DblMngQueryRsp queryPotentialDuplicatePatients(DblMngQueryRq rq) throws EhrException;

	DblMngQueryRsp queryLinkedOfPatient(DblMngQueryRq rq) throws EhrException;

	DblMngDetailRsp queryDetail(DblMngRq rq) throws EhrException;

	/**
	 * move and undeclareDifferent take DblMng2PatAdministrationRq, while unlink and
	 * undeclareDuplicate take DblMng1PatAdministrationRq; all four answer with
	 * DblMngAdministrationRsp.
	 */
	DblMngAdministrationRsp move(DblMng2PatAdministrationRq rq) throws EhrException;

	DblMngAdministrationRsp undeclareDifferent(DblMng2PatAdministrationRq rq) throws EhrException;

	DblMngAdministrationRsp unlink(DblMng1PatAdministrationRq rq) throws EhrException;

	DblMngAdministrationRsp undeclareDuplicate(DblMng1PatAdministrationRq rq) throws EhrException;

	ReportRsp createPairReport(DblMngRq rq) throws EhrException;

	ReportRsp createDetailReport(DblMngRq rq) throws EhrException;

	/**
	 * The only method without a request argument.
	 */
	ReportRsp createPredefinedReport() throws EhrException;

	/**
	 * Same request and response types as createPairReport; only the server method differs.
	 */
	ReportRsp createPairReportAsynchronous(DblMngRq rq) throws EhrException;

	ReportRsp createDetailReportAsynchronous(DblMngRq rq) throws EhrException;

	ReportListRsp listReport(ReportListRq rq) throws EhrException;

	/**
	 * Answers with a ReportListRsp, the same type listReport returns.
	 */
	ReportListRsp deleteReport(ReportDeleteRq rq) throws EhrException;

	public static class Util {
		/**
		 * Cached proxy shared by all callers in the page.
		 */
		private static EhrRS_DblMngAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_DblMngAsync getInstance() {
			// A plain null check suffices because GWT client code runs on the browser's single
			// JavaScript thread.
			if (instance == null)
				instance = (EhrRS_DblMngAsync) GWT.create(EhrRS_DblMng.class);
			return instance;
		}
	}
}
