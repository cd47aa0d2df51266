/*
 * Wires the intercommunication plugin into a session. The constructor hands the session and a
 * shared configuration descriptor to the plugin base. storePat looks up the handler registered as
 * InterComHandler and runs its storePat executor with the request, connection context and log, so
 * all of the real work happens in the handler.
 */
package com.lanbelor.ehr.base.plugin.interCom;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.base.plugin.interCom.handler.InterComHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The intercommunication plugin; its call goes to its handler.
 */
final class InterComEBP extends EhrBasePlugin<InterComEBPCfg> implements InterComEBPAccess {

	/**
	 * One descriptor shared by every instance, selecting InterComEBPCfg objects from the
	 * EhrBaseService configuration.
	 */
	private final static COBCfg<InterComEBPCfg> ebpCobCfg = new COBCfg<InterComEBPCfg>(new COBIteratorFilterClass(InterComEBPCfg.class),
			EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, InterComEBPCfg.class, null, false, "InterComEBPCfg");

	InterComEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
	}

	@Override
	public String getPluginName() {
		// The same constant the creator declares, so the plugin and its creator name one plugin.
		return InterComEBPCreator.PLUGIN_NAME;
	}

	@Override
	public ICStoreResponse storePat(ICStorePatReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// The handler is looked up on every call, and the cast fails with ClassCastException if
		// the handler under that name is not an InterComHandler.
		return ((InterComHandler) getHandler(InterComHandler.HANDLER_NAME)).getStorePatExec().execBase(rq, connectionContext, t);
	}
}
