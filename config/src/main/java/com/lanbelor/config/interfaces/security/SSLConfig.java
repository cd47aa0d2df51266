package com.lanbelor.config.interfaces.security;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * The key store (attribute "keyStore": the file, "keyStorePwd") with its password.
	 */
	public KeyStoreCfg keyStore() {
		return new KeyStoreCfg(keyStoreFile(), keyStorePwd());
	}

	/**
	 * The trust store (attribute "trustStore": the file, "trustStorePwd").
	 */
	public KeyStoreCfg trustStore() {
		return new KeyStoreCfg(trustStoreFile(), trustStorePwd());
	}

	/**
	 * The enabled cipher suites (attribute "cipherSuites", comma separated; none: empty).
	 */
	public List<String> cipherSuites() {
		List<String> list = new ArrayList<String>();
		String v = getAttrVal("cipherSuites", null);
		if (v != null) {
			for (String s : v.split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	/**
	 * The certificate revocation list of the configuration (a CRLCfg child), null without one.
	 */
	public CRLCfg crl() {
		for (COB c : getChilds()) {
			if (c instanceof CRLCfg) {
				return (CRLCfg) c;
			}
		}
		return null;
	}

	/**
	 * A key store file (JKS or PKCS12) and its password.
	 */
	public static class KeyStoreCfg {
		private final String file;
		private final String pwd;

		KeyStoreCfg(String file, String pwd) {
			this.file = file;
			this.pwd = pwd;
		}

		public String keyStorePwd() {
			return pwd;
		}

		/**
		 * The store read from its file.
		 */
		@GwtIncompatible
		public KeyStore keyStore() throws Exception {
			KeyStore ks = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, pwd.toCharArray());
			}
			return ks;
		}

		@GwtIncompatible
		public KeyStore trustStore() throws Exception {
			return keyStore();
		}
	}
}
