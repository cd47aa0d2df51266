/*
 * Implements IXdsSourceService by forwarding each submit request and its callback to the
 * EhrRS_XdsSource remoting proxy, between start and end log messages.
 */
package com.lanbelor.gwt.document.rpc.submit;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;

/**
 * The Class XdsSourceService.
 */
public class XdsSourceService implements IXdsSourceService {
	
	/**
	 * Submit document.
	 * 
	 * @param rq
	 *            the rq
	 * @param callback
	 *            the callback
	 */
	@Override
	public void submitDocument(XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> callback) {
		GWT.log("submitDocument-Start");
		// The reply or failure arrives later through callback; submitDocument returns right after
		// dispatch.
		EhrRS_XdsSource.Util.getInstance().submit(rq, callback);
		GWT.log("submitDocument-End");
	}

}
