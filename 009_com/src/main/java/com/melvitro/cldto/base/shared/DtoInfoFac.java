/*
 * Abstract per-group source of DtoInfo by index; subclasses fill dtoGroup, dtoGroupName and
 * dtoInfos, and size() throws NullPointerException while dtoInfos is null.
 */
package com.melvitro.cldto.base.shared;

abstract public class DtoInfoFac {
  protected int dtoGroup = -1;
  protected String dtoGroupName = null;
  protected DtoInfo[] dtoInfos = null;
  
  abstract public DtoInfo getDtoInfo(int dtoIndex);
  
  public int size() {
    return dtoInfos.length;
  }
  public String getGrouName() {
    return dtoGroupName;
  }
  public int getGrouIndex() {
    return dtoGroup;
  }
}
