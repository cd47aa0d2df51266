/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the values of SAML attributes from an assertion, one constant per attribute (its name);
 * AUTHN_CONTEXT_CLASS_REF reads the assertion's authentication context class instead.
 */
public enum SAMLAssertionReader {
	XSPA_ORG_ID("urn:oasis:names:tc:xspa:1.0:subject:organization-id"),
	XSPA_RESOURCE_ID("urn:oasis:names:tc:xspa:1.0:resource:resource-id"),
	BES_LOCAL_ORG_ID("urn:tiani-spirit:bes:2013:local-organization-id"),
	AUTHN_CONTEXT_CLASS_REF(null),
	// the attributes of the e-card contact token
	PAT_Kontaktbestaetigung_Qualitaet("PAT_Kontaktbestaetigung_Qualitaet"),
	PAT_Kontaktbestaetigung_Zeitpunkt("PAT_Kontaktbestaetigung_Zeitpunkt"),
	PAT_Patientenversicherungsnummer("PAT_Patientenversicherungsnummer"),
	VP_Vertragspartnernummer("VP_Vertragspartnernummer");

	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final String attributeName;

	SAMLAssertionReader(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * The (first) value of the attribute in the assertion; null when the assertion has none, unless
	 * notNull, then it throws.
	 */
	public String read(WrappedSAMLAssertion assertion, boolean notNull) throws SException {
		Element el = assertion != null ? assertion.assertionElement() : null;
		if (el != null && attributeName == null) {
			NodeList refs = el.getElementsByTagNameNS(SAML2_NS, "AuthnContextClassRef");
			if (refs.getLength() > 0) return refs.item(0).getTextContent().trim();
		} else if (el != null) {
			NodeList attributes = el.getElementsByTagNameNS(SAML2_NS, "Attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element a = (Element) attributes.item(i);
				if (!attributeName.equals(a.getAttribute("Name"))) continue;
				NodeList values = a.getElementsByTagNameNS(SAML2_NS, "AttributeValue");
				if (values.getLength() > 0) return values.item(0).getTextContent().trim();
			}
		}
		if (notNull) throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "no SAML attribute '" + (attributeName != null ? attributeName : name()) + "' in the assertion");
		return null;
	}
}
