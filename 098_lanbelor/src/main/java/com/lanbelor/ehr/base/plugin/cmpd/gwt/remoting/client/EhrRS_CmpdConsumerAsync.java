/*
 * Async form of the query contract: the response or any thrown exception reaches the caller
 * through the callback.
 */
package com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

public interface EhrRS_CmpdConsumerAsync
{
    void queryPharmacy(EhrXdsQArgsReq cmpdQArg, AsyncCallback<EhrXdsQRsp> callback);
}
