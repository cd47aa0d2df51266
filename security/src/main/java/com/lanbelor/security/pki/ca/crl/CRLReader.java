package com.lanbelor.security.pki.ca.crl;

import java.io.InputStream;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * Reads certificate revocation lists.
 */
public class CRLReader {

	/**
	 * The CRL (DER or PEM) read from the URL (file:, http:, ...).
	 */
	public static X509CRL readX509CRL(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}
}
