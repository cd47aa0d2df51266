/*
 * Asks an OCSP responder (RFC 6960) whether one certificate is good. Both the issuer and the
 * certificate to check must be set before calling checkValidity(). checkValidity() builds a
 * one-entry request from them and finds the responder URL in the checked certificate's authority
 * information access extension through _responderUrl(). It then POSTs the DER request, parses the
 * response and picks the single response whose certificate id equals the one it asked for. A
 * missing responder URL, an unsuccessful response status or no matching entry is an exception;
 * only a revoked or unknown status gives false.
 */
package com.lanbelor.security.certificate.ocsp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * An OCSP client (RFC 6960): asks the responder named in the certificate's authority information
 * access for the status of the certificate to check, issued by the issuer set.
 */
public class OCSPClient {

	/**
	 * Hashed with its public key into the request's certificate id; must be set before
	 * checkValidity().
	 */
	private X509Certificate issuer;
	/**
	 * Supplies the serial number for the request and the responder URL; must be set before
	 * checkValidity().
	 */
	private X509Certificate certificateToCheck;

	/**
	 * Returns a new client on each call, so the issuer and certificate set on one instance are not
	 * shared with others.
	 */
	public static OCSPClient getInstance() {
		return new OCSPClient();
	}

	public void setIssuer(X509Certificate issuer) {
		this.issuer = issuer;
	}

	public void setCertificateToCheck(X509Certificate certificateToCheck) {
		this.certificateToCheck = certificateToCheck;
	}

	/**
	 * Whether the responder answers the certificate as good (false: revoked or unknown); fails when
	 * the certificate names no responder or the responder does not answer successfully.
	 */
	public boolean checkValidity() throws Exception {
		// The id is made of SHA-1 hashes of the issuer's name and key plus the serial number. The
		// same object is compared at the response loop, so the request and the match use the same
		// hash algorithm.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(issuer), certificateToCheck.getSerialNumber());
		// The request holds this one certificate id and is not signed.
		byte[] rq = new OCSPReqBuilder().addRequest(id).build().getEncoded();

		// _responderUrl() throws before any connection is opened when the certificate names no
		// responder.
		HttpURLConnection uc = (HttpURLConnection) new URL(_responderUrl()).openConnection();
		uc.setRequestMethod("POST");
		uc.setDoOutput(true);
		// These are the media types of the RFC 6960 HTTP binding for a POSTed request and its
		// response.
		uc.setRequestProperty("Content-Type", "application/ocsp-request");
		uc.setRequestProperty("Accept", "application/ocsp-response");
		// Closing the output stream finishes the request body; the response can only be read after
		// that.
		try (OutputStream out = uc.getOutputStream()) {
			out.write(rq);
		}
		OCSPResp rsp;
		// HttpURLConnection throws an IOException here on an HTTP error status, so such answers
		// never reach the OCSP status check.
		try (InputStream in = uc.getInputStream()) {
			rsp = new OCSPResp(in.readAllBytes());
		}
		// This catches the OCSP response status, such as tryLater or unauthorized, as opposed to
		// the per-certificate status.
		if (rsp.getStatus() != OCSPResp.SUCCESSFUL) {
			throw new Exception("OCSP responder answered status " + rsp.getStatus());
		}
		BasicOCSPResp basic = (BasicOCSPResp) rsp.getResponseObject();
		for (SingleResp single : basic.getResponses()) {
			// A response may carry entries for other certificates, so only the entry with the
			// requested id counts.
			if (single.getCertID().equals(id)) {
				// In Bouncy Castle, CertificateStatus.GOOD is null. Revoked and unknown statuses
				// are objects, so both give false.
				return single.getCertStatus() == CertificateStatus.GOOD;
			}
		}
		throw new Exception("OCSP response holds no status for certificate " + certificateToCheck.getSerialNumber());
	}

	/**
	 * Takes the first access description whose method is OCSP and whose location is a URI. Other
	 * access descriptions, and OCSP locations given as other name types, are skipped.
	 */
	private String _responderUrl() throws Exception {
		X509CertificateHolder holder = new JcaX509CertificateHolder(certificateToCheck);
		AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
		if (aia != null) {
			for (AccessDescription ad : aia.getAccessDescriptions()) {
				if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod()) && ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
					return ASN1IA5String.getInstance(ad.getAccessLocation().getName()).getString();
				}
			}
		}
		throw new Exception("certificate " + certificateToCheck.getSerialNumber() + " names no OCSP responder (" + Extension.authorityInfoAccess + ")");
	}
}
