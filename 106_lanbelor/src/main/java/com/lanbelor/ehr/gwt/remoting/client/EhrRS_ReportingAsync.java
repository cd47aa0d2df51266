/*
 * Callback counterpart of EhrRS_Reporting, delivering ReportTemplatesRsp or an EhrException.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;

/**
 * The asynchronous interface of EhrRS_Reporting.
 */
public interface EhrRS_ReportingAsync {
	void getReportTemplates(ReportTemplateRq rq, AsyncCallback<ReportTemplatesRsp> callback);
}
