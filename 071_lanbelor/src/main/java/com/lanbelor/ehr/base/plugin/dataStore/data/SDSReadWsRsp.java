/*
 * Returns read data as a raw byte array instead of an Object, pairing with SDSReadWsRq. The
 * constructor, the getter and the setter all keep and return the same array reference, so a write
 * into the array by either side changes the same bytes.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SDSReadWsRsp extends EhrResponseBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -5487580305089354443L;
	private byte[] storeObj = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSReadWsRsp()
	{
		
	}
	
	public SDSReadWsRsp(byte[] eventData)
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
		// Concatenating a byte array prints its type and identity hash, not its contents.
		sb.append("storeData= " + storeObj);
		sb.append("\n");	
		return sb.toString();
	}

	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public byte[] getStoreObj() {
		return storeObj;
	}

	public void setStoreObj(byte[] storeObj) {
		this.storeObj = storeObj;
	}
}
