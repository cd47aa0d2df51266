/*
 * RPC servlet that ignores the request and needs no session or plugin lookup, since it extends
 * plain RemoteServiceServlet.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.client.EhrRS_FileTemplating;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_FileTemplatingMockImpl extends RemoteServiceServlet implements EhrRS_FileTemplating
{
   private static final long serialVersionUID = 5078236814346567931L;

   @Override
   public FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq) throws EhrException
   {
      // Built with the no-argument constructor, so getUrl() on this response returns null.
      return new FileTemplateCreationRsp();
   }
}
