/*
 * Container whose child resources are the individual SQL hints.
 */
package com.melvitro.dto.susi;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class DtoSqlHints extends SusiResourceImpl 
{
	private static final long serialVersionUID = -8733077718993231941L;
	
}
