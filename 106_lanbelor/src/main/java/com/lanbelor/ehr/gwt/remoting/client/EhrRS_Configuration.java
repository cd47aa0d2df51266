package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.configuration.request.ConfigurationReadRequest;
import com.lanbelor.ehr.base.plugin.configuration.response.ConfigurationReadResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Remote service that reads the configurations of the GWT applications.
 */
@RemoteServiceRelativePath("EhrRS_Configuration")
public interface EhrRS_Configuration extends RemoteService {

	/**
	 * The configuration the request names (server, client or module configuration, or the entry of a dn).
	 */
	public ConfigurationReadResponse readConfiguration(ConfigurationReadRequest request) throws EhrException;

	public ConfigurationReadResponse readPortalConfiguration(ConfigurationReadRequest request) throws EhrException;

	public static class Util {

		private static EhrRS_ConfigurationAsync instance;

		public static EhrRS_ConfigurationAsync getInstance() {
			if (instance == null)
				instance = (EhrRS_ConfigurationAsync) GWT.create(EhrRS_Configuration.class);
			return instance;
		}
	}
}
