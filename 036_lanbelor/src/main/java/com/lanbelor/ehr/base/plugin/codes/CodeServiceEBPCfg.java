package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration of the code service plugin: the element "CodeServiceEBP" below the EhrBaseService.
 */
public class CodeServiceEBPCfg extends EhrConfigBaseCS {

  private static final long serialVersionUID = 1L;

  static {
    COBClassModel.instance().addClassDef(CodeServiceEBPCreator.PLUGIN_NAME, CodeServiceEBPCfg.class, "configuration of the code service plugin");
  }

  /**
   * Loads the class, which registers it with the class model.
   */
  public static void init() {
  }
}
