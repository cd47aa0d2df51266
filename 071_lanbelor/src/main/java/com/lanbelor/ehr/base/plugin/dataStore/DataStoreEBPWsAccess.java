/*
 * Interface for the web service: it stores, reads and removes data in the session or application
 * area by store ID, using flat request objects that the plugin turns into internal requests.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreWsRq;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface DataStoreEBPWsAccess extends EhrBasePluginAccess
{	
	public SDSStoreRsp storeSessionData(SDSStoreWsRq rq) throws EhrException;	
	
	public SDSStoreRsp storeAppData(SDSStoreWsRq rq) throws EhrException;

	/**
	 * In the implementation, the stored object must be a byte array; it is returned with the state
	 * ID taken from the internal read response.
	 */
	public SDSReadWsRsp readSessionData(SDSReadWsRq rq) throws EhrException;	
	
	public SDSReadWsRsp readAppData(SDSReadWsRq rq) throws EhrException;
	
	/**
	 * The remove variants set only area, store ID and state ID, and the plugin's single-argument
	 * removeData runs them without a transaction.
	 */
	public SDSRemoveRsp removeSessionData(SDSRemoveWsRq rq) throws EhrException;	
	
	public SDSRemoveRsp removeAppData(SDSRemoveWsRq rq) throws EhrException;	
}
