/*
 * Passes three workflow calls from the web client (definition query, document retrieval and
 * document submission) to the XDW plugin of the caller's EHR session. Each call resolves the
 * plugin through plugin(), adds a new connection context and null as the last argument, and
 * returns the plugin's response or EhrException unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdw.XdwEBPAccess;
import com.lanbelor.ehr.base.plugin.xdw.XdwEBPCreator;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The XDW workflow service: workflow definitions, and workflow documents retrieved and submitted, through the
 * session's XDW plugin.
 */
public class EhrRS_XdwImpl extends SpiritRemoteServiceServlet implements EhrRS_Xdw {

	private static final long serialVersionUID = 1L;

	/**
	 * Looked up on every call, so each request reaches the plugin of its own session; a plugin of
	 * another type fails the cast.
	 */
	private XdwEBPAccess plugin() throws EhrException {
		return (XdwEBPAccess) getEhrSession().getPluginAccess(XdwEBPCreator.PLUGIN_NAME);
	}

	@Override
	public XdwQRsp queryWorkflowDefinition(XdwQRq rq) throws EhrException {
		return plugin().queryWorkflowDefinition(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public XdwRetrieveRsp retrieveWorkflowDocument(XdwRetrieveRq rq) throws EhrException {
		return plugin().retrieveWorkflowDocument(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public XdwSubmitRsp submitWorkflowDocument(XdwSubmitRq rq) throws EhrException {
		return plugin().submitWorkflowDocument(rq, createEhrBasePluginConnectionContext(), null);
	}
}
