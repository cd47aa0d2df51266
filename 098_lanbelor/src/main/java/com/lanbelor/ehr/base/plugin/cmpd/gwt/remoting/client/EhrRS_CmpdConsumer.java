/*
 * Declares the pharmacy query contract that browser code calls over GWT RPC, bound to the servlet
 * path in the annotation. The nested Util holder creates one async proxy and shares it.
 */
package com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

@RemoteServiceRelativePath("EhrRS_CmpdConsumer")
public interface EhrRS_CmpdConsumer extends RemoteService
{
    EhrXdsQRsp queryPharmacy(EhrXdsQArgsReq cmpdQArg) throws Exception;

    public static class Util
    {
        private static EhrRS_CmpdConsumerAsync instance;

        public static EhrRS_CmpdConsumerAsync getInstance()
        {
            // The proxy is created on the first call only and reused afterwards. The check has no
            // lock because GWT client code runs on the single browser thread.
            if (instance == null)
            {
                instance = (EhrRS_CmpdConsumerAsync) GWT.create(EhrRS_CmpdConsumer.class);
            }
            return instance;
        }
    }
}
