package com.lanbelor.saml.artifact.util;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTrustLib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;

/**
 * Issues SAML artifacts: an assertion holding the given values is kept in a SamlArtifactCache under
 * a SAML 2 artifact (type 0x0004: endpoint index 0, the SHA-1 of the issuer as source id and a random
 * message handle, Base64 encoded), which the caller hands out instead of the assertion.
 */
public class SamlArtifactClientUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @param cache the cache keeping the assertion; its attribute "issuer" is the assertion's issuer
	 * @param subject the subject (NameID) of the assertion
	 * @param values the attribute values of the assertion, by attribute name
	 * @return the artifact id
	 */
	public static String issueSamlArtifactAssertionValues(SamlArtifactCache cache,
														  String subject,
														  Map<String, String> values,
														  STLSoap t) throws Exception
	{
		WSTrustLib.init();
		String issuerName = cache.getAttrValNotNull("issuer");

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(new DateTime());
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(issuerName);
		assertion.setIssuer(issuer);
		Subject assertionSubject = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue(subject);
		assertionSubject.setNameID(nameID);
		assertion.setSubject(assertionSubject);

		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		for (Map.Entry<String, String> e : values.entrySet())
		{
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(e.getKey());
			attribute.setNameFormat(Attribute.URI_REFERENCE);
			XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
					.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(e.getValue());
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		assertion.getAttributeStatements().add(statement);

		byte[] artifact = new byte[44];
		artifact[1] = 0x04;
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(issuerName.getBytes(StandardCharsets.UTF_8)), 0, artifact, 4, 20);
		byte[] handle = new byte[20];
		RANDOM.nextBytes(handle);
		System.arraycopy(handle, 0, artifact, 24, 20);
		String artifactId = Base64.getEncoder().encodeToString(artifact);

		cache.store(artifactId, SAML2Utilities.toElement(assertion));
		t.info("SAML artifact issued for '" + subject + "' with " + values.size() + " values (assertion " + assertion.getID() + ")");
		return artifactId;
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name)
	{
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
