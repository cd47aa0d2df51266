package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * This is the async twin of LicenseRequestService. Callback types match the synchronous return
 * types, including List<String[]> for the profiles.
 */
public interface LicenseRequestServiceAsync {

	/**
	 * Request the license for the system.
	 */
	public void requestLicense(AsyncCallback<String> callback);
	
	/**
	 * Get the licensed profiles.
	 */
	public void getLicensedProfiles(AsyncCallback<List<String[]>> callback);
	
	/**
	 * Get information about the license based on a unique identifier.
	 *
	 * @param identifier Unique identifier of the requested license
	 */
	public void getLicenseInformation(String identifier, AsyncCallback<String> callback);

}
