/*
 * Forwards a report template request to the reporting plugin of the caller's EHR session, with a
 * new plugin connection context and null as the last argument, and returns the plugin's response
 * unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPAccess;
import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPCreator;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Reporting;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The reporting service: the report templates of a template group, through the session's reporting plugin.
 */
public class EhrRS_ReportingImpl extends SpiritRemoteServiceServlet implements EhrRS_Reporting {

	private static final long serialVersionUID = 1L;

	@Override
	public ReportTemplatesRsp getReportTemplates(ReportTemplateRq rq) throws EhrException {
		// A plugin of another type registered under the reporting name fails the cast with
		// ClassCastException.
		return ((ReportingEBPAccess) getEhrSession().getPluginAccess(ReportingEBPCreator.PLUGIN_NAME)).getReportTemplates(rq, createEhrBasePluginConnectionContext(), null);
	}
}
