package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.InputStream;

/**
 * Fills an existing object from stored data. Changes must be made on originObj itself, because the
 * caller keeps its own reference.
 */
public interface SDSRetrieveListener {

	/**
	 * This method is called when we read data from a stored object. We have to interpret the stored data
	 * ourself. We get the objectData from the store and the originObj we are currently using. You can change the properties 
	 * of the originObj but you are not allowed do recreate the originObj in this method.
	 * @param pipedInStream
	 * @param originObj
	 * @throws Exception
	 */
	public void readData(InputStream pipedInStream, Object originObj) throws Exception;
	
}
