package com.lanbelor.config.interfaces.security;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * A certificate revocation list of the configuration (element "CRLCfg"): the CRL file (attribute
 * "file", DER or PEM), read anew on each check. In the browser (an endpoint's configuration sent with a response)
 * it is only the entry: reading the file is the server's.
 */
public class CRLCfg extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("CRLCfg", CRLCfg.class, "A certificate revocation list");
	}

	public CRLCfg() {
	}

	/**
	 * The CRL file (attribute "file"), null when none is configured.
	 */
	@GwtIncompatible
	public File getCrlPath() {
		String file = getAttrVal("file");
		return file != null ? new File(file) : null;
	}

	@GwtIncompatible
	public X509CRL getCRL() throws Exception {
		try (InputStream in = new FileInputStream(getAttrValNotNull("file"))) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}

	@GwtIncompatible
	public boolean isRevoked(X509Certificate cert) throws SException {
		try {
			return getCRL().isRevoked(cert);
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "CRL: " + e.getMessage(), getClass().getSimpleName(), e);
		}
	}
}
