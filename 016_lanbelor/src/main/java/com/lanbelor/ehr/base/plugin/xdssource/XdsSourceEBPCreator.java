/*
 * Creates a new XdsSourceEBP for each session passed to createPlugin. initCOB calls the static
 * init hooks of the plugin config class, the source config classes and the document-submit config
 * classes, so each of those classes has run its static initialization.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSourceImpl;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdwSourceImpl;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmit;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class XdsSourceEBPCreator extends EhrBasePluginCreator
{ 
   
   /**
    * This simple class name is also the key under which XdsSourceEBPCfg registers its config class
    * in its static block.
    */
   public static final String PLUGIN_NAME = XdsSourceEBP.class.getSimpleName();   
   
   @Override
   public XdsSourceEBP createPlugin(EhrSessionBase ehrSession) throws EhrException, Exception
   {
      return new XdsSourceEBP(ehrSession);
   }
   
   public void initCOB()
   {
      XdsSourceEBPCfg.init();
      XdsSourceImpl.init();
      XdwSourceImpl.init();
      DocumentSubmit.init();
      BppcDocumentSubmit.init();

   }

}
