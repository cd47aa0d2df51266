package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the code service plugin of a session (named in the package's PluginCfg.xml).
 */
public class CodeServiceEBPCreator extends EhrBasePluginCreator {

  public static final String PLUGIN_NAME = "CodeServiceEBP";

  @Override
  protected CodeServiceEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
    return new CodeServiceEBP(session);
  }

  @Override
  public void initCOB() {
    CodeServiceEBPCfg.init();
  }
}
