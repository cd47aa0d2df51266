/*
 * Factory that builds a CmpdConsumerEBP for a session and prepares the code-system class models
 * its configuration uses.
 */
package com.lanbelor.ehr.base.plugin.cmpd;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

/** 
 * The CmpdConsumerEBPCreator is responsible for CmpdConsumerEBP creation.
 */
public class CmpdConsumerEBPCreator extends EhrBasePluginCreator {

  public static final String PLUGIN_NAME = "CmpdConsumerEBP";

  @Override
  protected CmpdConsumerEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
    return new CmpdConsumerEBP(session);
  }

  /**
   * Initialize CodeSystem classmodels.
   */
  @Override
  public void initCOB() {
    COBClassModelValueSet.init();
    // The method body is empty; calling it loads CmpdConsumerEBPCfg, so its static blocks register
    // the config class and, through CmpdConsumerImpl.init, the consumer class.
    CmpdConsumerEBPCfg.init();
  }
}
