/*
 * Callback counterpart of EhrRS_Xdw. Each method returns void and hands its twin's response, or
 * the thrown EhrException, to the AsyncCallback.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;

/**
 * The asynchronous interface of EhrRS_Xdw.
 */
public interface EhrRS_XdwAsync {
	void queryWorkflowDefinition(XdwQRq rq, AsyncCallback<XdwQRsp> callback);

	void retrieveWorkflowDocument(XdwRetrieveRq rq, AsyncCallback<XdwRetrieveRsp> callback);

	void submitWorkflowDocument(XdwSubmitRq rq, AsyncCallback<XdwSubmitRsp> callback);
}
