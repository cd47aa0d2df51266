/*
 * Pairs a packed group/element tag, group in the high 16 bits as DtoUtil.tagsValueOf builds it,
 * with a vmIndex; -1 in either marks it unset, and DTOFieldDef leaves vmIndex -1 when the tag text
 * has no dot part.
 */
package com.melvitro.cldto.base.shared;

import java.io.Serializable;

public class DtoDcmTag  implements Serializable {
  private static final long serialVersionUID = 6460348726314091832L;

  public DtoDcmTag() {
  }

  public DtoDcmTag(int vmIndex, int dcmTag) {
    this.vmIndex = vmIndex;
    this.dcmTag = dcmTag;
  }

  @Override
  public String toString() {
    return "\nDtoDcmTag.toString() .........."
            + "\n dcmTag = >" + dcmTag + "<  vmIndex = >" + vmIndex;
  }

  public int getDcmTag() {
    return dcmTag;
  }

  public void setDcmTag(int dcmTag) {
    this.dcmTag = dcmTag;
  }

  public int getVmIndex() {
    return vmIndex;
  }

  public void setVmIndex(int vmIndex) {
    this.vmIndex = vmIndex;
  }

  private int vmIndex = -1;
  private int dcmTag = -1;
  /**
   * Two delimiter strings, defaulting to a caret and a single backslash; only stored and returned
   * here.
   */
  private String[] delim = new String[] {"^", "\\"};

  public String[] getDelim() {
    return delim;
  }

  public void setDelim(String[] delim) {
    this.delim = delim;
  }
}
