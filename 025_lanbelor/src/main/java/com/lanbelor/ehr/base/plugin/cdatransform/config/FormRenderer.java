/*
 * Configures one form renderer by a class code and a format code, both read once in afterInitCS()
 * and then served from fields. Until that step has run, both getters return null.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS;
import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class FormRenderer extends CP {

  private static final long serialVersionUID = 8181501859261060548L;

  /**
   * Empty; calling it loads the class so its static block registers FormRenderer.
   */
  public static void init() {}

  static {
    COBClassModel
        .instance()
        .addClassDef(
            "FormRenderer",
            FormRenderer.class,
            "FormRenderer");
    
  }

  private String classCode = null;
  private String formatCode = null;
  
  @Override
  public void afterInitCS() throws CodeSystemException {
    // The base step runs first, then classCode is read with the COB_ONLY resolver and formatCode
    // with COB_AND_PARENTS, each with a fixed string as its default argument.
    super.afterInitCS();
    
    classCode = (String) new AttrCfgStr("classCode", FormRenderer.class, COB_ONLY, "51851-4", false, "").value(this);
    formatCode = (String) new AttrCfgStr("formatCode", FormRenderer.class, COB_AND_PARENTS, "urn:ts-noebis:form:2025-v1:xml", false, "").value(this);
  }

  /**
   * gets the class code this renderer is configured for
   * @return the class code
   */
  public String getClassCode() {
      return classCode;
  }
  /**
   * gets the format code this renderer is configured for
   * @return the format code
   */
  public String getFormatCode() {
    return formatCode;
  }

}
