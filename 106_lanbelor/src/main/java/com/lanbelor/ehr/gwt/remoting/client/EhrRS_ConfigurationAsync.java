/*
 * Non-blocking form of EhrRS_Configuration: each method takes the same request as its remote
 * method plus a callback for the response.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.configuration.request.ConfigurationReadRequest;
import com.lanbelor.ehr.base.plugin.configuration.response.ConfigurationReadResponse;

/**
 * The asynchronous form of EhrRS_Configuration.
 */
public interface EhrRS_ConfigurationAsync {

	/**
	 * Returns immediately; the response or an EhrException reaches the callback later.
	 */
	public void readConfiguration(ConfigurationReadRequest request, AsyncCallback<ConfigurationReadResponse> callback);


	/**
	 * Same request type as readConfiguration, but served by the remote readPortalConfiguration.
	 */
	public void readPortalConfiguration(ConfigurationReadRequest request, AsyncCallback<ConfigurationReadResponse> callback);
}
