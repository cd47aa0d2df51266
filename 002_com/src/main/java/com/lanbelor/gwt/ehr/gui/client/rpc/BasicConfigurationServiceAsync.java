package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This is the async twin of BasicConfigurationService. The callback receives the
 * BasicConfiguration result.
 */
public interface BasicConfigurationServiceAsync {

	/**
	 * Request the basic EHR GUI configuration.
	 */
	public void requestBasicConfiguration(AsyncCallback<BasicConfiguration> callback);
}
