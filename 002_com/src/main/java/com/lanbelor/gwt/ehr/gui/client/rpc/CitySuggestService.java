package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.List;

/**
 * This is the synchronous RPC contract. The type and language arguments are passed to the server
 * unchanged.
 */
public interface CitySuggestService extends RemoteService {

	/**
	 * Get city suggestions based on the expression.
	 * 
	 * @param expression Expression.
	 */
	public List<SuggestOracle.Suggestion> getCity(String expression, String type, String language) throws Exception;

	/**
	 * Use this class to get an instance of this service with an asynchronous API.
	 * 
	 */
	public static class Util {

		/**
		 * This is a cached proxy shared by all callers of getInstance.
		 */
		private static CitySuggestServiceAsync instance;

		/**
		 * Get the City service.
		 * 
		 * @return Instance of the city service
		 */
		public static CitySuggestServiceAsync getInstance() {

			// It is built on first use. The entry point is the module base URL plus
			// "CitySuggestService", where the servlet must be mapped.
			if (instance == null) {

				instance = (CitySuggestServiceAsync) GWT.create(CitySuggestService.class);

				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "CitySuggestService");
			}

			return instance;
		}
	}
}
