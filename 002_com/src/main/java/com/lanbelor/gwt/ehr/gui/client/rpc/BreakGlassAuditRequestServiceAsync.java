/*
 * Asynchronous form of the audit write; the Void callback signals only completion or failure.
 */
package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public interface BreakGlassAuditRequestServiceAsync {

	/**
	 * Write break glass audit.
	 */
	public void writeBreakGlassAudit(DocumentClientDto doc, AsyncCallback<Void> callback);
}
