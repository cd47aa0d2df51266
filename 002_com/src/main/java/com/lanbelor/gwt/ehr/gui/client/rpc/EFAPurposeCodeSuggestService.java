package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.List;

/**
 * This is the synchronous RPC contract. The async twin must keep the method name and expression
 * parameter.
 */
public interface EFAPurposeCodeSuggestService extends RemoteService {

	/**
	 * Get a list of purpose of use values based on the expression.
	 * 
	 * @param expression Expression.
	 */
	public List<SuggestOracle.Suggestion> getPurposeCode(String expression) throws Exception;

	/**
	 * Use this class to get an instance of this service with an asynchronous API.
	 * 
	 */
	public static class Util {

		/**
		 * This is a cached proxy shared by all callers of getInstance.
		 */
		private static EFAPurposeCodeSuggestServiceAsync instance;

		/**
		 * Get the EFA purpose of use service.
		 * 
		 * @return The EFA purpose of use service instance.
		 */
		public static EFAPurposeCodeSuggestServiceAsync getInstance() {

			// It is built on first use. The entry point is the module base URL plus
			// "EFAPurposeCodeSuggestService".
			if (instance == null) {

				instance = (EFAPurposeCodeSuggestServiceAsync) GWT.create(EFAPurposeCodeSuggestService.class);

				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "EFAPurposeCodeSuggestService");
			}

			return instance;
		}
	}
}
