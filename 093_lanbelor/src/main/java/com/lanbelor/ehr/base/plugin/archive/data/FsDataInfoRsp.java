/*
 * Response that pairs a list of DcmStoreContainerInfo entries with the unit string their disk
 * figures use. Values come through the two-argument constructor or the setters.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

public class FsDataInfoRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 4133592739436988939L;

	public FsDataInfoRsp()
	{
		super();
	} //:~
 
	public FsDataInfoRsp(ArrayList<DcmStoreContainerInfo> listStoreContainerInfo, String usedUnit)
	{
		super();
		this.listStoreContainerInfo = listStoreContainerInfo;
		this.usedUnit = usedUnit;
	} //:~

	/**
	 * Initialised before the constructor body runs despite the later position, so constructor
	 * assignments stick.
	 */
	private ArrayList<DcmStoreContainerInfo> listStoreContainerInfo = null;
	private String usedUnit = null;

	
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Only the container list is printed; usedUnit does not appear, so a dump shows figures
		// without their unit.
		sb.append(listStoreContainerInfo+"\n");
		sb.append("\n");
		return sb.toString();
	} //:~

	
	public ArrayList<DcmStoreContainerInfo> getListStoreContainerInfo()
	{
		return listStoreContainerInfo;
	}

	public String getUsedUnit()
	{
		return usedUnit;
	}

	public void setUsedUnit(String usedUnit)
	{
		this.usedUnit = usedUnit;
	}

	public void setListStoreContainerInfo(ArrayList<DcmStoreContainerInfo> listStoreContainerInfo)
	{
		this.listStoreContainerInfo = listStoreContainerInfo;
	}
	
}
