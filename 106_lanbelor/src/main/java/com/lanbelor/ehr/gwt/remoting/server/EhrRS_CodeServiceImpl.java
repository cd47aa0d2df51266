/*
 * Forwards the client's session-property request to the code service plugin of the caller's EHR
 * session, along with a freshly built plugin connection context, and returns the plugin's answer
 * unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCreator;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeService;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The session properties of the code service (CodeServiceEBP) of the session.
 */
public class EhrRS_CodeServiceImpl extends SpiritRemoteServiceServlet implements EhrRS_CodeService {

	/**
	 * Fixed serialization version for this servlet class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Any EhrException raised by the plugin lookup or call passes straight through to the GWT
	 * client.
	 */
	@Override
	public SessionPropRsp setSessionProperties(SessionPropRq rq) throws EhrException {
		// A new connection context is created on every call rather than being kept in the servlet.
		return ((CodeServiceEBPAccess) getEhrSession().getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME)).setSessionProperties(rq,
				createEhrBasePluginConnectionContext(), null);
	}
}
