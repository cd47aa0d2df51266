/*
 * Request carrying one store identifier, null by default and settable through the constructor or
 * setStoreID.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class EhrXdsIDecryptedRetrReq extends EhrRequestBase {

	private static final long serialVersionUID = -4169192354218302834L;


	private String            storeID						= null;
	
	
	public EhrXdsIDecryptedRetrReq() {}
	
	public EhrXdsIDecryptedRetrReq(String storeID) {
		super();
		this.storeID = storeID;
	}
	
	
	@Override
	public String toString() 
	{
		
		// Append the base request data
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		
		// Adds the storeID line after the base request text, followed by two blank lines. A null
		// id prints as "storeID null".
		sb.append("storeID " + storeID + "\n");
		sb.append("\n");
		sb.append("\n");
		

		return sb.toString();
	}
	
	public void setStoreID(String storeID)
	{
		this.storeID = storeID;
	}

	public String getStoreID()
	{
		return storeID;
	}
}
