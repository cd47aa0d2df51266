/*
 * Session-scoped reporting plugin that forwards each ReportingEBPAccess call to the
 * ReportingHandler registered under that handler's name. Its configuration is read as
 * ReportingEBPCfg through ebpCobCfg when the plugin is built. Only the XDS document variant of
 * createReport passes the connection context on; the other calls drop it, and listing ignores its
 * request entirely.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportCreateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.base.plugin.reporting.handler.ReportingHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The reporting plugin: each access call goes to its handler, which keeps the session's reports.
 */
final class ReportingEBP extends EhrBasePlugin<ReportingEBPCfg> implements ReportingEBPAccess
{
	/**
	 * Finds the ReportingEBPCfg element with resolver COB_ONLY, filtered to instances of that
	 * class, for the superclass to load.
	 */
	private static final COBCfg<ReportingEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(ReportingEBPCfg.class), EhrBaseService.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ReportingEBPCfg.class, null, false, "ReportingEBPCfg");

	ReportingEBP(EhrSessionBase session) throws Exception
	{
		super(session, ebpCobCfg);
	}

	public String getPluginName()
	{
		return ReportingEBPCreator.PLUGIN_NAME;
	}

	/**
	 * Looked up on each call rather than kept in a field; the cast fails if another handler type
	 * is registered under this name.
	 */
	private ReportingHandler getReportingHandler() throws EhrException
	{
		return (ReportingHandler) getHandler(ReportingHandler.HANDLER_NAME);
	}

	@Override
	public ReportTemplatesRsp getReportTemplates(ReportTemplateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getReportingHandler().getReportTemplates(rq, t);
	}

	@Override
	public ReportRsp createReport(XdsReportReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// The only call that hands the connection context to the handler, which needs it to
		// retrieve the patient's document content.
		return getReportingHandler().createReport(rq, connectionContext, t);
	}

	@Override
	public ReportRsp createReport(ReportCreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// A report from request data needs no XDS access, so the connection context stays here.
		return getReportingHandler().createReport(rq, t);
	}

	@Override
	public ReportListRsp listReport(ReportListRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// The request's fields are not used: the handler lists the session's reports as a whole.
		return getReportingHandler().listReport();
	}

	@Override
	public ReportListRsp deleteReport(ReportDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// The handler answers the reports left after deletion, not the deleted ones.
		return getReportingHandler().deleteReport(rq, t);
	}
}
