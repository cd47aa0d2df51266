/*
 * Stand-in for the certificate validation hook of the dcm4che 1.x build the project ran on
 * (org.dcm4cheri.util), which no package registry serves: told each peer certificate a TLS server
 * socket accepts, after the trust store check.
 */
package org.dcm4cheri.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

public interface SpiritCertificateValidatorListener {

	/**
	 * @throws CertificateException when the certificate is revoked (the handshake fails)
	 */
	void isRevoked(X509Certificate cert, SSLSocket socket) throws CertificateException;
}
