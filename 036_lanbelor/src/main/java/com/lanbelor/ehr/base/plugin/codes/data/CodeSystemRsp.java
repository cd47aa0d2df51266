package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * CodeSystemRsp defines the response class of the getCodeSystem method: the code system with its
 * entries.
 */
public class CodeSystemRsp extends EhrResponseBase {

  private static final long serialVersionUID = 1L;
  private SpiritCodeSystem codeSystem = null;

  public CodeSystemRsp() {
    super();
  }

  public CodeSystemRsp(SpiritCodeSystem codeSystem) {
    super();
    this.codeSystem = codeSystem;
  }

  public SpiritCodeSystem getCodeSystem() {
    return codeSystem;
  }

  @Override
  public String toString() {
    return toStringBaseRsp(getClass()).append("CodeSystem: " + codeSystem).toString();
  }
}
