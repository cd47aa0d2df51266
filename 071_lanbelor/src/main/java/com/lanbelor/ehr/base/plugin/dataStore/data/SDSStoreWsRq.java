/*
 * Asks to store raw bytes under storeID without any SDSArea, since it extends EhrRequestBase
 * directly. Otherwise it mirrors SDSStoreRq, with an SDSFsBehavior, an SDSMemBehavior, a
 * GroupDistributionBehavior and an overwrite flag. None of the five constructors sets the group
 * behaviour, so only setGroupBehavior can. The byte array is kept and returned by reference, as
 * given.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.GroupDistributionBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class SDSStoreWsRq extends EhrRequestBase implements Serializable 
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private byte[] storeData = null;
	private SDSFsBehavior storeFsBehav = null;
    private SDSMemBehavior storeMemBehav = null;
	private String storeID = null;
    /**
     * False unless set by one of the two overloads ending in a boolean or by setOverwriteIfExists.
     */
    private boolean overwriteIfExists = false;
	/**
	 * No constructor takes this, so it stays null unless setGroupBehavior is called.
	 */
	private GroupDistributionBehavior groupBehavior = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------	
	public SDSStoreWsRq(byte[] storeData, SDSFsBehavior storeFs, String storeID)
	{
		// File-behaviour overload: the memory behaviour stays null and the flag stays false.
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
		this.storeID = storeID;
	}
	
    /**
     * Memory counterpart of the overload above: the file behaviour stays null and the flag stays
     * false.
     */
    public SDSStoreWsRq(byte[] storeData, SDSMemBehavior storeMem, String storeID)
	{
		this.storeData = storeData;
		this.storeMemBehav = storeMem;
		this.storeID = storeID;
	}
	
    /**
     * Same as the three-argument file overload, but also sets the overwrite flag as given.
     */
    public SDSStoreWsRq(byte[] storeData, SDSFsBehavior storeFs, String storeID, boolean overwriteIfExists)
    {
            this.storeData = storeData;
            this.storeFsBehav = storeFs;
            this.storeID = storeID;
            this.overwriteIfExists = overwriteIfExists;
    }

    /**
     * Same as the three-argument memory overload, but also sets the overwrite flag as given.
     */
    public SDSStoreWsRq(byte[] storeData, SDSMemBehavior storeMem, String storeID, boolean overwriteIfExists)
    {
            this.storeData = storeData;
            this.storeMemBehav = storeMem;
            this.storeID = storeID;
            this.overwriteIfExists = overwriteIfExists;
    }

    /**
     * Sets both behaviours with no flag, so overwriteIfExists keeps its false default.
     */
    public SDSStoreWsRq(byte[] storeData, SDSFsBehavior storeFs, SDSMemBehavior storeMem, String storeID)
	{
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
        this.storeMemBehav = storeMem;
		this.storeID = storeID;
	}

    public boolean isOverwriteIfExists() {
        return overwriteIfExists;
    }

    public void setOverwriteIfExists(boolean overwriteIfExists) {
        this.overwriteIfExists = overwriteIfExists;
    }
	
	/**
	 * Leaves all fields null and the flag false; toString still works on such an instance, since
	 * it dereferences none of its own fields.
	 */
	public SDSStoreWsRq()
	{}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public byte[] getStoreData()
	{
		return storeData;
	}

	public void setStoreData(byte[] storeData)
	{
		this.storeData = storeData;
	}

	public SDSFsBehavior getStoreFsBehav() {
		return storeFsBehav;
	}

	public void setStoreFsBehav(SDSFsBehavior storeFsBehav) {
		this.storeFsBehav = storeFsBehav;
	}

    public SDSMemBehavior getStoreMemBehav() {
		return storeMemBehav;
	}

	public void setStoreMemBehav(SDSMemBehavior storeMemBehav) {
		this.storeMemBehav = storeMemBehav;
	}

	public GroupDistributionBehavior getGroupBehavior()
	{
		return groupBehavior;
	}

	public void setGroupBehavior(GroupDistributionBehavior groupBehavior)
	{
		this.groupBehavior = groupBehavior;
	}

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
		sb.append("storeID= " + storeID);
		sb.append("storeFs= " + storeFsBehav);
		sb.append("storeMem= " + storeMemBehav);
		sb.append("groupBehavior= " + groupBehavior);
		// Prints the array's type and identity hash, not its bytes.
		sb.append("storeData= " + storeData);
		sb.append("\n");	
		return sb.toString();
	}

}
