/*
 * Turns key store bytes into key managers, holding private keys for client authentication, or into
 * trust managers for server checks. One shared instance serves all callers and keeps no state, and
 * each call parses its bytes anew.
 */
package com.lanbelor.security.ssl;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key and trust managers for TLS connections from key stores (PKCS#12 or JKS) given as bytes.
 */
public class HttpsSocketSetup {

	private static final HttpsSocketSetup instance = new HttpsSocketSetup();

	public static HttpsSocketSetup getInstance() {
		return instance;
	}

	public KeyManager[] getPrivateKeyManager(byte[] keyStore, char[] password) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// One password both opens the store and unlocks its keys.
		factory.init(load(keyStore, password), password);
		return factory.getKeyManagers();
	}

	public TrustManager[] getTrustedKeyManager(byte[] trustStore, char[] password) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(load(trustStore, password));
		return factory.getTrustManagers();
	}

	private static KeyStore load(byte[] store, char[] password) throws Exception {
		// Both methods parse their bytes as PKCS12.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(store), password);
		return keyStore;
	}
}
