/*
 * Combines the private and trusted certificate settings with whether SSL is possible and which
 * cipher suites apply.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface SSL extends PrivateCertificate, TruststoreCertificate {

	boolean isSSLPossible() throws ConfigurationException;
	String[] getCipherSuites() throws ConfigurationException;

}
