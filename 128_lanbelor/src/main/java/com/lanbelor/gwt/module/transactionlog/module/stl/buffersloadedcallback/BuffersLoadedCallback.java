package com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback;

import com.lanbelor.translog.query.obj.STLBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic class that is used to provide callback methods that are executed if the loading of STLBuffers is finished.
 * In general if the Text of the STLBuffers is or could not be loaded from the server successfully. 
 *
 */
public abstract class BuffersLoadedCallback {

	/**
	 * Each callback owns its own list of ids.
	 */
	protected List<String> bufferIdsToLoad = new ArrayList<String> ();
	
	public BuffersLoadedCallback() {
		super();
	}

	public BuffersLoadedCallback(String bufferIdToLoad) {
		super();
		bufferIdsToLoad.add(bufferIdToLoad);
	}
	
	
	public BuffersLoadedCallback(List<String> bufferIdsToLoad) {
		super();
		// Copies the given ids, so later changes to the caller's list are not seen here.
		this.bufferIdsToLoad.addAll(bufferIdsToLoad);
	}

	/**
	 * Method that handles the loaded STLBuffers and the ids of the STLBuffers that were not found
	 * @param loadedSTLBuffer
	 * @param stlBuffersNotFoundIds
	 */
	public abstract void buffersLoadSuccess(List<STLBuffer> loadedSTLBuffer,List<String> stlBuffersNotFoundIds);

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
		// Returns the internal list itself, so changes made by callers affect this callback.
		return bufferIdsToLoad;
	}
}
