/*
 * Asks to store one object under storeID in the area held by SDSRqBase, along with how to keep it.
 * That is given by an SDSFsBehavior, an SDSMemBehavior or both, an optional
 * GroupDistributionBehavior, and an overwrite flag. Each of the seven constructors fills a
 * different subset; any field a constructor does not take stays null, and overwriteIfExists stays
 * false. Getters return references as given. toString prints every field except the overwrite flag
 * after the area, so the area must be set.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.GroupDistributionBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;

import java.io.Serializable;

public class SDSStoreRq extends SDSRqBase implements Serializable 
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = 938782397352548441L;
	private Object storeData = null;
	private SDSFsBehavior storeFsBehav = null;
    private SDSMemBehavior storeMemBehav = null;
	private String storeID = null;
    /**
     * False unless one of the two overloads ending in a boolean, or setOverwriteIfExists, sets it;
     * no other constructor touches it.
     */
    private boolean overwriteIfExists = false;
	/**
	 * Set only by the two constructors that take a GroupDistributionBehavior, one paired with
	 * SDSFsBehavior and one with SDSMemBehavior; otherwise setGroupBehavior is the only way.
	 */
	private GroupDistributionBehavior groupBehavior = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSStoreRq(SDSArea storeArea, Object storeData, SDSFsBehavior storeFs, GroupDistributionBehavior groupDistBehave, String storeID)
	{
		// This overload sets the file behaviour and the group behaviour; storeMemBehav stays null
		// and overwriteIfExists stays false.
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
		this.groupBehavior = groupDistBehave;
		this.storeID = storeID;
		this.setDataStoreArea(storeArea);
	}
	
	/**
	 * File behaviour only: the memory behaviour and the group behaviour both stay null.
	 */
	public SDSStoreRq(SDSArea storeArea, Object storeData, SDSFsBehavior storeFs, String storeID)
	{
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
		this.storeID = storeID;
		this.setDataStoreArea(storeArea);
	}
	
    /**
     * Memory behaviour only, the counterpart of the file-only overload; storeFsBehav and
     * groupBehavior stay null.
     */
    public SDSStoreRq(SDSArea storeArea, Object storeData, SDSMemBehavior storeMem, String storeID)
	{
		this.storeData = storeData;
		this.storeMemBehav = storeMem;
		this.storeID = storeID;
		this.setDataStoreArea(storeArea);
	}
	
   
    /**
     * Same as the memory-only overload plus a group behaviour. The area is assigned between the id
     * and the group. That order does not change the result, because setDataStoreArea only assigns
     * its field.
     */
    public SDSStoreRq(SDSArea storeArea, Object storeData, SDSMemBehavior storeMem, GroupDistributionBehavior groupDistBehave, String storeID)
	{
		this.storeData = storeData;
		this.storeMemBehav = storeMem;
                this.storeID = storeID;
		this.setDataStoreArea(storeArea);
                this.groupBehavior = groupDistBehave;
	}
    
    /**
     * File behaviour with an explicit overwrite choice. The group behaviour stays null, so a
     * request that needs both must call setGroupBehavior afterwards.
     */
    public SDSStoreRq(SDSArea storeArea, Object storeData, SDSFsBehavior storeFs, String storeID, boolean overwriteIfExists)
	{
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
		this.storeID = storeID;
                this.overwriteIfExists = overwriteIfExists;
		this.setDataStoreArea(storeArea);
	}
	
    /**
     * Memory counterpart of the overload above: it sets the overwrite choice but leaves the file
     * and group behaviours null.
     */
    public SDSStoreRq(SDSArea storeArea, Object storeData, SDSMemBehavior storeMem, String storeID, boolean overwriteIfExists)
	{
		this.storeData = storeData;
		this.storeMemBehav = storeMem;
                this.storeID = storeID;
                this.overwriteIfExists = overwriteIfExists;
		this.setDataStoreArea(storeArea);
	}
    
     /**
      * Sets both behaviours at once, but no group behaviour and no overwrite flag, so those need
      * their setters.
      */
     public SDSStoreRq(SDSArea storeArea, Object storeData, SDSFsBehavior storeFs, SDSMemBehavior storeMem, String storeID)
	{
		this.storeData = storeData;
		this.storeFsBehav = storeFs;
                this.storeMemBehav = storeMem;
		this.storeID = storeID;
		this.setDataStoreArea(storeArea);
	}

    public boolean isOverwriteIfExists() {
        return overwriteIfExists;
    }

    public void setOverwriteIfExists(boolean overwriteIfExists) {
        this.overwriteIfExists = overwriteIfExists;
    }
	
	/**
	 * Leaves every field null and the flag false; the area must be set through setDataStoreArea
	 * before toString is called.
	 */
	public SDSStoreRq()
	{}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public Object getStoreData()
	{
		return storeData;
	}

	public void setStoreData(Object storeData)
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
		sb.append("storeArea= " + getDataStoreArea().toString());
		sb.append("storeID= " + storeID);
		sb.append("storeFs= " + storeFsBehav);
		sb.append("storeMem= " + storeMemBehav);
		sb.append("groupBehavior= " + groupBehavior);
		sb.append("storeData= " + storeData);
		sb.append("\n");	
		return sb.toString();
	}

}
