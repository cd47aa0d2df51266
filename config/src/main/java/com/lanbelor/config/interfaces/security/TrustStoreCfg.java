package com.lanbelor.config.interfaces.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trust store of the configuration (element "TrustStoreCfg"): the trust store file (attribute
 * "file", JKS or PKCS12) with its password ("pwd"), and the alias of the certificate used where one
 * certificate is meant ("alias").
 */
public class TrustStoreCfg extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("TrustStoreCfg", TrustStoreCfg.class, "A trust store");
	}

	public TrustStoreCfg() {
	}

	/**
	 * The loaded trust store.
	 */
	public KeyStore trustStore() throws SException {
		try {
			String file = getAttrValNotNull("file");
			KeyStore ks = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, getAttrVal("pwd", "").toCharArray());
			}
			return ks;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "trust store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}

	public String trustStoreAlias() {
		return getAttrVal("alias");
	}

	/**
	 * The certificate of the alias, or null (no alias, or none under it).
	 */
	public X509Certificate trustStoreAliasCertificate() throws SException {
		try {
			return trustStoreAlias() == null ? null : (X509Certificate) trustStore().getCertificate(trustStoreAlias());
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "trust store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}

	/**
	 * The certificates of the store.
	 */
	public List<X509Certificate> trustedCertificates() throws SException {
		try {
			KeyStore ks = trustStore();
			List<X509Certificate> list = new ArrayList<X509Certificate>();
			for (String alias : Collections.list(ks.aliases())) {
				Certificate c = ks.getCertificate(alias);
				if (c instanceof X509Certificate) {
					list.add((X509Certificate) c);
				}
			}
			return list;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "trust store: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}
}
