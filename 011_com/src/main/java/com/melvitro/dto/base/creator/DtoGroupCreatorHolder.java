/*
 * Per-instance cache of group factories: the first request for an index fetches the registered
 * factory, stores its getNewDtoCreatorFac copy, and reuses that copy afterwards.
 */
package com.melvitro.dto.base.creator;

public class DtoGroupCreatorHolder
{
	private final DtoCreatorFac[] list = new DtoCreatorFac[DtoGroupCreatorFac.size()];

	private void addDtoGroupCreatorFac(final DtoCreatorFac creatorFac, final int index)
	{
		list[index] = creatorFac;
	}

	public DtoCreatorFac getCreatorFac(final int index) throws Exception
	{
		DtoCreatorFac creaFac = list[index];
		if (creaFac == null)
		{
			creaFac = DtoGroupCreatorFac.getCreatorFac(index).getNewDtoCreatorFac();
			addDtoGroupCreatorFac(creaFac, index);
		}
		return creaFac;
	}

}
