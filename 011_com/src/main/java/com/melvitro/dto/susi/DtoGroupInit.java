/*
 * Configuration entry for one DTO group, named by its key. Each switch defaults to true when the
 * attribute is missing.
 */
package com.melvitro.dto.susi;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class DtoGroupInit extends SusiResourceImpl 
{
	private static final long serialVersionUID = 1L;

	public String dtoGroupName()
	{
		return getKey();
	}
	
	public boolean checkTables()
	{
		return getAttrValBool("checkTables", true);
	}

	public boolean initClientDTOs()
	{
		return getAttrValBool("initClientDTOs", true);
	}
	public boolean initDBDTOs()
	{
		return getAttrValBool("initDBDTOs", true);
	}
	public boolean ignoreDTOVersion()
	{
		return getAttrValBool("ignoreDTOVersion", true);
	}
	
}
