/*
 * Requests a listing of one store area, narrowed by the pattern string in regExFilter; the area
 * itself is kept in the SDSRqBase parent. The no-argument constructor leaves both null, so they
 * must be set through the setters. toString calls toString on the area, so the area must be set
 * before logging.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;

public class SDSListRq extends SDSRqBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 93878234352548441L;
	private String regExFilter = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSListRq(SDSArea storeArea, String regExFilter)
	{
		// The filter is stored as given, and nothing here compiles it or checks it as a pattern.
		this.regExFilter = regExFilter;
		setDataStoreArea(storeArea);
	}
	
	public SDSListRq()
	{
		
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public String getRegExFilter()
	{
		return regExFilter;
	}

	public void setRegExFilter(String regExFilter)
	{
		this.regExFilter = regExFilter;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("storeArea= " + getDataStoreArea().toString());
		sb.append("storeID= " + regExFilter);
		sb.append("\n");	
		return sb.toString();
	}
}
