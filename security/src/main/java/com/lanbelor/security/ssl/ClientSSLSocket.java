/*
 * Opens a TLS client socket to a host and completes the handshake before returning it, so a
 * returned socket has already passed certificate and host name checks. init builds key managers
 * from the key store and PKIX trust managers from the trust store, adding revocation checking
 * against a given CRL, then applies the protocols set earlier with setProtocols and the cipher
 * suites passed in.
 */
package com.lanbelor.security.ssl;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.util.Collections;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A TLS client socket: the client key (key store), the trusted servers (trust store, checked
 * against the certificate revocation list when one is given), the protocols and cipher suites.
 */
public class ClientSSLSocket {

	/**
	 * Null keeps the provider's default protocols; must be set before init to take effect.
	 */
	private String[] protocols = null;

	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}

	/**
	 * Connects to the host and shakes hands.
	 */
	public Socket init(int port, String host, String[] cipherSuites, KeyStore keyStore, String keyStorePwd, KeyStore trustStore, X509CRL crl) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The same password unlocks the store's key entries; a null password fails here.
		kmf.init(keyStore, keyStorePwd.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		if (crl != null) {
			// Revocation is checked against the given CRL only, offered through a collection cert
			// store.
			PKIXBuilderParameters params = new PKIXBuilderParameters(trustStore, new X509CertSelector());
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Collections.singleton(crl))));
			params.setRevocationEnabled(true);
			tmf.init(new CertPathTrustManagerParameters(params));
		} else {
			tmf.init(trustStore);
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(host, port);
		try {
			if (protocols != null) {
				s.setEnabledProtocols(protocols);
			}
			if (cipherSuites != null && cipherSuites.length > 0) {
				s.setEnabledCipherSuites(cipherSuites);
			}
			SSLParameters sslParams = s.getSSLParameters();
			// HTTPS endpoint identification makes the handshake check the server certificate
			// against the host name.
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(sslParams);
			s.startHandshake();
		} catch (Exception e) {
			// A failed setup or handshake closes the socket before rethrowing, so no half-set-up
			// connection is returned.
			try {
				s.close();
			} catch (Exception ignored) {
			}
			throw e;
		}
		return s;
	}
}
