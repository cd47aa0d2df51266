/*
 * Builds one signed SAML 2 identity assertion: issuer, subject NameID, conditions with a validity
 * window and optional audiences, an authentication statement and XSPA attributes, signed with
 * RSA-SHA256. The result is kept in a field that getAsAssertion and getAsDocument read. Those
 * getters therefore need a prior createBRZ_IdentityAssertion call, and each new call replaces the
 * assertion they see. All calls on one instance share that field.
 */
package com.lanbelor.saml.assertion.builders;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.wstrust.WSTrustLib;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;
import org.w3c.dom.Document;

/**
 * Builds signed identity assertions (the XSPA subject, role and organization attributes).
 */
public class BeSAssertions {

	/**
	 * Attribute names written in the statement, each with the URI reference name format.
	 */
	public static final String ATTR_SUBJECT_ID = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
	public static final String ATTR_ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	public static final String ATTR_ORGANIZATION = "urn:oasis:names:tc:xspa:1.0:subject:organization";
	public static final String ATTR_ORGANIZATION_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	public static final String ATTR_HCP_ROLE = "urn:oasis:names:tc:xspa:1.0:subject:hcp-role";

	/**
	 * The most recent assertion built; null until the first build.
	 */
	private Assertion assertion = null;

	/**
	 * Builds and signs the identity assertion of an administrator or health professional: the role is given by its
	 * display name, code system and code; the HCP role is left out when null.
	 */
	public Assertion createBRZ_IdentityAssertion(String issuerName, DateTime issueInstant, PrivateKey key, X509Certificate certificate,
			String subjectName, DateTime notBefore, DateTime notOnOrAfter, List<String> audiences, String roleDisplayName,
			String roleCodeSystem, String roleCode, String organizationID, String organizationName, String hcpRole,
			String subjectID, URI authnContextClassRef) throws Exception {
		// Runs before any builder is looked up.
		WSTrustLib.init();
		assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		// The "_" keeps the ID a valid XML ID even when the UUID starts with a digit.
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		// The same instant is also used as the AuthnInstant below.
		assertion.setIssueInstant(issueInstant);

		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(issuerName);
		assertion.setIssuer(issuer);

		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue(subjectName);
		subject.setNameID(nameID);
		assertion.setSubject(subject);

		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(notBefore);
		conditions.setNotOnOrAfter(notOnOrAfter);
		// The restriction is written only for a non-empty list; all audiences share one
		// restriction, so under SAML rules any one of them is enough.
		if (audiences != null && !audiences.isEmpty()) {
			AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
			for (String uri : audiences) {
				Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
				audience.setAudienceURI(uri);
				restriction.getAudiences().add(audience);
			}
			conditions.getAudienceRestrictions().add(restriction);
		}
		assertion.setConditions(conditions);

		AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authn.setAuthnInstant(issueInstant);
		AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		// authnContextClassRef must not be null, or toString throws before anything is signed.
		classRef.setAuthnContextClassRef(authnContextClassRef.toString());
		context.setAuthnContextClassRef(classRef);
		authn.setAuthnContext(context);
		assertion.getAuthnStatements().add(authn);

		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		statement.getAttributes().add(attribute(ATTR_SUBJECT_ID, subjectID));
		// The role is code^display name^code system; for code "doc", display "Doctor" and system
		// "1.2.3" the value is "doc^Doctor^1.2.3". A null part appears as the text "null".
		statement.getAttributes().add(attribute(ATTR_ROLE, roleCode + "^" + roleDisplayName + "^" + roleCodeSystem));
		statement.getAttributes().add(attribute(ATTR_ORGANIZATION, organizationName));
		statement.getAttributes().add(attribute(ATTR_ORGANIZATION_ID, organizationID));
		// Only the HCP role is optional; the other four attributes are added whatever their
		// values.
		if (hcpRole != null) {
			statement.getAttributes().add(attribute(ATTR_HCP_ROLE, hcpRole));
		}
		assertion.getAttributeStatements().add(statement);

		// Key and certificate must belong together; with RSA-SHA256 the key must be RSA.
		BasicX509Credential credential = new BasicX509Credential(certificate, key);
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		X509KeyInfoGeneratorFactory keyInfoFactory = new X509KeyInfoGeneratorFactory();
		// The signing certificate itself goes into KeyInfo.
		keyInfoFactory.setEmitEntityCertificate(true);
		signature.setKeyInfo(keyInfoFactory.newInstance().generate(credential));
		assertion.setSignature(signature);
		// The result is discarded; marshalling is needed so the signature has a DOM to sign, and
		// the signature must be set before it.
		SAML2Utilities.toElement(assertion);
		// Once signed, the assertion must not be changed, or the signature no longer matches.
		Signer.signObject(signature);
		return assertion;
	}

	/**
	 * Null until createBRZ_IdentityAssertion has run.
	 */
	public Assertion getAsAssertion() {
		return assertion;
	}

	/**
	 * @return the signed assertion as a document of its own
	 */
	public Document getAsDocument() {
		// The DOM exists only after the marshalling in createBRZ_IdentityAssertion; before that,
		// this throws a NullPointerException.
		return assertion.getDOM().getOwnerDocument();
	}

	/**
	 * One attribute with URI reference name format and a single xs:string value; a null text still
	 * gives a value element.
	 */
	private static Attribute attribute(String name, String text) {
		Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setNameFormat(Attribute.URI_REFERENCE);
		XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
				.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
		value.setValue(text);
		attribute.getAttributeValues().add(value);
		return attribute;
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		// Looks up the builder registered for the element name; the caller's variable type picks
		// the cast.
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
