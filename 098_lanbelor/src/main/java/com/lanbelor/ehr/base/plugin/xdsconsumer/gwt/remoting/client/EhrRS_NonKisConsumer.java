/*
 * GWT RPC interface for the browser side. The annotation binds it to the servlet path
 * EhrRS_NonKisConsumer, and Util lazily creates one shared async proxy through GWT.create.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_NonKisConsumer")
public interface EhrRS_NonKisConsumer extends RemoteService {
   /**
    * Remote service util class.
    */
   static class Util {
      private static EhrRS_NonKisConsumerAsync instance;

      public static EhrRS_NonKisConsumerAsync getInstance() {
         // Creates the proxy on the first call and returns the same instance afterwards.
         if (instance == null) {
            instance = (EhrRS_NonKisConsumerAsync) GWT.create(EhrRS_NonKisConsumer.class);
         }
         return instance;
      }
   }

   EhrXdsQRsp queryDocument(EhrXdsQArgsReq request) throws EhrException;
}
