/*
 * Marks a store as file-system backed, since isFsStore is true here, and adds a serializer code.
 * Clean-up codes and the timer are handed on to the SDSMemBehavior constructors. objSerializer
 * stays 0, matching neither constant, unless a two-argument constructor or the setter sets it.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import com.lanbelor.ehr.shared.exception.EhrException;

public class SDSFsBehavior extends SDSMemBehavior {

	private static final long serialVersionUID = 1415316818785066468L;

	/**
	 * This serializes the Object into a byte[].
	 */
	public static final int BYTE_ARRAY_SERIALIZER = 30;	
	
	/**
	 * This serializes the Object into an InputStream.
	 */
	public static final int INPUT_STREAM_SERIALIZER = 31;	
	
	/**
	 * The serializer used for stored objects, e.g. BYTE_ARRAY_SERIALIZER or INPUT_STREAM_SERIALIZER.
	 */
	private int objSerializer = 0;	
	
	public SDSFsBehavior() {
		super();
	}
	
	/**
	 * The super constructor replaces the clean-up codes with CLEAN_ON_TIMER_END alone.
	 */
	public SDSFsBehavior(SDSTimerClean storeTimerClean)
			throws EhrException {
		super(storeTimerClean);
	}
	
	public SDSFsBehavior(SDSTimerClean storeTimerClean,int objSerializer)
			throws EhrException {
		super(storeTimerClean);
		this.objSerializer = objSerializer;
		
	}	
	
	public SDSFsBehavior(int[] cleanUpHandler)
			throws EhrException {
		super(cleanUpHandler);
	}
	
	public SDSFsBehavior(int[] cleanUpHandler,int objSerializer)
			throws EhrException {
		super(cleanUpHandler);
		this.objSerializer = objSerializer;
	}	
	

	/**
	 * The super constructor calls setStoreTimerBehavior, so {2} with a non-null timer becomes
	 * {2,3}, and with a null timer any 3 is removed.
	 */
	public SDSFsBehavior(int[] cleanUpHandler, SDSTimerClean storeTimerClean)
			throws EhrException {
		super(cleanUpHandler, storeTimerClean);
	}

	public int getObjSerializer() {
		return objSerializer;
	}

	public void setObjSerializer(int objSerializer) {
		this.objSerializer = objSerializer;
	}	
	
}
