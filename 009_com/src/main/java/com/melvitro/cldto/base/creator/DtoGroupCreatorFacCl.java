/*
 * Static registry mapping each DTO group to its creator factory, kept both in an array by group
 * index and in a map by group name; lookups by either key throw a checked Exception when nothing
 * was registered under it.
 */
package com.melvitro.cldto.base.creator;

import java.util.HashMap;

import com.melvitro.cldto.base.shared.DtoGroupDict;

/**
 * Registry of DtoCreatorFacCls, looked up by group index or group name.
 */
public class DtoGroupCreatorFacCl {

  /** All registered Facs, by group index */
  private final static DtoCreatorFacCl[] listGroup = new DtoCreatorFacCl[DtoGroupDict.DtosGroupSize];
  private final static HashMap<String, DtoCreatorFacCl> mapGroups = new HashMap<String, DtoCreatorFacCl>();
  
  /**
   * A later factory with the same group index or name overwrites the earlier entry; a group index
   * outside 0 to DtosGroupSize - 1, such as the default -1, throws ArrayIndexOutOfBoundsException
   * before the map is touched.
   */
  public static void registerDtoGroupCreatorFac(DtoCreatorFacCl infoFac) {
    listGroup[infoFac.getDtoGroup()] = infoFac;
    mapGroups.put(infoFac.getDtoGourpName(), infoFac);
  }
  
  public static DtoCreatorFacCl getCreatorFac(int index) throws Exception {
    DtoCreatorFacCl infoFac = listGroup[index];
    if (infoFac == null) {
      throw new Exception("DtoGroupCreatorFacCl.group is NULL fror index: " + index);
    }
    return infoFac;
  }
  
  public static DtoCreatorFacCl getCreatorFac(String name) throws Exception {
    DtoCreatorFacCl infoFac = mapGroups.get(name);
    if (infoFac == null) {
      throw new Exception("DtoGroupCreatorFacCl.group is NULL for name: " + name);
    }
    return infoFac;
  }
  
  public static int size() {
    return listGroup.length;
  }
}
