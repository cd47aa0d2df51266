/*
 * Defines a configuration entry class, registered with the code-system class model when the class
 * loads, that matches an error code or error text against the values of its own attributes.
 * `containsCode` needs an exact match with the "containsCode" attribute. `containsText` needs the
 * "containsText" attribute to occur somewhere inside the given text. Both return false when the
 * input or the attribute is null or empty.
 */
package com.lanbelor.cdr.transformation.engines.cfg;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

public class OperationOutcomeError extends SusiResourceImpl {
  private static final long serialVersionUID = 1L;

  static {
    COBClassModel.instance().addClassDef(OperationOutcomeError.class.getSimpleName(),
                                         OperationOutcomeError.class,
                                         "Xds2Fhir Error resources");
  }

  /**
   * The body is empty, but calling it forces the class to load, which runs the static registration
   * above.
   */
  public static void init() {
  }

  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
  }

  public boolean containsCode(String code, STL log) {
    if (code == null)
      return false;
    String ccode = getAttrVal("containsCode");
    if (ccode == null || ccode.length() == 0)
      return false;
    if (code.equals(ccode))
      return true;
    return false;
  }

  public boolean containsText(String text, STL log) {
    if (text == null)
      return false;
    String ctext = getAttrVal("containsText");
    if (ctext == null || ctext.length() == 0)
      return false;
    // This is a substring test: the text "request timeout after 30s" matches a configured
    // "timeout".
    if (text.indexOf(ctext) != -1)
      return true;
    return false;
  }

}
