/*
 * Server side of the audit-event RPC service: each call looks up the plugin access registered as
 * "A2R2ClientEBP" in the current EHR session and forwards the request to it unchanged, returning
 * its response.
 */
package com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.a2r2client.A2R2ClientEBPAccess;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.client.EhrRS_A2R2Client;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;

public class EhrRS_A2R2ClientImpl extends SpiritRemoteServiceServlet implements EhrRS_A2R2Client {

	private static final long serialVersionUID = 908215874822471907L;

	@Override
	public A2R2ClientQueryAuditEventsRsp queryAuditEvents(A2R2ClientQueryAuditEventsRq rq) throws Exception {
		// The cast requires that the plugin access under this name implements A2R2ClientEBPAccess;
		// otherwise it throws a ClassCastException.
		return ((A2R2ClientEBPAccess) getEhrSession().getPluginAccess("A2R2ClientEBP")).queryAuditEvents(rq);
	}

	@Override
	public A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(A2R2ClientQueryAuditEventsRq rq) throws Exception {
		// Same lookup as above; only the delegated method differs.
		return ((A2R2ClientEBPAccess) getEhrSession().getPluginAccess("A2R2ClientEBP")).queryAuditEventsOfCurrentUser(rq);
	}
}
