package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.ValueSet;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.wstrust.claims.ElgaClaims;
import com.lanbelor.xml.reader.XmlReader;

import java.net.URI;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exchanges an assertion for the token of a WS-Trust service (Issue): the assertion goes in the
 * WS-Security header, the request asks for its token type with the role claim (the role of the
 * assertion, mapped by the role mapping where one is configured: the code of the role's value, its
 * "value" attribute the role asked for).
 */
public class WSTrustRequestor
{
	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	private static final URI DT_STRING = URI.create("http://www.w3.org/2001/XMLSchema#string");

	private final ValueSet roleMapping;

	public WSTrustRequestor()
	{
		this(null);
	}

	public WSTrustRequestor(ValueSet roleMapping)
	{
		this.roleMapping = roleMapping;
	}

	/**
	 * The token the service issues for the request's assertion.
	 */
	public WrappedSAMLAssertion requestWSTrust(WsTrustRequest request, WSE endpoint, STLSoap log) throws Exception
	{
		Element assertion = new XmlReader().read(Base64.decodeBase64(request.getBase64Assertion())).getDocumentElement();

		ElgaClaims claims = null;
		String role = role(assertion);
		if (request.getClaimType() != null && role != null)
		{
			claims = new ElgaClaims();
			claims.add(URI.create(request.getClaimType()), DT_STRING, role);
		}
		log.info("WS-Trust request '" + request.getWSTrustRequestTypeString() + "' at " + endpoint.url() + " for role " + role);

		DateTime created = new DateTime();
		return new STSSoapClient(endpoint, new Element[] {assertion}, log, null)
				.issueGeneric(request.getClaimsDialekt(), URI.create(request.getTokenType()), claims, created, null);
	}

	/**
	 * A new token for an assertion that runs out: the assertion is presented again for a token of the
	 * request's type.
	 */
	public WrappedSAMLAssertion reissueWSTrust(WsTrustRequest request, WSE endpoint, STLSoap log) throws Exception
	{
		return requestWSTrust(request, endpoint, log);
	}

	/**
	 * The (mapped) role of the assertion, or null.
	 */
	private String role(Element assertion)
	{
		NodeList attributes = assertion.getElementsByTagNameNS(SAML2_NS, "Attribute");
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Element attribute = (Element) attributes.item(i);
			if (ROLE.equals(attribute.getAttribute("Name")))
			{
				NodeList roles = attribute.getElementsByTagNameNS("urn:hl7-org:v3", "Role");
				String role = roles.getLength() > 0 ? ((Element) roles.item(0)).getAttribute("code") : attribute.getTextContent().trim();
				return mapRole(role);
			}
		}
		return null;
	}

	private String mapRole(String role)
	{
		if (roleMapping != null)
		{
			for (CodeObject code : roleMapping.iteratorCodes())
			{
				if (role.equals(code.getKey()) && code.getAttrVal("value") != null)
				{
					return code.getAttrVal("value");
				}
			}
		}
		return role;
	}
}
