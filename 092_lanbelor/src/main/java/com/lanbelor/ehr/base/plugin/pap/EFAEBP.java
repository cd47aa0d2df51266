/*
 * The EFA plugin of a session. It hands the shared configuration description to the base
 * constructor. Each of its three access calls looks up the EFAHandler by name, takes the matching
 * exec and runs it through execBase with the request, connection context and log. The handler is
 * looked up again on every call rather than kept.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.base.plugin.pap.handler.EFAHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The EFA plugin: each access call runs an exec of its handler.
 */
final class EFAEBP extends EhrBasePlugin<EFAEBPCfg> implements EFAEBPAccess
{
	/**
	 * One configuration description, shared by every instance of the plugin, that names EFAEBPCfg
	 * as the configuration class and "EFAEBPCfg" as its name.
	 */
	private static final COBCfg<EFAEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(EFAEBPCfg.class), EhrBaseService.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EFAEBPCfg.class, null, false, "EFAEBPCfg");

	EFAEBP(EhrSessionBase session) throws Exception
	{
		super(session, ebpCobCfg);
	}

	public String getPluginName()
	{
		// The same name that EFAEBPCreator declares for the plugin.
		return EFAEBPCreator.PLUGIN_NAME;
	}

	private EFAHandler getEFAHandler() throws EhrException
	{
		// The cast depends on the handler registered under that name being an EFAHandler; any
		// other type throws ClassCastException.
		return (EFAHandler) getHandler(EFAHandler.HANDLER_NAME);
	}

	@Override
	public EFACreateRsp createEFAFolderWithPermission(EFACreateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getEFAHandler().getCreateExec().execBase(rq, connectionContext, t);
	}

	@Override
	public EFAQueryRsp queryEFAFolderPermission(EFAQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getEFAHandler().getQueryExec().execBase(rq, connectionContext, t);
	}

	@Override
	public EFAUpdateRsp updateEFAFolderPermission(EFAUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getEFAHandler().getUpdateExec().execBase(rq, connectionContext, t);
	}
}
