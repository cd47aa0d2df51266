/*
 * Async twin of the RPC interface: same request, but the response or failure goes to the callback
 * instead of being returned.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;

public interface EhrRS_FileTemplatingAsync
{
   public void createFileTemplate(FileTemplateCreationRq Rq, AsyncCallback<FileTemplateCreationRsp> callback);
}
