package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous interface of the version request service.
 **/
public interface VersionRequestServiceAsync {

	/**
	 * Request the version information of the portal for remote use. The callback receives a String array with
	 * information about the currently used version, build number, build date.
	 * 
	 * @param callback (AsyncCallback<String[]>) is a callback to handle the result object.
	 */
	public void requestVersion(AsyncCallback<String[]> callback);
}
