/*
 * Abstract factory for one DTO group's creators, looked up by index or class name; subclasses set
 * dtoGroup and dtoGroupName, which DtoGroupCreatorFacCl reads when registering the factory.
 */
package com.melvitro.cldto.base.creator;

import java.util.HashMap;

abstract public class DtoCreatorFacCl {
  protected int dtoGroup = -1;
  protected DtoCreatorFacCl[] dtoInfos = null;
  protected String dtoGroupName = null;
  
  public abstract void initDtoHolders();
  
  public abstract BaseDtoCreatorCl getDtoCreatorCl(int dtoIndex);

  public abstract BaseDtoCreatorCl getDtoCreatorCl(String cnstClassName);

  public abstract BaseDtoCreatorCl[] getDtoCreatorsCl();
  
  public abstract HashMap getDtoCreatorsMapCl();
  
  public abstract DtoCreatorFacCl getNewDtoCreatorFacCl();
  
  abstract public int getDtoGroupVersion();
  
  /**
   * Returns null unless a subclass has assigned dtoGroupName.
   */
  public String getDtoGourpName() {
    return this.dtoGroupName;
  }

  public int getDtoGroup() {
    return this.dtoGroup;
  }
}
