/*
 * Asynchronous client view of the export service: each call returns at once, and the response or
 * failure arrives through the callback.
 */
package com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;

public interface EhrRS_XdmExportAsync {
	
	void exportPatientContent(XdmExportContentReq rq, AsyncCallback<XdmExportContentRsp> callback);
	
}
