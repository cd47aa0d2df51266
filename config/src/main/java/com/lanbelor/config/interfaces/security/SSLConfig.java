package com.lanbelor.config.interfaces.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A TLS configuration of the configuration (element "SSLConfig"): its side (attribute "type"), the
 * key store and trust store files (JKS or PKCS12) with their passwords and the TLS version.
 */
public class SSLConfig extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("SSLConfig", SSLConfig.class, "A TLS configuration");
	}

	public SSLConfig() {
	}

	public static void init() {
	}

	/**
	 * The side the configuration is for (attribute "type", default Client).
	 */
	public SSLConfigType type() {
		return SSLConfigType.valueOf(getAttrVal("type", SSLConfigType.Client.name()));
	}

	/**
	 * The key store file (attribute "keyStore"), null for none.
	 */
	public String keyStoreFile() {
		return getAttrVal("keyStore");
	}

	public String keyStorePwd() {
		return getAttrVal("keyStorePwd", "");
	}

	/**
	 * The trust store file (attribute "trustStore"), null for the JVM's trusted certificates.
	 */
	public String trustStoreFile() {
		return getAttrVal("trustStore");
	}

	public String trustStorePwd() {
		return getAttrVal("trustStorePwd", "");
	}

	/**
	 * The TLS protocol (attribute "tlsVersion", default TLSv1.2).
	 */
	public String tlsVersion() {
		return getAttrVal("tlsVersion", "TLSv1.2");
	}
}
