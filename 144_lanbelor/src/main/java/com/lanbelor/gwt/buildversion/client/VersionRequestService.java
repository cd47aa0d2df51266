package com.lanbelor.gwt.buildversion.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * The client side part of the VersionRequestService. Provides a request function
 * call through RPC which is synchronous at this point.
 * 
 * By default this call is mapped to a server with the url "VersionRequestService"
 * relative to the module base url. Usage of the client side proxy is as follows:
 * 
 * 		VersionRequestServiceAsync service = VersionRequestService.Util.getInstance();
 * 		service.requestVersion(new VersionRequest());
 * 
 * This depends on an Asynchronous callback implemented like this:
 * 
 * 		class VersionRequest implements AsyncCallback<String[]> { ... }
 * 
 */
public interface VersionRequestService extends RemoteService {

	/**
	 * The service call method definition. Returns a String array with
	 * the version string in the first element, the build number in the second
	 * element, the build date in the third element and the project in the
	 * fourth element.
	 * @return a String array with the information about the build.
	 */
	public String[] requestVersion() throws Exception;
	
	/**
	 * The service call method definition. Returns a String array with
	 * the version string in the first element, the build number in the second
	 * element, the build date in the third element and the project in the
	 * fourth element.
	 * @param locale the language code to use for date formatting
	 * @return a String array with the information about the build.
	 */
	public String[] requestVersion(String locale) throws Exception;
	
	
	/**
	 * Utility/Convenience class.
	 * Use VersionRequestService.Util.getInstance().
	 */
	public static class Util {
		private static VersionRequestServiceAsync instance;
		
		/**
		 * The proxy is created and bound on the first call only; later calls return the same
		 * shared instance.
		 */
		public static VersionRequestServiceAsync getInstance() {
			if (instance == null) {
				instance = (VersionRequestServiceAsync) GWT.create(VersionRequestService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// The entry point is the module base URL with "VersionRequestService" appended,
				// and the server servlet must be mapped at that path.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "VersionRequestService");
			}
			return instance;
		}
	}
	
}
