/*
 * Read-only view of an audit repository endpoint: host, UDP and TCP-over-TLS ports, protocol and a
 * secure flag; every getter may throw ConfigurationException.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface AuditRepositoryNetwork {

	String getHost() throws ConfigurationException;
	int getUDPPort() throws ConfigurationException;
	int getTCPOverTLSPort() throws ConfigurationException;
	String getProtocol() throws ConfigurationException;
	boolean isSecure() throws ConfigurationException;

}
