package com.lanbelor.config.interfaces.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * A key store of the configuration (element "KeyStoreCfg"): the key store file (attribute "file",
 * JKS or PKCS12) with its password ("pwd"), and the alias of the key entry used ("alias", with its
 * own password "aliasPwd", default the store's password).
 */
public class KeyStoreCfg extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("KeyStoreCfg", KeyStoreCfg.class, "A key store with the alias of its key");
	}

	public KeyStoreCfg() {
	}

	private KeyStore _keyStore() throws SException {
		try {
			String file = getAttrValNotNull("file");
			KeyStore ks = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, getAttrVal("pwd", "").toCharArray());
			}
			return ks;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "key store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}

	private String _alias() throws SException {
		String alias = getAttrVal("alias");
		if (alias == null) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "key store: no alias", getClass().getSimpleName());
		}
		return alias;
	}

	/**
	 * The loaded key store.
	 */
	public KeyStore keyStore() throws SException {
		return _keyStore();
	}

	/**
	 * The alias of the key entry.
	 */
	public String keyStoreAlias() throws SException {
		return _alias();
	}

	/**
	 * The password of the key entry (attribute "aliasPwd", default the store's password).
	 */
	public String keyStorePwd() {
		return getAttrVal("aliasPwd", getAttrVal("pwd", ""));
	}

	/**
	 * The certificate of the alias.
	 */
	public X509Certificate keyStoreAliasCertificate() throws SException {
		try {
			return (X509Certificate) _keyStore().getCertificate(_alias());
		} catch (java.security.KeyStoreException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "key store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}

	/**
	 * The private key of the alias.
	 */
	public PrivateKey keyStoreAliasKey() throws SException {
		try {
			return (PrivateKey) _keyStore().getKey(_alias(), getAttrVal("aliasPwd", getAttrVal("pwd", "")).toCharArray());
		} catch (java.security.GeneralSecurityException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "key store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}

	/**
	 * The certificate chain of the alias, its own certificate first.
	 */
	public List<X509Certificate> keystoreAliasCertificateChain() throws SException {
		List<X509Certificate> list = new ArrayList<X509Certificate>();
		Certificate[] chain;
		try {
			chain = _keyStore().getCertificateChain(_alias());
		} catch (java.security.KeyStoreException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "key store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
		if (chain != null) {
			for (Certificate c : chain) {
				list.add((X509Certificate) c);
			}
		}
		return list;
	}
}
