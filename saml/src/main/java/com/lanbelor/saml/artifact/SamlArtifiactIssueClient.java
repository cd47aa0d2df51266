/*
 * Turns a list of claims into a SAML 2 assertion, wraps it in a signed Response, serializes it and
 * POSTs it to the issue endpoint. The trimmed text of the answer is returned. Endpoint, names and
 * signing material are fixed at construction, and each execute builds new objects. Inside execute
 * the order matters: the signature is attached, the whole Response is marshalled to DOM, and only
 * then signed and serialized.
 */
package com.lanbelor.saml.artifact;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTrustLib;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.joda.time.DateTime;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;

/**
 * Has an outside SAML artifact service issue an artifact for claims: the claims become the
 * attributes of an assertion (subject confirmed for the assertion consumer service), sent in a SAML 2
 * Response to the destination, signed with the given key, by HTTP POST to the issue endpoint. The
 * service keeps the assertion and answers the artifact (or the link carrying it) as text.
 */
public class SamlArtifiactIssueClient
{
	/**
	 * Target of the POST; the update call in the artifact utilities passes a copy whose URL
	 * carries SAMLart.
	 */
	private final WSE endpointIssue;
	/**
	 * Written as the Recipient of the bearer subject confirmation.
	 */
	private final String assertionConsumerServiceURL;
	private final String issuer;
	/**
	 * Written as the Destination attribute of the Response, not of the assertion.
	 */
	private final String destination;
	/**
	 * Must fit signingCertificate, which is sent in the KeyInfo so the receiver can check the
	 * signature.
	 */
	private final PrivateKey signingKey;
	private final X509Certificate signingCertificate;

	public SamlArtifiactIssueClient(WSE endpointIssue, String assertionConsumerServiceURL, String issuer, String destination, PrivateKey signingKey, X509Certificate signingCertificate)
	{
		this.endpointIssue = endpointIssue;
		this.assertionConsumerServiceURL = assertionConsumerServiceURL;
		this.issuer = issuer;
		this.destination = destination;
		this.signingKey = signingKey;
		this.signingCertificate = signingCertificate;
	}

	/**
	 * @return the artifact the service issued for the claims
	 */
	public String execute(List<ClaimTypeContent> claims, STLSoap t) throws Exception
	{
		WSTrustLib.init();
		// One timestamp is shared, so assertion and response carry the same issue instant.
		DateTime now = new DateTime();

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		// issuer() makes a fresh Issuer for each use because an OpenSAML object can have only one
		// parent; assertion and response each need their own.
		assertion.setIssuer(issuer());
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		// Only the recipient is set on the bearer confirmation; no NotOnOrAfter or InResponseTo is
		// written.
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setRecipient(assertionConsumerServiceURL);
		confirmation.setSubjectConfirmationData(confirmationData);
		subject.getSubjectConfirmations().add(confirmation);
		assertion.setSubject(subject);

		// All claims go into one statement; an empty list gives an empty statement.
		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		for (ClaimTypeContent claim : claims)
		{
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(claim.getClaimName().toString());
			attribute.setNameFormat(Attribute.URI_REFERENCE);
			// The XSString builder is given the AttributeValue element name, so each value is
			// written with xsi:type xs:string.
			XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
					.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(claim.getValue());
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		assertion.getAttributeStatements().add(statement);

		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_" + UUID.randomUUID());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setDestination(destination);
		response.setIssuer(issuer());
		response.getAssertions().add(assertion);

		// With RSA-SHA256 chosen below, the key must be an RSA key, or signing fails.
		BasicX509Credential credential = new BasicX509Credential(signingCertificate, signingKey);
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		X509KeyInfoGeneratorFactory keyInfoFactory = new X509KeyInfoGeneratorFactory();
		// Puts the signing certificate itself into KeyInfo, not just a reference to it.
		keyInfoFactory.setEmitEntityCertificate(true);
		signature.setKeyInfo(keyInfoFactory.newInstance().generate(credential));
		response.setSignature(signature);
		// The result is discarded; the call is made for the DOM it leaves on the Response and its
		// signature, which signObject needs. The signature must be attached before this step so
		// that its element is part of the DOM.
		SAML2Utilities.toElement(response);
		// Signs the marshalled DOM, so nothing may change the Response after this point without
		// breaking the signature.
		Signer.signObject(signature);
		// Serializes the DOM kept on the Response, which already contains the signature value.
		String request = SerializeSupport.nodeToString(response.getDOM());

		t.info("Issue SAML artifact for " + claims.size() + " claims at " + endpointIssue.url());
		SusiHttpClient client = new SusiHttpClient(endpointIssue, t, "SamlArtifactIssue", null,
				Collections.singletonMap("Content-Type", "text/xml; charset=UTF-8"), true);
		client.connect(SusiHttpClient.HttpMethod.POST);
		// The answer is decoded as UTF-8 and trimmed so that a trailing newline does not become
		// part of the artifact.
		return new String(client.process(request), StandardCharsets.UTF_8).trim();
	}

	private Issuer issuer()
	{
		Issuer ret = build(Issuer.DEFAULT_ELEMENT_NAME);
		ret.setValue(issuer);
		return ret;
	}

	/**
	 * Builds an element of the given name from the registered builder; the caller's variable type
	 * picks the cast.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T build(QName name)
	{
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
