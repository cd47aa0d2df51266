/*
 * Builds a SAML 2 ArtifactResolve for one artifact value, sends it over SOAP to the configured
 * endpoint and reads the first SAML 2 Assertion from the body of the answer. queryByURI takes the
 * artifact from a URL's SAMLart query parameter and hands it to queryByArtifact, which builds,
 * sends and parses. The endpoint and issuer are fixed at construction, while the caller's
 * assertion elements and log come with each call.
 */
package com.lanbelor.saml.artifact;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTrustLib;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Artifact;
import org.opensaml.saml.saml2.core.ArtifactResolve;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Issuer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Resolves a SAML 2 artifact at an outside artifact service (SAML 2 ArtifactResolve over SOAP): the
 * user's assertions go in the WS-Security header, the service answers the assertion it keeps for the
 * artifact in an ArtifactResponse.
 */
public class SamlArtifactResolveClient
{
	/**
	 * Assertions in the answer are matched by this namespace URI and not by prefix, so any prefix
	 * the service chooses is found.
	 */
	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final WSE endpoint;
	private final String issuer;

	public SamlArtifactResolveClient(WSE endpoint, String issuer)
	{
		this.endpoint = endpoint;
		this.issuer = issuer;
	}

	/**
	 * The assertion of the artifact that the URL carries (its parameter "SAMLart").
	 */
	public Assertion queryByURI(String url, Element[] assertions, STLSoap stl) throws Exception
	{
		String artifact = null;
		// The raw query keeps its percent-escapes, so an encoded "&" inside a value does not split
		// it; a URL without a query gives null and counts as no parameters.
		String query = URI.create(url).getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&"))
		{
			// The loop does not stop at the first match, so when SAMLart appears more than once
			// the last one is used.
			if (parameter.startsWith("SAMLart="))
			{
				// substring(8) skips the eight characters of "SAMLart="; decoding turns "%2B" into
				// "+", but a bare "+" becomes a space.
				artifact = URLDecoder.decode(parameter.substring(8), StandardCharsets.UTF_8);
			}
		}
		if (artifact == null)
		{
			// A URL without the parameter is reported with the same error info as an answer
			// without an assertion.
			throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound, "no SAMLart in " + url, getClass().getSimpleName());
		}
		return queryByArtifact(artifact, assertions, stl);
	}

	/**
	 * The assertion the service keeps for the artifact.
	 */
	public Assertion queryByArtifact(String artifactValue, Element[] assertions, STLSoap stl) throws Exception
	{
		// Runs before any builder is looked up in build.
		WSTrustLib.init();
		ArtifactResolve resolve = build(ArtifactResolve.DEFAULT_ELEMENT_NAME);
		// The "_" keeps the ID a valid XML ID, which may not begin with a digit as a UUID can.
		resolve.setID("_" + UUID.randomUUID());
		resolve.setVersion(SAMLVersion.VERSION_20);
		resolve.setIssueInstant(new DateTime());
		Issuer resolveIssuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		resolveIssuer.setValue(issuer);
		resolve.setIssuer(resolveIssuer);
		Artifact artifact = build(Artifact.DEFAULT_ELEMENT_NAME);
		artifact.setArtifact(artifactValue);
		resolve.setArtifact(artifact);

		stl.info("Resolve SAML artifact at " + endpoint.url());
		Element body = new SusiSoapClient(endpoint, assertions, stl)
				.processSoap(SAML2Utilities.toElement(resolve), "http://www.oasis-open.org/committees/security", SExceptionInfoWSSE.NOSamlAssertionFound)
				.soap().getSOAPBody();
		// The search covers every depth of the body, so the assertion is found inside the
		// ArtifactResponse without walking its structure.
		NodeList found = body.getElementsByTagNameNS(SAML2_NS, "Assertion");
		if (found.getLength() == 0)
		{
			throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound, "no assertion for the artifact", endpoint.url());
		}
		// Only the first match is returned; any further assertions are ignored.
		return (Assertion) SAML2Utilities.fromElement((Element) found.item(0));
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name)
	{
		// The unchecked cast fails only at the caller's assignment; a QName with no registered
		// builder leaves getBuilder with null.
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
