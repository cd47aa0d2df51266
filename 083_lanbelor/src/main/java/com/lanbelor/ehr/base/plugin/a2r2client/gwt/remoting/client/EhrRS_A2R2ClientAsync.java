/*
 * Asynchronous counterpart of the EhrRS_A2R2Client RPC interface: each method takes the same
 * request plus a callback that receives either the response or the failure.
 */
package com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;

public interface EhrRS_A2R2ClientAsync {
	public void queryAuditEvents(A2R2ClientQueryAuditEventsRq rq, AsyncCallback<A2R2ClientQueryAuditEventsRsp> callback);

	public void queryAuditEventsOfCurrentUser(A2R2ClientQueryAuditEventsRq rq, AsyncCallback<A2R2ClientQueryAuditEventsRsp> callback);
}
