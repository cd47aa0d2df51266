/*
 * Receives the id of a configuration node when it is activated.
 */
package com.lanbelor.gwt.configuration.client.widget;

public interface ConfigurationActivationListener {

	public void onActivation(String node_id);
	
}
