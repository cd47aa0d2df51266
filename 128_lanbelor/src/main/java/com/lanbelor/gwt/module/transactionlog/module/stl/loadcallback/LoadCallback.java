package com.lanbelor.gwt.module.transactionlog.module.stl.loadcallback;

/**
 * LoadCallback Interface for an loadCallback that is given to load or find methods.
 *
 * @param <A> the type for the class to be loaded.
 */
public interface LoadCallback<A> {
	
	/**
	 * A method that returns the object that was found or loaded by one of the load or find methods.
	 * 
	 * @param loaded the Object that is found or loaded. 
	 */
	public void found (A loaded);
	
	/**
	 * A method that is called when the expected object was not found or loaded.
	 */
	public void notFound ();
	
}
