/*
 * Main interface that callers use for the data-store plugin: it hands out the shared, per-session
 * and named private areas and offers store, list, remove and read operations. Overloads without a
 * transaction or listener go through to the fuller forms with null in those places.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface DataStoreEBPAccess extends EhrBasePluginAccess
{
	public SDSArea getApplicationArea() throws EhrException;
	public SDSArea getSessionArea() throws EhrException;
	/**
	 * In the implementation, a private area is created or fetched by name through the area factory
	 * on each call.
	 */
	public SDSArea getPrivateApplicationArea(String name) throws EhrException;
	public SDSArea getPrivateSessionArea(String name) throws EhrException;
	
	public SDSStoreRsp storeData(SDSStoreRq rq) throws EhrException;
	
	public SDSStoreRsp storeData(SDSStoreRq rq, STLSoap t) throws EhrException;
	
	public SDSListRsp listArea(SDSListRq rq, STLSoap t) throws EhrException;
	
	public SDSRemoveRsp removeData(SDSRemoveRq rq) throws EhrException;
	
	public SDSRemoveRsp removeData(SDSRemoveRq rq, STLSoap t) throws EhrException;
	
	public SDSReadRsp readData(SDSReadRq rq, STLSoap t) throws EhrException;
			
	public SDSReadRsp readData(SDSReadRq rq) throws EhrException;
	
	/**
	 * The listener goes to the read executor with the request; the other read overloads pass null
	 * for it.
	 */
	public SDSReadRsp readData(SDSReadRq rq, SDSRetrieveListener retListner, STLSoap t) throws EhrException;
	
	public SDSReadRsp readData(SDSReadRq rq, SDSRetrieveListener retListner) throws EhrException;		
			
}
