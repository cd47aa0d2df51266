package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * This is the synchronous RPC contract. ContactLoaderServiceAsync must mirror load with a trailing
 * callback.
 */
public interface ContactLoaderService extends RemoteService {

	/**
	 * Load the contact details.
	 */
	public String load() throws Exception;

	/**
	 * Use this class to get an instance of this service with an asynchronous API.
	 * 
	 */
	public static class Util {

		private static ContactLoaderServiceAsync instance;

		/**
		 * Get the contact loader service.
		 * 
		 * @return The contact loader service.
		 */
		public static ContactLoaderServiceAsync getInstance() {

			// The proxy is created lazily and cached. The entry point is the module base URL plus
			// "ContactLoaderService".
			if (instance == null) {

				instance = (ContactLoaderServiceAsync) GWT.create(ContactLoaderService.class);

				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "ContactLoaderService");
			}

			return instance;
		}
	}
}
