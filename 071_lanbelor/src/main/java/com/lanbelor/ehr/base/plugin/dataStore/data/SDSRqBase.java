/*
 * Serves as the base for store requests that need an area. It adds one SDSArea field, with a
 * getter and setter, to EhrRequestBase, along with three integer constants. Subclasses set the
 * area through setDataStoreArea inside their constructors.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class SDSRqBase extends EhrRequestBase implements Serializable
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -2943580507477382818L;
	/**
	 * Public codes 0, 1 and 2; the request itself holds its area as an SDSArea object in
	 * dataStoreArea, not as one of these ints.
	 */
	public static final int STORE_ROOT = 0x0000;
	public static final int STORE_APP = 0x0001;
	public static final int STORE_SESSION = 0x0002;
	
	private SDSArea dataStoreArea = null;
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		// Throws NullPointerException when no area was set. SDSListRq, SDSReadRq, SDSRemoveRq and
		// SDSStoreRq each override toString without calling this one.
		return "SDSRqBase, dataStoreArea :" + dataStoreArea.toString(); 
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public SDSArea getDataStoreArea()
	{
		return dataStoreArea;
	}

	public void setDataStoreArea(SDSArea dataStoreArea)
	{
		this.dataStoreArea = dataStoreArea;
	}
}
