/*
 * A configured trusted certificate store: its bytes, password, store type, access type and a
 * file-system location. Unlike PrivateCertificate it has no alias.
 */
package com.lanbelor.configuration.base;

import com.lanbelor.configuration.exception.ConfigurationException;

public interface TruststoreCertificate extends BaseInterface {

	byte[] getTrustedCertificate() throws ConfigurationException;
	String getTrustedCertificatePassword() throws ConfigurationException;
	String getTrustedCertificateType() throws ConfigurationException;
	String getTrustedCertificateAccessType() throws ConfigurationException;
	String getFileSystemTrustedCertificate() throws ConfigurationException;

}
