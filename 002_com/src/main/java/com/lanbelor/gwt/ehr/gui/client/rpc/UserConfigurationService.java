package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * This is the synchronous RPC contract. Write and delete take the whole configuration, including
 * its uid and dir.
 */
public interface UserConfigurationService extends RemoteService {

	/**
	 * Request the user configuration based on the user ID.
	 * 
	 * @param uid The User ID.
	 * @param dir The directory.
	 * 
	 * @return User configuration.
	 */
	public UserConfiguration requestUserConfiguration(String uid, String dir) throws Exception;

	/**
	 * Write user configuration.
	 * 
	 * @param configuration The user configuration.
	 */
	public void writeUserConfiguration(UserConfiguration configuration) throws Exception;

	/**
	 * Delete user configuration.
	 * 
	 * @param configuration The user configuration.
	 */
	public void deleteUserConfiguration(UserConfiguration configuration) throws Exception;

	/**
	 * Use this class to get an instance of this service with an asynchronous API.
	 * 
	 */
	public static class Util {

		private static UserConfigurationServiceAsync instance;

		/**
		 * Get the user configuration service.
		 * 
		 * @return User configuration service instance.
		 */
		public static UserConfigurationServiceAsync getInstance() {

			// The proxy is created lazily and cached. The entry point is the module base URL plus
			// "UserConfigurationService".
			if (instance == null) {

				instance = (UserConfigurationServiceAsync) GWT.create(UserConfigurationService.class);

				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "UserConfigurationService");
			}

			return instance;
		}
	}
}
