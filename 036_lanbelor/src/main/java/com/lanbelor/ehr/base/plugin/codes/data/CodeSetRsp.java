package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

/**
 * CodeSetRsp defines the response class of the getCodeSet method: the scheme set with the codes
 * found, and whether there were more than maxResults of them.
 */
public class CodeSetRsp extends EhrResponseBase {

  private static final long serialVersionUID = 1L;
  private SchemeSet schemeSet = null;
  private boolean resultTruncated = false;

  /**
   * Creates an empty CodeSetRsp (no codes).
   */
  public CodeSetRsp() {
    super();
  }

  public CodeSetRsp(SchemeSet schemeSet, boolean resultTruncated) {
    super();
    this.schemeSet = schemeSet;
    this.resultTruncated = resultTruncated;
  }

  public SchemeSet getSchemeSet() {
    return schemeSet;
  }

  /**
   * True when more codes matched than were returned.
   */
  public boolean isResultTruncated() {
    return resultTruncated;
  }

  @Override
  public String toString() {
    return toStringBaseRsp(getClass()).append("SchemeSet: " + schemeSet + ", resultTruncated: " + resultTruncated).toString();
  }
}
