package com.lanbelor.configuration.reload;

/**
 * A part of the application that reads its configuration again when told to (after the configuration was
 * changed); named by class in the configuration writer and the cluster's reload broadcast.
 */
public interface ConfigurationReload {

	/**
	 * Reads the configuration again; false when that failed.
	 */
	public boolean reloadConfiguration();
}
