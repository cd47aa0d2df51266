package com.lanbelor.security.certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads certificates and key stores.
 */
public class CertificateReader {

	/**
	 * An X.509 certificate, DER or PEM.
	 */
	public static X509Certificate readX509(InputStream in) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * A key store of a type not known beforehand: PKCS#12 or JKS, whichever reads with the password.
	 */
	public KeyStore readUnknownCertificate(InputStream in, char[] password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		IOException failure = null;
		for (String type : new String[] { "PKCS12", "JKS" }) {
			KeyStore ks = KeyStore.getInstance(type);
			try {
				ks.load(new ByteArrayInputStream(bytes.toByteArray()), password);
				return ks;
			} catch (IOException e) {
				failure = e;
			}
		}
		throw failure;
	}
}
