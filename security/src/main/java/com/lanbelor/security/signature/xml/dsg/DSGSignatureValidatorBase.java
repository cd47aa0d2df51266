package com.lanbelor.security.signature.xml.dsg;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Verifies a document digital signature (IHE DSG: an XML signature in XAdES form whose manifest
 * refers to the signed documents by their unique ids and hashes).
 */
public class DSGSignatureValidatorBase {

	public static final String	DSIG_NS		= XMLSignature.XMLNS;
	public static final String	XADES_NS	= "http://uri.etsi.org/01903/v1.3.2#";

	private final Document		signature;

	public DSGSignatureValidatorBase(Document signature) {
		this.signature = signature;
	}

	/**
	 * Verifies the signature with the certificate it carries (KeyInfo).
	 *
	 * @throws Exception when it carries none or the signature does not verify
	 */
	public DSGSignatureResults verifySimple() throws Exception {
		NodeList certs = signature.getElementsByTagNameNS(DSIG_NS, "X509Certificate");
		if (certs.getLength() == 0)
			throw new Exception("the signature carries no X.509 certificate");
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certs.item(0).getTextContent().trim())));
		return verifySimple(certificate);
	}

	/**
	 * Verifies the signature with the certificate's public key.
	 *
	 * @throws Exception when the signature does not verify
	 */
	public DSGSignatureResults verifySimple(X509Certificate certificate) throws Exception {
		verify(certificate.getPublicKey());
		DSGSignatureResults results = new DSGSignatureResults();
		results.addCertificate(certificate);
		results.setSigningTime(text(XADES_NS, "SigningTime"));
		List<Element> commitment = signed(XADES_NS, "CommitmentTypeId");
		if (!commitment.isEmpty())
			results.setPurposeOfUse(text(commitment.get(0), XADES_NS, "Identifier"));
		return results;
	}

	/**
	 * Verifies the signature with the certificate and that its manifest holds each document with the
	 * document's hash.
	 *
	 * @throws Exception when the signature does not verify or a document is not signed as it is
	 */
	public DSGSignatureResults verifyDocuments(SignableObject[] documents, X509Certificate certificate) throws Exception {
		DSGSignatureResults results = verifySimple(certificate);
		List<Element> references = signed(DSIG_NS, "Reference");
		for (SignableObject document : documents) {
			boolean found = false;
			for (int i = 0; i < references.size() && !found; i++) {
				Element reference = references.get(i);
				if (!document.documentUniqueID.toString().equals(reference.getAttribute("URI")))
					continue;
				byte[] digest = Base64.getMimeDecoder().decode(text(reference, DSIG_NS, "DigestValue"));
				if (!MessageDigest.isEqual(digest, document.documentHash))
					throw new Exception("document " + document.documentUniqueID + " was modified after it was signed");
				found = true;
			}
			if (!found)
				throw new Exception("the signature does not refer to document " + document.documentUniqueID);
		}
		return results;
	}

	private void verify(Key key) throws Exception {
		NodeList nl = signature.getElementsByTagNameNS(DSIG_NS, "Signature");
		if (nl.getLength() == 0)
			throw new Exception("no XML signature");
		DOMValidateContext context = new DOMValidateContext(key, nl.item(0));
		// the manifest's references carry the documents' SHA-1 hashes (their XDS hash, as DSGSigner writes them), which the
		// JDK's secure validation refuses to read
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		NodeList withId = signature.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < withId.getLength(); i++) {
			Element e = (Element) withId.item(i);
			if (e.getAttributeNodeNS(null, "Id") != null)
				context.setIdAttributeNS(e, null, "Id");
		}
		XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		if (!xmlSignature.validate(context))
			throw new Exception("the XML signature does not verify");
	}

	private String text(String ns, String name) {
		List<Element> nl = signed(ns, name);
		return nl.isEmpty() ? null : nl.get(0).getTextContent().trim();
	}

	private List<Element> signed(String ns, String name) {
		Element signedInfo = (Element) ((Element) signature.getElementsByTagNameNS(DSIG_NS, "Signature").item(0))
				.getElementsByTagNameNS(DSIG_NS, "SignedInfo").item(0);
		List<Element> roots = new ArrayList<>();
		roots.add(signedInfo);
		NodeList refs = signedInfo.getElementsByTagNameNS(DSIG_NS, "Reference");
		NodeList all = signature.getElementsByTagNameNS("*", "*");
		for (int r = 0; r < refs.getLength(); r++) {
			String uri = ((Element) refs.item(r)).getAttribute("URI");
			Element target = null;
			int count = 0;
			for (int i = 0; i < all.getLength() && uri.startsWith("#"); i++) {
				Element e = (Element) all.item(i);
				if (e.getAttributeNodeNS(null, "Id") != null && e.getAttributeNS(null, "Id").equals(uri.substring(1))) {
					target = e;
					count++;
				}
			}
			if (count == 1)
				roots.add(target);
		}
		List<Element> found = new ArrayList<>();
		for (Element root : roots) {
			NodeList nl = root.getElementsByTagNameNS(ns, name);
			for (int i = 0; i < nl.getLength(); i++)
				found.add((Element) nl.item(i));
		}
		return found;
	}

	private static String text(Element parent, String ns, String name) {
		NodeList nl = parent.getElementsByTagNameNS(ns, name);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}
}
