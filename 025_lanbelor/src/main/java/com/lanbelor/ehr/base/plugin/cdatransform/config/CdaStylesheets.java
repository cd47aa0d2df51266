/*
 * Holds stylesheet entries as children and picks the one to apply for a class code and type code;
 * its static block also calls CdaStylesheet.init() so the child class is registered.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CL;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class CdaStylesheets extends CL {

  private static final long serialVersionUID = -6809158619238235622L;

  static {
    COBClassModel.instance().addClassDef(
        "CDAStylesheets",
        CdaStylesheets.class,
        "The list of stylesheets");
    CdaStylesheet.init();
  }

  public static void init() {}
  
  /**
   * Returns the first child, in child order, whose codes fit; a code is compared only when both
   * the argument and the entry's value are non-null, so a null on either side matches anything. An
   * entry with neither code is kept as the fallback, the last such entry winning. Example: entries
   * A(cc=X, tc=null) then B(null, null); the call (X, Z) returns A, while (Y, Z) rejects A on cc
   * and returns B. With no match and no fallback the result is null.
   */
  public CdaStylesheet getStylesheetForClasscode(String classCode, String typeCode) throws CodeSystemException {
    List<CdaStylesheet> cdaStylesheetList =
        new IteratorCOBImpl(
            this.getChilds(),
            new COBIteratorFilter[] {
                new COBIteratorFilterClass(CdaStylesheet.class)
            }).getList();
    
    CdaStylesheet defaultStylesheet = null;
    for (CdaStylesheet cdaStylesheet : cdaStylesheetList) {
      boolean isStylesheet = true;
      String cc = cdaStylesheet.getClassCode();
      String tc = cdaStylesheet.getTypeCode();
      if ((cc == null) && (tc == null)) {
        defaultStylesheet = cdaStylesheet;
        continue;
      }
      
      if ((classCode != null) && (cc!=null)) {
        isStylesheet = isStylesheet && classCode.equals(cc);
      }
      if ((typeCode != null) && (tc!=null)) {
        isStylesheet = isStylesheet && typeCode.equals(tc);
      }
      if (isStylesheet)
        return cdaStylesheet;
    }
    
    return defaultStylesheet;
  }
}
