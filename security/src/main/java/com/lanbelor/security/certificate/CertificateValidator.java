package com.lanbelor.security.certificate;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Validates a certificate chain against the certificates of a trust store.
 */
public class CertificateValidator {

	private X509Certificate[] certificates = null;

	public void setCertificates(X509Certificate[] certificates) {
		this.certificates = certificates;
	}

	/**
	 * Checks that the chain was issued by a certificate of the trust store: the last certificate of the chain is
	 * signed by a trusted certificate (or is one); with checkValidity every certificate of the chain must also be
	 * valid now.
	 *
	 * @throws CertificateException when the chain is empty, out of its validity or not issued by a trusted certificate
	 */
	public void validateIssuerOnly(KeyStore trusted, X509Certificate[] chain, boolean checkValidity) throws Exception {
		if (chain == null)
			chain = certificates;
		if (chain == null || chain.length == 0)
			throw new CertificateException("no certificate to validate");
		if (checkValidity)
			for (X509Certificate certificate : chain)
				certificate.checkValidity();
		for (int i = 0; i < chain.length - 1; i++)
			chain[i].verify(chain[i + 1].getPublicKey());
		X509Certificate top = chain[chain.length - 1];
		Enumeration<String> aliases = trusted.aliases();
		while (aliases.hasMoreElements()) {
			Certificate anchor = trusted.getCertificate(aliases.nextElement());
			if (!(anchor instanceof X509Certificate))
				continue;
			X509Certificate trustedCertificate = (X509Certificate) anchor;
			if (trustedCertificate.equals(top))
				return;
			if (trustedCertificate.getSubjectX500Principal().equals(top.getIssuerX500Principal())) {
				try {
					top.verify(trustedCertificate.getPublicKey());
					return;
				} catch (Exception e) {
					// signed by another key of the same name: look on
				}
			}
		}
		throw new CertificateException("certificate " + top.getSubjectX500Principal() + " not issued by a trusted certificate");
	}
}
