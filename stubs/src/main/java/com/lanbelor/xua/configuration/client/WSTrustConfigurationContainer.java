/*
 * Stand-in for the XUA client configuration of the host server (see ClientXUAConfiguration): the settings of one
 * WS-Trust/XUA client.
 */
package com.lanbelor.xua.configuration.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

public class WSTrustConfigurationContainer {

	private final String sts_url;
	private final byte[] keystore;
	private final String keystorePassword;
	private final byte[] truststore;
	private final String truststorePassword;

	WSTrustConfigurationContainer(String sts_url, String keystore, String keystorePassword, String truststore,
			String truststorePassword) throws IOException {
		this.sts_url = sts_url;
		this.keystore = read(keystore);
		this.keystorePassword = keystorePassword;
		this.truststore = read(truststore);
		this.truststorePassword = truststorePassword;
	}

	private static byte[] read(String file) throws IOException {
		return file == null || file.isEmpty() ? null : Files.readAllBytes(Paths.get(file));
	}

	public String getSts_url() {
		return sts_url;
	}

	public byte[] getKeystoreByte() {
		return keystore;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public byte[] getTruststoreByte() {
		return truststore;
	}

	public String getTruststorePassword() {
		return truststorePassword;
	}

	/**
	 * @return the trust store (PKCS#12 or JKS); null when none is set
	 */
	public KeyStore getTruststore() throws Exception {
		if (truststore == null)
			return null;
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(truststore), truststorePassword == null ? null : truststorePassword.toCharArray());
		return store;
	}
}
