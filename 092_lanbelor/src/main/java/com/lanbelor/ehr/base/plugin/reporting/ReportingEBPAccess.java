package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportCreateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The reporting plugin: the report templates of its configuration (each an XSL stylesheet that makes XHTML of the
 * report's data), reports made from them (kept in the session's data store, loaded through the loader servlet) and
 * the reports the session created, listed and deleted.
 */
public interface ReportingEBPAccess extends EhrBasePluginAccess
{
	/** the templates of the request's group, each as {label, template} */
	ReportTemplatesRsp getReportTemplates(ReportTemplateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/** a print form of a patient's document (its content retrieved through the XDS consumer plugin) */
	ReportRsp createReport(XdsReportReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/** a report of the request's data (an XML document) with the request's template and format */
	ReportRsp createReport(ReportCreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/** the reports the session created */
	ReportListRsp listReport(ReportListRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/** deletes the reports of the request's ids; answers the reports left */
	ReportListRsp deleteReport(ReportDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
