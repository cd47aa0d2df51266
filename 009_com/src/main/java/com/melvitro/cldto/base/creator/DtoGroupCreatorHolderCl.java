package com.melvitro.cldto.base.creator;

import com.melvitro.cldto.base.shared.DtoGroupDict;

/**
 * Creation of elements is lazy based on Facs from DtoGroupCreatorFacCl <br>
 * <br><br>
 */
public class DtoGroupCreatorHolderCl {

  /** Facs created on first request, by group index */
  private final DtoCreatorFacCl[] list = new DtoCreatorFacCl[DtoGroupDict.DtosGroupSize];
  
  /**
   * The list is not synchronized, so two threads may each create and store a factory for the same
   * index.
   */
  public void addDtoGroupCreatorFac(DtoCreatorFacCl creatorFac, int index) {
    this.list[index] = creatorFac;
  }
  
  public DtoCreatorFacCl getCreatorFac(int index) throws Exception {
    DtoCreatorFacCl creaFac = this.list[index];
    if (creaFac == null) {
      // Each holder gets its own factory copy from the shared registered one, so creator state is
      // not shared between holders.
      creaFac =  DtoGroupCreatorFacCl.getCreatorFac(index).getNewDtoCreatorFacCl();
      addDtoGroupCreatorFac(creaFac, index);
    }
    return creaFac;
  }
}
