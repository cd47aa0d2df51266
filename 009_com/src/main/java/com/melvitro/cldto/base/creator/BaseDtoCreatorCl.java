/*
 * Abstract base for one DTO type's creators: subclasses decide how new, current and cached DTOs
 * are produced, and the protected dto field is there for them to keep one.
 */
package com.melvitro.cldto.base.creator;

import com.melvitro.cldto.base.ClientDtoBase;

abstract public class BaseDtoCreatorCl {

  protected ClientDtoBase dto = null;
  

  public abstract  ClientDtoBase setNewDto();

  public abstract void setDto(ClientDtoBase dto);

  public abstract ClientDtoBase getNewDto();

  public abstract ClientDtoBase getDto();

  public abstract ClientDtoBase getCachedDto();

}
