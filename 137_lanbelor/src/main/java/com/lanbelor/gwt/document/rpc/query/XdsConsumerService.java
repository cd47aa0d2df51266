/*
 * Submits an XDS source request through the EhrRS_XdsSource remoting proxy, the same call
 * XdsSourceService makes; this class implements no interface.
 */
package com.lanbelor.gwt.document.rpc.query;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;

/**
 * The Class XdsConsumerService.
 */
public class XdsConsumerService {
	
	/**
	 * Submit document.
	 *
	 * @param rq
	 *            the rq
	 * @param callback
	 *            the callback
	 */
	public void submitDocument(XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> callback) {
		GWT.log("submitDocument-Start");
		EhrRS_XdsSource.Util.getInstance().submit(rq, callback);
		// Printed once the submit is dispatched, not when its reply arrives.
		GWT.log("submitDocument-End");
	}
}
