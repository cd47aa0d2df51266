/*
 * Non-blocking counterpart of EhrRS_ATNA, implemented by the proxy that
 * EhrRS_ATNA.Util.getInstance creates.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;

/**
 * The asynchronous interface of EhrRS_ATNA.
 */
public interface EhrRS_ATNAAsync {
	/**
	 * Returns at once; the report or a server EhrException reaches the callback later.
	 */
	void queryAuditTrailsOfPatient(ATPatRq rq, AsyncCallback<ReportRsp> callback);
}
