package com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic class that is used to provide callback methods that are executed if the loading of STLBuffers is finished.
 * In general if the Text of the STLBuffers is or could not be loaded from the server successfully. 
 *
 */
public abstract class BuffersLoadedCallbackBase<A,B> {

	/**
	 * A is the type of the loaded result and B the type of the not-found ids. The id list works as
	 * in BuffersLoadedCallback.
	 */
	protected List<String> bufferIdsToLoad = new ArrayList<String> ();
	
	public BuffersLoadedCallbackBase() {
		super();
	}

	public BuffersLoadedCallbackBase(String bufferIdToLoad) {
		super();
		bufferIdsToLoad.add(bufferIdToLoad);
	}
	
	
	public BuffersLoadedCallbackBase(List<String> bufferIdsToLoad) {
		super();
		// Copies the ids, so the caller's list can change afterwards without affecting this
		// callback.
		this.bufferIdsToLoad.addAll(bufferIdsToLoad);
	}

	/**
	 * Method that handles the loaded STLBuffers and the ids of the STLBuffers that were not found
	 * @param loadedSTLBuffer
	 * @param stlBuffersNotFoundIds
	 */
	public abstract void buffersLoadSuccess(A loadedSTLBuffer,B stlBuffersNotFoundIds);

	/**
	 * Method called if the method for loading the buffers throws an exception. Providing the Throwable for this exception.
	 * @param thrown
	 */
	public abstract void buffersLoadFailed(Throwable thrown);
	
	/**
	 * Gets ids of the buffers that should be loaded
	 * @return Ids of the buffers that should be loaded
	 */
	public List<String> getIds() {
		// Returns the internal list itself, not a copy.
		return bufferIdsToLoad;
	}
}
