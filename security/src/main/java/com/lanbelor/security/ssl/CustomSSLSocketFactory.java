/*
 * Builds one SSLSocketFactory at construction from an SSLConfig and forwards every socket call to
 * it. The constructor loads the key store, when one is configured, for client authentication and
 * the trust store for server checks, creates an SSLContext of the configured TLS version and keeps
 * its factory; the config is not read afterwards. Any failure while building surfaces as an
 * SSLException carrying the cause.
 */
package com.lanbelor.security.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.lanbelor.config.interfaces.security.SSLConfig;

/**
 * A TLS socket factory built from an SSL configuration: its key store (the client certificate),
 * trust store and TLS version.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	public CustomSSLSocketFactory(SSLConfig sslConfig) throws SSLException {
		try {
			// Stays null without a key store file, so the context offers no client certificate.
			KeyManagerFactory kmf = null;
			if (sslConfig.keyStoreFile() != null) {
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The key store password also unlocks the key entries.
				kmf.init(load(sslConfig.keyStoreFile(), sslConfig.keyStorePwd()), sslConfig.keyStorePwd().toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// With no trust store file, init gets null and the factory falls back to the JVM's
			// default trust store.
			tmf.init(sslConfig.trustStoreFile() != null ? load(sslConfig.trustStoreFile(), sslConfig.trustStorePwd()) : null);
			// The configured TLS version names the SSLContext protocol, such as TLSv1.2.
			SSLContext context = SSLContext.getInstance(sslConfig.tlsVersion());
			context.init(kmf != null ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);
			this.factory = context.getSocketFactory();
		} catch (Exception e) {
			throw new SSLException("unable to set up TLS from the SSL configuration: " + e.getMessage(), e);
		}
	}

	private static KeyStore load(String file, String password) throws Exception {
		// Type follows the file extension, case ignored: client.JKS is read as JKS, client.p12 or
		// any other name as PKCS12.
		KeyStore store = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
		// try-with-resources closes the file even when loading fails, such as on a wrong password.
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}

	/**
	 * This and every override below only forward to the factory built in the constructor.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
