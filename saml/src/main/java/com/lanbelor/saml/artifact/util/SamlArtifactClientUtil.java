package com.lanbelor.saml.artifact.util;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTrustLib;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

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

	/**
	 * Has the cache's artifact service (WSE "endpointIssue") issue an artifact for the claims, signed
	 * with the cache's KeyStoreCfg (see SamlArtifiactIssueClient).
	 *
	 * @return what the service answers: the artifact, or the link to the assertion consumer service
	 *         carrying it (parameter SAMLart)
	 */
	public static String issueSamlArtifactAssertion(SamlArtifactCache cache, List<ClaimTypeContent> claims, STLSoap t) throws Exception
	{
		KeyStoreCfg ks = cache.getKeystore();
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		return new SamlArtifiactIssueClient(cache.getEndpointIssue(), cache.getArtifactAssertionConsumerServiceUrl(), cache.getArtifactIssuer(),
				cache.getArtifactDestination(), signingKey, signingCertificate).execute(claims, t);
	}

	/**
	 * Has the cache's artifact service (WSE "endpointIssue") keep an assertion of the claims under the
	 * artifact it issued before (the issue request with the parameter SAMLart), in place of the one it
	 * kept.
	 *
	 * @return what the service answers, as for {@link #issueSamlArtifactAssertion}
	 */
	public static String updateSamlArtifactAssertion(SamlArtifactCache cache, List<ClaimTypeContent> claims, String artifactId, STLSoap t) throws Exception
	{
		KeyStoreCfg ks = cache.getKeystore();
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		WSE update = new WSE();
		update.setElemName("WSE");
		update.setAttributes(cache.getEndpointIssue().getAttributes());
		String url = update.url();
		update.setAttribute("url", url + (url.contains("?") ? "&" : "?") + "SAMLart=" + URLEncoder.encode(artifactId, StandardCharsets.UTF_8));
		return new SamlArtifiactIssueClient(update, cache.getArtifactAssertionConsumerServiceUrl(), cache.getArtifactIssuer(),
				cache.getArtifactDestination(), signingKey, signingCertificate).execute(claims, t);
	}

	/**
	 * The assertion the cache's artifact service (WSE "endpointIssue") keeps for the artifact
	 * (HTTP GET with the parameter SAMLart); an IOException for an artifact it does not know.
	 */
	public static Assertion retrieveSamlArtifactAssertion(SamlArtifactCache cache, String artifactId, STLSoap t) throws Exception
	{
		WSTrustLib.init();
		String url = cache.getEndpointIssue().url();
		t.info("Retrieve SAML artifact at " + url);
		try (InputStream in = new URL(url + (url.contains("?") ? "&" : "?") + "SAMLart=" + URLEncoder.encode(artifactId, StandardCharsets.UTF_8)).openStream())
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return (Assertion) SAML2Utilities.fromElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
		}
	}

	/**
	 * The text of the first value of the attribute with the name; a mandatory attribute that is
	 * missing or blank is an Exception.
	 */
	public static String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception
	{
		String value = null;
		for (Attribute attribute : attributes)
		{
			if (attributeName.equals(attribute.getName()) && !attribute.getAttributeValues().isEmpty())
			{
				value = attribute.getAttributeValues().get(0).getDOM().getTextContent();
				break;
			}
		}
		if (isMandatory && (value == null || value.trim().isEmpty()))
		{
			throw new Exception("The attribute '" + attributeName + "' is missing!");
		}
		return value;
	}

	/**
	 * As {@link #getAndExtractAttributeStatementValue(List, String, boolean)}, mandatory.
	 */
	public static String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception
	{
		return getAndExtractAttributeStatementValue(attributes, attributeName, true);
	}

	/**
	 * The patient id of a claim: the id in the domain as HL7 CX ("4711^^^&amp;1.2.3&amp;ISO").
	 */
	public static String createPatientId(String patientId, String domainId)
	{
		return patientId + "^^^&" + domainId + "&ISO";
	}

	/**
	 * The id of a claim's patient id (its part before the first '^'; without one: as given).
	 */
	public static String extractPidFromPatientId(String patientId)
	{
		int index = patientId.indexOf('^');
		return index < 0 ? patientId : patientId.substring(0, index);
	}

	/**
	 * The domain of a claim's patient id (the universal id of its assigning authority), null when it
	 * names none.
	 */
	public static String extractDomainFromPatientId(String patientId)
	{
		String[] components = patientId.split("\\^", -1);
		if (components.length < 4)
		{
			return null;
		}
		String[] authority = components[3].split("&", -1);
		return authority.length > 1 && !authority[1].isEmpty() ? authority[1] : null;
	}

	/**
	 * The values as one claim value, separated by ",".
	 */
	public static String convertListToDelimitedString(List<String> values)
	{
		return values == null ? "" : String.join(",", values);
	}

	/**
	 * The values of a claim value separated by "," (trimmed, empty ones left out).
	 */
	public static List<String> convertDelimitedStringToList(String values)
	{
		List<String> list = new ArrayList<String>();
		if (values != null)
		{
			for (String value : values.split(","))
			{
				if (!value.trim().isEmpty())
				{
					list.add(value.trim());
				}
			}
		}
		return list;
	}
}
