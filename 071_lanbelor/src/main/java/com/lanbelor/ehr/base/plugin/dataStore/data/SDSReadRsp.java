/*
 * Returns the object read from the store as a plain Object, so the receiver must cast it to the
 * type it expects. The no-argument constructor leaves it null, while the other constructor and
 * setStoreObj keep the given reference as is. toString prints the object through its own toString,
 * or prints null when none was set.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SDSReadRsp extends EhrResponseBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -5487580305089354443L;
	private Object storeObj = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSReadRsp()
	{
		
	}
	
	public SDSReadRsp(Object eventData)
	{
		this.storeObj = eventData;
	}
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("storeData= " + storeObj);
		sb.append("\n");	
		return sb.toString();
	}

	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public Object getStoreObj() {
		return storeObj;
	}

	public void setStoreObj(Object storeObj) {
		this.storeObj = storeObj;
	}
}
