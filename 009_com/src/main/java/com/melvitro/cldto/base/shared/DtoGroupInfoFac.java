/*
 * Static array registry of one DtoInfoFac per group index, sized by DtoGroupDict.DtosGroupSize.
 */
package com.melvitro.cldto.base.shared;

/**
 * Registry of DtoInfoFacs, looked up by group index.
 */
public class DtoGroupInfoFac {

  /** All registered groups */
  private final static DtoInfoFac[] list = new DtoInfoFac[DtoGroupDict.DtosGroupSize];


  /**
   * A later registration for the same index replaces the earlier one; getInfoFac throws a checked
   * Exception until the index is registered.
   */
  public static void registerDtoGroupInfoFac(DtoInfoFac infoFac, int index) {
    list[index] = infoFac;
  }


  public static DtoInfoFac getInfoFac(int index) throws Exception {
    DtoInfoFac infoFac = list[index];
    if (infoFac == null) {
      throw new Exception("DtoGroupInfoFac.group is NULL fror index: " + index);
    }
    return infoFac;
  }
  
  
  public static int size() {
    return list.length;
  }

}
