/*
 * Describes one stored entry, as carried in the list held by SDSListRsp. It holds an id, a
 * creation time, the flags isFsObj and isMemObj, and two integer codes for group behaviour and
 * cluster entry type. The single constructor sets every field, and there are no setters.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

public class SDSListItem
{
	//--------------------------------------------------
	// Properties
	//--------------------------------------------------
	private String id = null;
	/**
	 * These -1 defaults never show through, because the only constructor overwrites every field.
	 */
	private long creaDate = -1L;
	private boolean isFsObj;
	private boolean isMemObj; 
	private int groupBehavior = -1;
	private int clusterEntryType = -1;
	
	//--------------------------------------------------
	// Construction.
	//--------------------------------------------------
	public SDSListItem(String id, long creaDate, boolean isFsObj, boolean isMemObj, int groupBehavior, int clusterEntryType)
	{
		this.id = id;
		this.creaDate = creaDate;
		this.isFsObj = isFsObj;
		this.isMemObj = isMemObj;
		this.groupBehavior = groupBehavior;
		this.clusterEntryType = clusterEntryType;
	}
	
	//--------------------------------------------------
	// Get's. 
	//--------------------------------------------------
	public String getId()
	{
		return id;
	}

	public long getCreaDate()
	{
		return creaDate;
	}

	public boolean isFsObj()
	{
		return isFsObj;
	}

	public boolean isMemObj()
	{
		return isMemObj;
	}

	public int getGroupBehavior()
	{
		return groupBehavior;
	}

	public int getClusterEntryType()
	{
		return clusterEntryType;
	}
}
