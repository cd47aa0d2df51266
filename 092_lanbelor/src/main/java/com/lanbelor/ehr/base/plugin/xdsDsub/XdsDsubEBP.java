/*
 * The session's DSUB plugin object. It loads its XdsDsubEBPCfg through the class-level COBCfg and
 * routes each access call to the XdsDsubHandler registered under that handler's name. Each call
 * goes through the handler's exec wrapper together with the caller's connection context.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.handler.XdsDsubHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The DSUB plugin; each call goes to its handler.
 */
final class XdsDsubEBP extends EhrBasePlugin<XdsDsubEBPCfg> implements XdsDsubEBPAccess {

	/**
	 * Selects configuration objects of class XdsDsubEBPCfg; being static, it is shared by every
	 * plugin instance.
	 */
	private final static COBCfg<XdsDsubEBPCfg> ebpCobCfg = new COBCfg<XdsDsubEBPCfg>(new COBIteratorFilterClass(XdsDsubEBPCfg.class),
			EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdsDsubEBPCfg.class, null, false, "XdsDsubEBPCfg");

	XdsDsubEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
	}

	@Override
	public String getPluginName() {
		return XdsDsubEBPCreator.PLUGIN_NAME;
	}

	/**
	 * Looked up on each call rather than kept, and cast to the concrete handler to reach its exec
	 * getters.
	 */
	private XdsDsubHandler handler() throws EhrException {
		return (XdsDsubHandler) getHandler(XdsDsubHandler.HANDLER_NAME);
	}

	@Override
	public EhrDsubRsp subscribe(EhrDsubReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return handler().getSubscribeExec().execBase(rq, connectionContext, t);
	}

	/**
	 * The request carries no data; the handler answers for the session's user.
	 */
	@Override
	public EhrDsubRsp getNewSubscriptionsForUser(EhrDsubsEmptyReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return handler().getSubscriptionsExec().execBase(rq, connectionContext, t);
	}
}
