/*
 * Contract for the audit-event query plugin. It offers two query families, events in general and
 * events of the current user, each with and without an STLSoap transaction log argument.
 */
package com.lanbelor.ehr.base.plugin.a2r2client;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access interface of the A2R2 client base plugin for querying audit events.
 */

public interface	A2R2ClientEBPAccess
	extends			EhrBasePluginAccess {

/***** plugin methods *********************************************************/

	A2R2ClientQueryAuditEventsRsp queryAuditEvents(
			A2R2ClientQueryAuditEventsRq rq)
		throws EhrException;

	public A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(
			A2R2ClientQueryAuditEventsRq rq)
		throws EhrException;

	/**
	 * Overloads that take an STLSoap pass it on to the executor. In A2R2ClientEBP the one-argument
	 * forms send null instead.
	 */
	A2R2ClientQueryAuditEventsRsp queryAuditEvents(
			A2R2ClientQueryAuditEventsRq rq, STLSoap t)
		throws EhrException;

	A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(
			A2R2ClientQueryAuditEventsRq rq, STLSoap t)
		throws EhrException;

}
