/*
 * Answers a list request with the area that was listed and its SDSListItem entries. The
 * two-argument constructor and setItmes keep the caller's list reference, and getItmes returns
 * that same list. Changes made through either side therefore act on one shared list.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

public class SDSListRsp extends EhrResponseBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -5487580305089354443L;
	/**
	 * Starts as an empty list, so a response built with no arguments lists nothing instead of
	 * holding null. Passing null to the constructor or to setItmes replaces it with null.
	 */
	private ArrayList<SDSListItem> itmes = new ArrayList<SDSListItem>();
	private SDSArea area = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSListRsp()
	{
		
	}
	
	public SDSListRsp(SDSArea area, ArrayList<SDSListItem> itmes)
	{
		this.area = area;
		this.itmes = itmes;
	}
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("area= " + area);
		// ArrayList.toString prints each item through its own toString, which SDSListItem does not
		// override, so each item shows as its class name and hash.
		sb.append("itmes= " + itmes);
		sb.append("\n");	
		return sb.toString();
	}

	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public SDSArea getArea() {
		return area;
	}

	public void setArea(SDSArea area) {
		this.area = area;
	}
	
	public ArrayList<SDSListItem> getItmes()
	{
		return itmes;
	}

	public void setItmes(ArrayList<SDSListItem> itmes)
	{
		this.itmes = itmes;
	}
}
