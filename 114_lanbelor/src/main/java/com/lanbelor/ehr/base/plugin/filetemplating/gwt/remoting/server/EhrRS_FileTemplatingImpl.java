/*
 * Server side of the RPC, served through the base servlet class: each request is forwarded
 * unchanged to the plugin the caller's session registers as "FileTemplatingEBP", and that plugin's
 * response is returned as is.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.client.EhrRS_FileTemplating;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_FileTemplatingImpl extends SpiritRemoteServiceServlet implements EhrRS_FileTemplating
{
   private static final long serialVersionUID = 5641294983594809610L;

   @Override
   public FileTemplateCreationRsp createFileTemplate(FileTemplateCreationRq rq) throws EhrException
   {
      // The cast assumes the plugin found under that name implements FileTemplatingEBPAccess; if
      // it does not, a ClassCastException is thrown.
      return ((FileTemplatingEBPAccess) getEhrSession().getPluginAccess("FileTemplatingEBP")).createFileTemplate(rq);
   }
}
