/*
 * Base plugin that answers audit-event queries for an EHR session by handing each call to a
 * handler it looks up by name. The constructor gives the shared configuration descriptor to the
 * base plugin and registers a servlet executer on the session. Each query method fetches the
 * handler again, picks one of two executors and passes the request, plus an optional STLSoap log,
 * to its execBase. The result is then cast to the response type.
 */
package com.lanbelor.ehr.base.plugin.a2r2client;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.base.plugin.a2r2client.handler.A2R2ClientHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class A2R2ClientEBP
	extends			EhrBasePlugin<A2R2ClientEBPCfg>
	implements		A2R2ClientEBPAccess
{

/***** Constants **************************************************************/

  private final static COBCfg<A2R2ClientEBPCfg> ebpCobCfg =
    new COBCfg<A2R2ClientEBPCfg>(
		  new COBIteratorFilterClass<A2R2ClientEBPCfg>(
		    A2R2ClientEBPCfg.class),
		  EhrBaseService.class,
		  COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
		  A2R2ClientEBPCfg.class,
		  null,
		  false,
		  "A2R2ClientEBPCfg");

/***** Constructor ************************************************************/

	A2R2ClientEBP(EhrSessionBase session) throws Exception
	{
		// The shared descriptor filters codesystem entries by the A2R2ClientEBPCfg class and
		// resolves values only from the codesystem (COB_ONLY).
		super(session, ebpCobCfg);

		// define supported actions for servlet of this plugin
		session.addServletExecuter(
			A2R2ClientEBPServletExecuter.ACTION,
			new A2R2ClientEBPServletExecuter() );
	}

  public String getPluginName() { return A2R2ClientEBPCreator.PLUGIN_NAME; };

	public String getPluginVendor() { return "Tiani Spirit GmbH"; }

  public String getPluginVersion() { return "1.0"; }

/***** getA2R2ClientHandler ****************************************************/

	private A2R2ClientHandler getA2R2ClientHandler()
		throws EhrException
	{
		// The handler is looked up by this fixed name on every call. The cast throws
		// ClassCastException if another type is registered under that name.
		return (A2R2ClientHandler) this.getHandler("A2R2ClientHandler");
	}

/***** plugin methods *********************************************************/

  public A2R2ClientQueryAuditEventsRsp queryAuditEvents(
			A2R2ClientQueryAuditEventsRq rq)
		throws EhrException
	{
		// With no caller-supplied log, null is passed as the STLSoap argument to execBase.
		return ((A2R2ClientQueryAuditEventsRsp)
			this.getA2R2ClientHandler().getQueryAuditEventsExec().execBase(rq, null));
	}

	@Override
	public A2R2ClientQueryAuditEventsRsp queryAuditEvents(
			A2R2ClientQueryAuditEventsRq rq, STLSoap t)
		throws EhrException
	{
		return ((A2R2ClientQueryAuditEventsRsp)
			this.getA2R2ClientHandler().getQueryAuditEventsExec().execBase(rq, t));
	}

	public A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(
			A2R2ClientQueryAuditEventsRq rq, STLSoap t)
		throws EhrException
	{
		// Same flow as queryAuditEvents, but through the current-user executor. The choice of
		// executor is the only difference between the two query families.
		return ((A2R2ClientQueryAuditEventsRsp)
			this.getA2R2ClientHandler().getQueryAuditEventsOfCurrentUserExec().execBase(rq, t));
	}

	public A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(
			A2R2ClientQueryAuditEventsRq rq)
		throws EhrException
	{
		return ((A2R2ClientQueryAuditEventsRsp)
			this.getA2R2ClientHandler().getQueryAuditEventsOfCurrentUserExec()
			  .execBase(rq, null));
	}

}
