/*
 * Abstract routine for adding, removing and finding DTOs under a parent DTO; every operation may
 * throw.
 */
package com.melvitro.dto.base.holder;

import com.melvitro.dto.base.DtoBase;

public abstract class BaseDtoHolderIndexRoutine 
{
	public abstract void addDtos(DtoBase parent,DtoBase toadd)throws Exception ;
	public abstract void addExtDtos(DtoBase parent,DtoBase toadd)throws Exception ;
	public abstract void removeDtos(DtoBase dto,DtoBase parent)throws Exception  ;
	public abstract DtoBase findDto(DtoBase dto,DtoBase parent)throws Exception  ;

}
