/*
 * Routes the three workflow calls of the access interface to execs taken from one handler looked
 * up by name. Each call passes its request, connection context and transaction log object straight
 * to that exec's execBase and returns the exec's response unchanged. The configuration is
 * described once per class by a static descriptor, which the constructor hands to the base class.
 */
package com.lanbelor.ehr.base.plugin.xdw;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdw.handler.XdwHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The XDW plugin: each access call runs an exec of its handler.
 */
final class XdwEBP extends EhrBasePlugin<XdwEBPCfg> implements XdwEBPAccess
{
	/**
	 * Built once for the class and passed to the base constructor; it names XdwEBPCfg as the
	 * configuration class, selected by a class filter on XdwEBPCfg, resolved with COB_ONLY and
	 * registered under the key "XdwEBPCfg".
	 */
	private static final COBCfg<XdwEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(XdwEBPCfg.class), EhrBaseService.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdwEBPCfg.class, null, false, "XdwEBPCfg");

	XdwEBP(EhrSessionBase session) throws Exception
	{
		super(session, ebpCobCfg);
	}

	public String getPluginName()
	{
		return XdwEBPCreator.PLUGIN_NAME;
	}

	/**
	 * The handler is looked up again on every call and not cached. The cast assumes that whatever
	 * is registered under HANDLER_NAME is an XdwHandler; any other type throws ClassCastException.
	 */
	private XdwHandler getXdwHandler() throws EhrException
	{
		return (XdwHandler) getHandler(XdwHandler.HANDLER_NAME);
	}

	/**
	 * Both the handler lookup and the exec run can throw EhrException, and either one reaches the
	 * caller unchanged.
	 */
	@Override
	public XdwQRsp queryWorkflowDefinition(XdwQRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdwHandler().getQueryWorkflowDefinitionExec().execBase(rq, connectionContext, t);
	}

	@Override
	public XdwRetrieveRsp retrieveWorkflowDocument(XdwRetrieveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdwHandler().getRetrieveWorkflowDocumentExec().execBase(rq, connectionContext, t);
	}

	@Override
	public XdwSubmitRsp submitWorkflowDocument(XdwSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdwHandler().getSubmitWorkflowDocumentExec().execBase(rq, connectionContext, t);
	}
}
