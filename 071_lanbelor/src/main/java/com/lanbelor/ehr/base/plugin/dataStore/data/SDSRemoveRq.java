/*
 * Asks to remove one stored entry, named by storeID in the area held by SDSRqBase. It also carries
 * a flag, written through setClusterRemove and read through isCalledFromCluster. Neither
 * constructor sets the flag, so a caller sets it after construction. toString needs the area to be
 * set, and it does not print the flag.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;

public class SDSRemoveRq extends SDSRqBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private String storeID = null;
	/**
	 * Defaults to false, so a request reads as not called from the cluster unless
	 * setClusterRemove(true) is called.
	 */
	private boolean isClusterRemove = false;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSRemoveRq(SDSArea storeArea, String storeID)
	{
		this.storeID = storeID;
		this.setDataStoreArea(storeArea);
	}
	
	public SDSRemoveRq()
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
	
	public boolean isCalledFromCluster()
	{
		return isClusterRemove;
	}
	
	public void setClusterRemove(boolean isClusterRemove)
	{
		this.isClusterRemove = isClusterRemove;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("storeArea= " + getDataStoreArea().toString());
		sb.append("storetID= " + storeID);
		sb.append("\n");	
		return sb.toString();
	}
}
