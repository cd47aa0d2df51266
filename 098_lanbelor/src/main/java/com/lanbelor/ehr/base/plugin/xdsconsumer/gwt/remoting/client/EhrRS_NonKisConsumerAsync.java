/*
 * Async counterpart of EhrRS_NonKisConsumer; the result arrives through the callback instead of a
 * return value.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

public interface EhrRS_NonKisConsumerAsync {
	void queryDocument(EhrXdsQArgsReq request, AsyncCallback<EhrXdsQRsp> callback); 
}
