/*
 * Handles submit calls for this plugin by fetching the registered NonKisSubmitHandler and running
 * its submit executor with the request, connection context and log. The executor's result is cast
 * back to the submit response. The plugin's configuration is bound through one static COB
 * descriptor. The constructor hands that descriptor to the base plugin together with the session.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.handler.NonKisSubmitHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class NonKisSubmitEBP extends EhrBasePlugin<NonKisSubmitEBPCfg> implements NonKisSubmitEBPAccess
{
	/**
	 * Shared by every instance of the plugin. It filters configuration objects by the class
	 * NonKisSubmitEBPCfg, and that same class is also given as the value type.
	 */
	private static final COBCfg<NonKisSubmitEBPCfg> ebpCobCfg = new COBCfg<>(
		new COBIteratorFilterClass(NonKisSubmitEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
		NonKisSubmitEBPCfg.class, null, false, NonKisSubmitEBPCfg.class.getSimpleName());
	
	NonKisSubmitEBP( EhrSessionBase session ) throws Exception
	{
		super(session, ebpCobCfg);
	}
	
	@Override
	public String getPluginName()
	{
		return NonKisSubmitEBP.class.getSimpleName();
	}

	@Override
	public XdsSrcSubmitRsp submit( XdsSrcSubmitReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t )
	throws EhrException 
	{
		// Whatever is registered under HANDLER_NAME must be a NonKisSubmitHandler, or this cast
		// throws ClassCastException.
		NonKisSubmitHandler nonKisSubmitHandler = (NonKisSubmitHandler) getHandler(NonKisSubmitHandler.HANDLER_NAME);
		return (XdsSrcSubmitRsp) nonKisSubmitHandler.getSubmitExec().execBase(request, connectionContext, t);
	}
}
