/*
 * A configured socket endpoint: a reference, host and port, and whether the connection is secure.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface SocketNetwork extends BaseInterface {

	String getSocketNetworkReference() throws ConfigurationException;
	String getHost() throws ConfigurationException;
	int getPort() throws ConfigurationException;
	boolean isSecure() throws ConfigurationException;

}
