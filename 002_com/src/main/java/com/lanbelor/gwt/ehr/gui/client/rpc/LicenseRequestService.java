package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.util.List;

/**
 * This is the synchronous RPC contract. LicenseRequestServiceAsync must mirror all three methods
 * with trailing callbacks.
 */
public interface LicenseRequestService extends RemoteService {

	/**
	 * Request the license for the system.
	 */
	public String requestLicense() throws Exception;
	
	/**
	 * Get the licensed profiles.
	 */
	public List<String[]> getLicensedProfiles() throws Exception;
	
	/**
	 * Get information about the license based on a unique identifier.
	 * 
	 * @param identifier Unique identifier of the requested license
	 * @return The license details
	 */
	public String getLicenseInformation(String identifier) throws Exception;

	/**
	 * 
	 * Use this class to get an instance of this service with an asynchronous
	 * API.
	 *
	 */
	public static class Util {
		private static LicenseRequestServiceAsync instance;
		
		public static LicenseRequestServiceAsync getInstance() {
			// The proxy is created once and cached. The entry point is the module base URL plus
			// "LicenseRequestService".
			if (instance == null) {
				instance = (LicenseRequestServiceAsync) GWT.create(LicenseRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "LicenseRequestService");
			}
			return instance;
		}
	}
}
