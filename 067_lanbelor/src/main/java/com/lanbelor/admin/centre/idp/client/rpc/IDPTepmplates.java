package com.lanbelor.admin.centre.idp.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.util.List;

public interface IDPTepmplates extends RemoteService {

	/**
	 * instance helper class for easy access to the async instance
	 */
	public static class Util {

		/**
		 * the instance of the async interface.
		 */
		private static IDPTepmplatesAsync instance;

		/**
		 * return the async instance.
		 * 
		 * @return the async instance.
		 */
		public static IDPTepmplatesAsync getInstance() {

			if (instance == null) {
				instance = (IDPTepmplatesAsync) GWT.create(IDPTepmplates.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL()
						+ "IDPTepmplates");
			}

			return instance;
		}
	}

	List<String> idpTemplates() throws Exception;

	String[] login(String secret, String template) throws Exception;
	
}
