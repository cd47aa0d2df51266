package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.OutputStream;

/**
 * Writes an object's data to the stream and returns the object that is to be stored.
 */
public interface SDSStoreListener {

	/**
	 * Called when an object is stored. Write the data the object holds to the given output stream.
	 * @param pipedOutStream
	 * @return Object, the object to store
	 * @throws Exception
	 */
	public Object storeData(OutputStream pipedOutStream) throws Exception;	
	
}
