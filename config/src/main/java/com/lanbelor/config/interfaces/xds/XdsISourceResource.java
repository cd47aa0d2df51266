package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;

/**
 * An XDS-I imaging document source of a community: its unique id and the endpoint of its Retrieve
 * Imaging Document Set transaction (RAD-69).
 */
public interface XdsISourceResource {

	/**
	 * The imaging document source's unique id (the repository unique id of its documents).
	 */
	String repositoryUniqueId();

	/**
	 * The endpoint of the Retrieve Imaging Document Set transaction, null when not configured.
	 */
	WSE wse();
}
