/*
 * Contract for submitting an XDS document asynchronously; the response or a failure is delivered
 * through the callback.
 */
package com.lanbelor.gwt.document.rpc.submit;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

public interface IXdsSourceService {
	
	public void submitDocument(XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> callback);
}
