/*
 * A configured HTTP server endpoint: its host, a plain port and an SSL port, and builders for HTTP
 * and HTTPS URLs of a servlet context.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface HttpServerNetwork extends BaseInterface {

	String getHttpServerNetworkReference() throws ConfigurationException;
	String getHost() throws ConfigurationException;
	int getPort() throws ConfigurationException;
	int getSSLPort() throws ConfigurationException;
	String createHttpUrl(String servletContext) throws ConfigurationException;
	String createHttpsUrl(String servletContext) throws ConfigurationException;

}
