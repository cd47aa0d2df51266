/*
 * Asynchronous form of the submit call for GWT clients: the response or the EhrException arrives
 * through the callback instead of a return value.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

/**
 * The async counterpart of EhrRS_NonKisSubmit.
 */
public interface EhrRS_NonKisSubmitAsync 
{
	public void submit( XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> callback );
}
