package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the reporting service: the report templates of a template group.
 */
@RemoteServiceRelativePath("EhrRS_Reporting")
public interface EhrRS_Reporting extends RemoteService {
	ReportTemplatesRsp getReportTemplates(ReportTemplateRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_ReportingAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_ReportingAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_ReportingAsync) GWT.create(EhrRS_Reporting.class);
			return instance;
		}
	}
}
