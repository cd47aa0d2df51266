/*
 * Declares the GWT RPC contract for creating a file template, bound to the servlet path relative
 * to the module base URL. Util hands out one lazily created async proxy that client code calls
 * instead of this interface.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_FileTemplating")
public interface EhrRS_FileTemplating extends RemoteService
{
   /**
    * Utility class to get the async FileTemplating service.
    */
   public static class Util
   {
      private static EhrRS_FileTemplatingAsync instance;

      public static EhrRS_FileTemplatingAsync getInstance()
      {
         // The proxy is created on the first call only and reused afterwards, so every caller
         // shares the same instance.
         if (instance == null)
         {
            instance = (EhrRS_FileTemplatingAsync) GWT.create(EhrRS_FileTemplating.class);
         }
         return instance;
      }
   }

   /**
    * Request and response cross the wire through GWT serialization; server-side failures reach the
    * client as EhrException.
    */
   public FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq Rq) throws EhrException;
}
