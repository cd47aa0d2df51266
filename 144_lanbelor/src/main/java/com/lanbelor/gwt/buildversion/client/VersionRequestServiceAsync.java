package com.lanbelor.gwt.buildversion.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous version of the VersionRequestService.
 * 
 * Documentation can be found in VersionRequestService.
 * 
 * @see com.lanbelor.gwt.buildversion.client.VersionRequestService
 *
 */
public interface VersionRequestServiceAsync {

	/**
	 * The asynchronous service call method definition.
	 * 
	 * Documentation can be found in VersionRequestService.
	 * @param callback
	 * @see com.lanbelor.gwt.buildversion.client.VersionRequestService
	 */
	public void requestVersion(AsyncCallback<String[]> callback);
	
	
	/**
	 * The asynchronous service call method definition. Delivers a String array with
	 * the version string in the first element, the build number in the second
	 * element, the build date in the third element and the project in the
	 * fourth element.
	 * Documentation can be found in VersionRequestService.
	 * @param locale the language code to use for date formatting
	 * @param callback receives the information about the build.
	 */
	public void requestVersion(String locale, AsyncCallback<String[]> callback);
}
