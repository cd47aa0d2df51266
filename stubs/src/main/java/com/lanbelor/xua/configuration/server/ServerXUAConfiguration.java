/*
 * Stand-in for the XUA server (token issuer) configuration of the host server, which is not part of this
 * project: the issuer's URI, default audience and signing key from the class path resource xua/XUA.properties
 * (server.issue_uri, server.def_audience; the PKCS#12 key store server.keystore with its password
 * server.keystorePassword and the key's alias server.keystoreAlias).
 */
package com.lanbelor.xua.configuration.server;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class ServerXUAConfiguration {

	private static ServerXUAConfiguration instance = null;

	private final String issue_uri;
	private final String def_audience;
	private final PrivateKey issuer_signing_key;
	private final X509Certificate issuer_certificate;

	public static synchronized ServerXUAConfiguration getInstance() {
		if (instance == null) {
			try {
				instance = new ServerXUAConfiguration();
			} catch (Exception e) {
				throw new IllegalStateException("unable to read the issuer's key", e);
			}
		}
		return instance;
	}

	private ServerXUAConfiguration() throws Exception {
		Properties properties = new Properties();
		try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("xua/XUA.properties")) {
			if (in != null)
				properties.load(in);
		}
		issue_uri = properties.getProperty("server.issue_uri");
		def_audience = properties.getProperty("server.def_audience");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = properties.getProperty("server.keystorePassword").toCharArray();
		try (java.io.InputStream in = new java.io.FileInputStream(properties.getProperty("server.keystore"))) {
			keys.load(in, password);
		}
		issuer_certificate = (X509Certificate) keys.getCertificate(properties.getProperty("server.keystoreAlias"));
		issuer_signing_key = (PrivateKey) keys.getKey(properties.getProperty("server.keystoreAlias"), password);
	}

	public String getIssue_uri() {
		return issue_uri;
	}

	public String getDef_audience() {
		return def_audience;
	}

	public X509Certificate getIssuer_certificate() {
		return issuer_certificate;
	}

	public PrivateKey getIssuer_signing_key() {
		return issuer_signing_key;
	}
}
