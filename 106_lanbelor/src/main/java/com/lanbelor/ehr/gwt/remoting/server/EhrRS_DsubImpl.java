/*
 * Forwards the client's subscription calls to the DSUB plugin of the current EHR session, one
 * plugin method per service method, each with a fresh plugin connection context and null as the
 * last argument.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsub;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The document subscription service (DSUB): subscriptions and the user's notified documents through the session's
 * DSUB plugin.
 */
public class EhrRS_DsubImpl extends SpiritRemoteServiceServlet implements EhrRS_Dsub {

	private static final long serialVersionUID = 1L;

	/**
	 * Looked up again on every call, so each request uses whichever plugin the caller's session
	 * holds at that moment.
	 */
	private XdsDsubEBPAccess plugin() throws EhrException {
		return (XdsDsubEBPAccess) getEhrSession().getPluginAccess(XdsDsubEBPCreator.PLUGIN_NAME);
	}

	@Override
	public EhrDsubRsp subscribe(EhrDsubReq rq) throws EhrException {
		return plugin().subscribe(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrDsubRsp getNewSubscriptionsForUser(EhrDsubsEmptyReq rq) throws EhrException {
		return plugin().getNewSubscriptionsForUser(rq, createEhrBasePluginConnectionContext(), null);
	}
}
