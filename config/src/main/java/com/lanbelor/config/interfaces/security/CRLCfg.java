package com.lanbelor.config.interfaces.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * A certificate revocation list of the configuration (element "CRLCfg"): the CRL file (attribute
 * "file", DER or PEM), read anew on each check.
 */
public class CRLCfg extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("CRLCfg", CRLCfg.class, "A certificate revocation list");
	}

	public CRLCfg() {
	}

	public X509CRL getCRL() throws Exception {
		try (InputStream in = new FileInputStream(getAttrValNotNull("file"))) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}

	public boolean isRevoked(X509Certificate cert) throws Exception {
		return getCRL().isRevoked(cert);
	}
}
