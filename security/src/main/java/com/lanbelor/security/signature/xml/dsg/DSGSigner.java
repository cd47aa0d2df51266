/*
 * Builds an enveloping XML signature as a new DOM document whose root is the signature. The signed
 * info refers only to two objects inside it. The first is a manifest with one reference per
 * document: the document's unique id as URI and its precomputed SHA-1 hash as digest. The second
 * is the XAdES signed properties with signing time and commitment type. The key and certificate
 * come from the key store in the constructor. Ids fixed here ("manifest", "props", "sig-" plus the
 * cleaned signature id) must match the references and the Target attribute that point at them.
 */
package com.lanbelor.security.signature.xml.dsg;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signs documents as an IHE document digital signature (DSG): an enveloping XML signature in XAdES form whose
 * manifest refers to each document by its unique id with its SHA-1 hash (as DSGSignatureValidatorBase verifies), its
 * signed properties the signing time and the signer's certificate, the key and certificate of the key store's alias.
 */
public class DSGSigner {

	/**
	 * The same namespace the validator searches, so it finds SigningTime and CommitmentTypeId.
	 */
	private static final String XADES_NS = DSGSignatureValidatorBase.XADES_NS;

	private final PrivateKey key;
	private final X509Certificate certificate;

	public DSGSigner(KeyStore keyStore, String alias, String password) throws Exception {
		this.key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		this.certificate = (X509Certificate) keyStore.getCertificate(alias);
		// getKey() returns null for an unknown alias or an entry without a key. A wrong password
		// throws from getKey(), and a secret-key entry fails the PrivateKey cast.
		if (key == null || certificate == null)
			throw new Exception("no key and certificate of alias '" + alias + "' in the key store");
	}

	/**
	 * The signature of the documents, its id the given one.
	 */
	public Document doXaDESSignature(SignableObject[] objects, URI signatureId) throws Exception {
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// Manifest references carry the given document hashes as their digest values, so the
		// documents themselves are never read here.
		DigestMethod sha1 = f.newDigestMethod(DigestMethod.SHA1, null);

		List<Reference> documents = new ArrayList<>();
		for (SignableObject o : objects) {
			List<Transform> transforms = new ArrayList<>();
			// Transforms are added only for XML documents. Each is created without parameters, so
			// an algorithm that needs parameters fails.
			if (o.isXml && o.transformAlgorithm != null)
				for (String algorithm : o.transformAlgorithm) transforms.add(f.newTransform(algorithm, (TransformParameterSpec) null));
			documents.add(f.newReference(o.documentUniqueID.toString(), sha1, transforms, null, null, o.documentHash));
		}
		// Characters other than letters, digits, ".", "_" and "-" become "_" to form a valid XML
		// id; for example, "urn:uuid:42" becomes "urn_uuid_42" and the signature id
		// "sig-urn_uuid_42".
		String id = signatureId.toString().replaceAll("[^A-Za-z0-9._-]", "_");
		XMLObject manifest = f.newXMLObject(Collections.singletonList(f.newManifest(documents, "manifest")), null, null, null);

		Element qualifying = doc.createElementNS(XADES_NS, "xades:QualifyingProperties");
		// Points at the signature's Id set at the newXMLSignature() call below.
		qualifying.setAttribute("Target", "#sig-" + id);
		Element signed = (Element) qualifying.appendChild(doc.createElementNS(XADES_NS, "xades:SignedProperties"));
		// The "#props" reference in the signed info resolves to this Id; the context also
		// registers it as an ID attribute below.
		signed.setAttribute("Id", "props");
		Element signature = (Element) signed.appendChild(doc.createElementNS(XADES_NS, "xades:SignedSignatureProperties"));
		// The literal "Z" is only correct because the time zone is set to UTC on the next line.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		signature.appendChild(doc.createElementNS(XADES_NS, "xades:SigningTime")).setTextContent(time.format(new Date()));
		Element commitment = (Element) signed.appendChild(doc.createElementNS(XADES_NS, "xades:SignedDataObjectProperties"))
				.appendChild(doc.createElementNS(XADES_NS, "xades:CommitmentTypeIndication"));
		commitment.appendChild(doc.createElementNS(XADES_NS, "xades:CommitmentTypeId")).appendChild(doc.createElementNS(XADES_NS, "xades:Identifier"))
				.setTextContent("1.2.840.10065.1.12.1.14");
		commitment.appendChild(doc.createElementNS(XADES_NS, "xades:AllSignedDataObjects"));
		XMLObject properties = f.newXMLObject(Collections.singletonList(new DOMStructure(qualifying)), null, null, null);

		// Exclusive canonicalization. RSA keys sign with RSA-SHA256 and any other key with
		// DSA-SHA1. Each of the two references hashes its target with SHA-256 and carries the
		// reference type for a manifest or XAdES signed properties.
		SignedInfo signedInfo = f.newSignedInfo(
				f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod("RSA".equals(key.getAlgorithm()) ? "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256" : SignatureMethod.DSA_SHA1, null),
				List.of(f.newReference("#manifest", f.newDigestMethod(DigestMethod.SHA256, null), null, "http://www.w3.org/2000/09/xmldsig#Manifest", null),
						f.newReference("#props", f.newDigestMethod(DigestMethod.SHA256, null), null, "http://uri.etsi.org/01903#SignedProperties", null)));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		// With the empty document as parent, the signature element becomes the document's root.
		DOMSignContext context = new DOMSignContext(key, doc);
		context.setDefaultNamespacePrefix("ds");
		// The properties element is built by hand, not parsed with a schema, so "#props" can only
		// be dereferenced once Id is registered as its ID attribute.
		context.setIdAttributeNS(signed, null, "Id");
		// KeyInfo carries the signer's certificate, which verifySimple() without arguments reads
		// to verify the signature.
		f.newXMLSignature(signedInfo, kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificate)))), List.of(manifest, properties), "sig-" + id, null)
				.sign(context);
		return doc;
	}
}
