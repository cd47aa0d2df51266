package com.lanbelor.security.signature.xml.dsg;

import java.security.cert.X509Certificate;
import java.util.LinkedList;

import javax.security.auth.x500.X500Principal;

/**
 * What a verified document digital signature tells: who signed (subject and certificate), when and
 * for what purpose (the XAdES commitment type).
 */
public class DSGSignatureResults {

	private final LinkedList<X500Principal>		signingPrincipals	= new LinkedList<X500Principal>();
	private final LinkedList<X509Certificate>	x509Certificates	= new LinkedList<X509Certificate>();
	private String								purposeOfUse		= null;
	private String								signingTime			= null;

	void addCertificate(X509Certificate certificate) {
		x509Certificates.add(certificate);
		signingPrincipals.add(certificate.getSubjectX500Principal());
	}

	void setPurposeOfUse(String purposeOfUse) {
		this.purposeOfUse = purposeOfUse;
	}

	void setSigningTime(String signingTime) {
		this.signingTime = signingTime;
	}

	public LinkedList<X500Principal> getSigningPrincipals() {
		return signingPrincipals;
	}

	public LinkedList<X509Certificate> getX509Certificates() {
		return x509Certificates;
	}

	/**
	 * The commitment type (e.g. urn:oid:1.2.840.10065.1.12.1.1, author's signature), null when not
	 * given.
	 */
	public String getPurposeOfUse() {
		return purposeOfUse;
	}

	/**
	 * The XAdES signing time as written, null when not given.
	 */
	public String getSigningTime() {
		return signingTime;
	}
}
