/*
 * Holds one SQL hint string. It comes from the hint attribute, or otherwise from the element
 * value, and is fixed when the object is initialised.
 */
package com.melvitro.dto.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class DtoSqlHint extends SusiResourceImpl 
{
	private static final long serialVersionUID = -8733077718993261941L;
	
	private String hint = null;
	
	public void afterInitCS() throws CodeSystemException 
	{
		hint = getAttrVal("hint");
		if (hint == null)
		{
			hint = getValue();
		}
		
		if (hint == null)
		{
			// If neither source gives text, configuration stops here, so hint() never returns null
			// once initialised.
			throw new CodeSystemException("SQL hint not found in hint and value attribute in DtoSqlHint :"+buildCfgHierarchyInfo());
		}
	}
	
	public String hint()
	{
		return hint;
	}
}
