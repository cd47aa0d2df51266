/*
 * Static registry of group factories, kept in a 20-slot array keyed by getDtoGroup() and in a map
 * keyed by getDtoGourpName(). Lookups by either key throw when nothing is registered there.
 */
package com.melvitro.dto.base.creator;

import java.util.HashMap;

public class DtoGroupCreatorFac
{
	private static final DtoCreatorFac[] listGroup = new DtoCreatorFac[20];
	private static final HashMap<String, DtoCreatorFac> mapGroups = new HashMap<String, DtoCreatorFac>();

	public static void registerDtoGroupCreatorFac(final DtoCreatorFac creatorFac)
	{
		// The group number must be 0 to 19 or the store throws; registering again under the same
		// number or name replaces the earlier factory.
		listGroup[creatorFac.getDtoGroup()] = creatorFac;
		mapGroups.put(creatorFac.getDtoGourpName(), creatorFac);
	}

	public static DtoCreatorFac getCreatorFac(final int groupIndex) throws Exception
	{
		DtoCreatorFac fac = listGroup[groupIndex];
		if (fac == null)
		{
			throw new Exception("DtoGroupCreatorFac.group is NULL fror index: " + groupIndex);
		}
		return fac;
	}
	
	public static DtoCreatorFac getCreatorFac(final String groupName) throws Exception
	{
		DtoCreatorFac fac = mapGroups.get(groupName);
		if (fac == null)
		{
			throw new Exception("DtoGroupCreatorFac.group is NULL for name: " + groupName);
		}
		return fac;
	}

	/**
	 * Returns the slot count, 20, rather than the number of groups registered.
	 */
	public static int size()
	{
		return listGroup.length;
	}

}
