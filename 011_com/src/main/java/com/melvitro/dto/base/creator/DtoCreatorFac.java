/*
 * Abstract factory for one numbered, named group of DTO creators. Subclasses supply lookup by
 * index or name, handle collections, a group version and fresh copies of themselves through
 * getNewDtoCreatorFac.
 */
package com.melvitro.dto.base.creator;

import com.melvitro.dto.base.DTOBaseHandle;

import java.util.HashMap;
import java.util.Vector;

public abstract class DtoCreatorFac
{
	/**
	 * A value of -1 means no group number has been set yet; DtoGroupCreatorFac uses this value as
	 * an array index when registering.
	 */
	protected int dtoGroup = -1;
	protected DtoCreatorFac dtoInfos[] = null;	
	protected String dtoGroupName = null;
	
	public abstract void initDtoHolders();
	
	public abstract BaseDtoCreator getDtoCreator(int index);
	public abstract BaseDtoCreator getDtoCreator(String name);
	public abstract BaseDtoCreator[] getDtoCreators();
	public abstract HashMap<String,BaseDtoCreator> getDtoCreatorsMap();

	
	public abstract Vector<DTOBaseHandle> getDtoHandlesAsVec();
    public abstract Vector<DTOBaseHandle> getAllNotNullHandles();

	public abstract DtoCreatorFac getNewDtoCreatorFac();
	
	public abstract int getDtoGroupVersion();

	public DtoCreatorFac()
	{
		super();
	}	
	
	public String getDtoGourpName()
	{
		return this.dtoGroupName;
	}
	
	public int getDtoGroup()
	{
		return this.dtoGroup;
	}
	
}
