/*
 * A configured private certificate: its bytes, password, alias, store type and access type, and a
 * file-system location.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface PrivateCertificate extends BaseInterface {

	/**
	 * Every accessor declares ConfigurationException, so callers must handle a value the
	 * configuration cannot provide.
	 */
	byte[] getPrivateCertificate() throws ConfigurationException;
	String getPrivateCertificatePassword() throws ConfigurationException;
	String getPrivateCertificateAlias() throws ConfigurationException;
	String getPrivateCertificateType() throws ConfigurationException;
	String getPrivateCertificateAccessType() throws ConfigurationException;
	String getFileSystemPrivateCertificate() throws ConfigurationException;

}
