/*
 * Asks to read one stored object, named by storeID within the area held in SDSRqBase. The
 * two-argument constructor sets both values; the no-argument one leaves them null for the setters.
 * toString calls toString on the area, so the area must be set first.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;

public class SDSReadRq extends SDSRqBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private String storeID = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSReadRq(SDSArea storeArea, String storeID)
	{
		// The id and the area are independent, so assigning the id before the area has no effect
		// on the result.
		this.storeID = storeID;
		setDataStoreArea(storeArea);
	}
	
	public SDSReadRq()
	{
		
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public String getStoreID()
	{
		return storeID;
	}

	public void setStoreID(String eventID)
	{
		this.storeID = eventID;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("storeArea= " + getDataStoreArea().toString());
		sb.append("storeID= " + storeID);
		sb.append("\n");	
		return sb.toString();
	}
}
