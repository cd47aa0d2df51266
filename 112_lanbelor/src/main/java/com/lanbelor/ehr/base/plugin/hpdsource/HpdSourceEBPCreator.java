package com.lanbelor.ehr.base.plugin.hpdsource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the HPD source plugin for a session.
 */
public class HpdSourceEBPCreator extends EhrBasePluginCreator {

   public static final String PLUGIN_NAME = "HpdSourceEBP";

   @Override
   protected HpdSourceEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
      return new HpdSourceEBP(session);
   }

   /**
    * Touching HpdSourceEBPCfg here runs its static registration before any plugin instance is
    * created.
    */
   @Override
   public void initCOB() {
      HpdSourceEBPCfg.init();
   }
}
