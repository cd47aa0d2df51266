/*
 * Abstract holder that creates and hands out a DtoBase and its DTOBaseHandle in fresh, current and
 * cached forms, all left to subclasses.
 */
package com.melvitro.dto.base.creator;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;

public abstract class BaseDtoCreator 
{
	protected DtoBase dto = null;
	protected  DTOBaseHandle handle = null;

	public abstract DtoBase setNewDto() ;
	public abstract DtoBase getNewDto() ;
	public abstract DtoBase getNewDto(Object[] values, byte[] keys, Object[] old)  ;


	public abstract void setDto(DtoBase dto);

	public abstract DTOBaseHandle getNewDtoHandle() ;
	public abstract DTOBaseHandle setNewDtoHandle() ;
	
	public abstract DtoBase getDto();
	public abstract DTOBaseHandle getDtoHandle();
	public abstract DtoBase getCachedDto();
	public abstract DTOBaseHandle getCachedDtoHandle();


	/**
	 * Returns the handle field as is, which stays null until a subclass assigns it.
	 */
	public DTOBaseHandle getBaseHandle()
	{
		return handle;
	}

}
