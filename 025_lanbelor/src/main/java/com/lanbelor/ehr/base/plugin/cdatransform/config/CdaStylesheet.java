/*
 * Represents one configured stylesheet entry in the code system and exposes its attributes as
 * typed values. The static block registers the class as CDAStylesheet with the class model when
 * the class loads, and CdaStylesheets triggers that load through init(). Each getter builds a
 * fresh attribute descriptor and reads the value from this item on every call, so nothing is
 * cached and a changed setting shows at the next call.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class CdaStylesheet extends CI {

  private static final long serialVersionUID = -8337918861784422550L;

  static {
    COBClassModel.instance().addClassDef(
        "CDAStylesheet",
        CdaStylesheet.class,
        "A stylesheet item");
  }

  /**
   * Empty on purpose: calling it forces class initialization, which runs the registration block
   * above.
   */
  public static void init() {}

  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
  }
  
  /**
   * The only descriptor in this class that passes true as its fifth argument; the code and flag
   * getters below pass false.
   */
  public String getStylesheet() throws CodeSystemException {
    return (String) new AttrCfgStr(
        "stylesheet",
        CdaStylesheet.class,
        COB_ONLY,
        null,
        true,
        "Stylesheet")
          .value(this);
  }
  
  public String getClassCode() throws CodeSystemException {
    return (String) new AttrCfgStr(
        "classCode",
        CdaStylesheet.class,
        COB_ONLY,
        null,
        false,
        "ClassCode")
          .value(this);
  }
  
  public String getTypeCode() throws CodeSystemException {
    return (String) new AttrCfgStr(
        "typeCode",
        CdaStylesheet.class,
        COB_ONLY,
        null,
        false,
        "TypeCode")
          .value(this);
  }
  
  /**
   * Passes false rather than null as the default argument, unlike the string getters above.
   */
  public Boolean isBase64Content() throws CodeSystemException {
    return (Boolean) new AttrCfgBool(
        "isBase64Content",
        CdaStylesheet.class,
        COB_ONLY,
        false,
        false,
        "isBase64Content")
          .value(this);
  }
  
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    try {
      buffer.append("\nCdaStylesheet: "+getKey());
      buffer.append("\nStylesheet: "+getStylesheet());
      buffer.append("\nClassCode: "+getClassCode());
      buffer.append("\nTypeCode: "+getTypeCode());
      buffer.append("\nBase64Content: "+isBase64Content());
    } catch (CodeSystemException e) {
      // On a read failure the trace is printed and the text built so far is returned, so the
      // output can stop after any line.
      e.printStackTrace();
    }

    return buffer.toString();
  }
}
