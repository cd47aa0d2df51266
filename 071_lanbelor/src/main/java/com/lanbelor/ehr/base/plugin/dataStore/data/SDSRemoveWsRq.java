/*
 * Asks to remove one stored entry by storeID alone. It extends EhrRequestBase directly instead of
 * SDSRqBase, so it has no area and, unlike SDSRemoveRq, no cluster flag. The id may be given to
 * the constructor or set later, and toString prints it even when it is null.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class SDSRemoveWsRq extends EhrRequestBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private String storeID = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSRemoveWsRq(String storeID)
	{
		this.storeID = storeID;
	}
	
	public SDSRemoveWsRq()
	{
		
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public String getStoreID()
	{
		return storeID;
	}

	public void setStoreID(String storeID)
	{
		this.storeID = storeID;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("storetID= " + storeID);
		sb.append("\n");	
		return sb.toString();
	}
}
