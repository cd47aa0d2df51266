package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * CodeSystemRq defines the request class of the getCodeSystem method: the code system asked for.
 */
public class CodeSystemRq extends EhrRequestBase {

  private static final long serialVersionUID = 1L;
  private CSDefinition csDefinition;

  public CodeSystemRq() {
    super();
  }

  public CodeSystemRq(CSDefinition csDef) {
    super();
    csDefinition = csDef;
  }

  public CSDefinition getCSDefinition() {
    return csDefinition;
  }

  @Override
  public String toString() {
    return "CodeSystemRq: " + csDefinition;
  }
}
