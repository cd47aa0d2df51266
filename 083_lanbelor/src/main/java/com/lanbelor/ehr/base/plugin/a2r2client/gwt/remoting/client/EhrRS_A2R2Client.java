package com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;

/**
 * GWT-RPC Service definitions for the A2R2ClientEBP
 */
@RemoteServiceRelativePath("EhrRS_A2R2Client")
public interface EhrRS_A2R2Client extends RemoteService {

	/**
	 * Provides methods to access the EhR (e.g. getInstance()).
	 */
	public static class Util {
		/** Asynchronous access to the RPC Interface. */
		private static EhrRS_A2R2ClientAsync instance;

		/** Get the <code>EhrRS_A2R2ClientAsync</code> interface.
		 * @return <code>EhrRS_A2R2ClientAsync</code>. */
		public static EhrRS_A2R2ClientAsync getInstance() {
			if( instance == null ) {
				instance = (EhrRS_A2R2ClientAsync) GWT.create( EhrRS_A2R2Client.class );
			}

			return instance;
		}
	}

	/**
	 * Executes a queryAuditEvents Request with the given arguments.
	 * 
	 * @param rq A2R2ClientQueryAuditEventsRq
	 * @return A2R2ClientQueryAuditEventsRsp includes the queryResponse of the A2R2QueryClient.
	 * @throws Exception if queryAuditEvents causes an Exception.
	 */
	public A2R2ClientQueryAuditEventsRsp queryAuditEvents(A2R2ClientQueryAuditEventsRq rq) throws Exception;

	/**
	 * Executes a queryAuditEventsOfCurrentUser Request with the given arguments.
	 * 
	 * @param rq A2R2ClientQueryAuditEventsRq
	 * @return A2R2ClientQueryAuditEventsRsp includes the queryResponse of the A2R2QueryClient.
	 * @throws Exception if queryAuditEventsOfCurrentUser causes an Exception.
	 */
	public A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(A2R2ClientQueryAuditEventsRq rq) throws Exception;
}
