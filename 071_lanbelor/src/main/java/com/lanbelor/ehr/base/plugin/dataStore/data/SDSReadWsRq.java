/*
 * Asks to read a stored entry by storeID alone. Unlike SDSReadRq, it extends EhrRequestBase
 * directly and carries no SDSArea, so toString touches no area and prints a null id as null. The
 * no-argument constructor leaves the id null until setStoreID is called.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class SDSReadWsRq extends EhrRequestBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private String storeID = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSReadWsRq(String storeID)
	{
		this.storeID = storeID;
	}
	
	public SDSReadWsRq()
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
		sb.append("storeID= " + storeID);
		sb.append("\n");	
		return sb.toString();
	}
}
