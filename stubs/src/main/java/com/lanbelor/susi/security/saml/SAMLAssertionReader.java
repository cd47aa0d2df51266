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
 * Reads the values of SAML attributes from an assertion, one constant per attribute (its name).
 */
public enum SAMLAssertionReader {
	XSPA_ORG_ID("urn:oasis:names:tc:xspa:1.0:subject:organization-id");

	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final String attributeName;

	SAMLAssertionReader(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * The (first) value of the attribute in the assertion; null when the assertion has none, unless
	 * notNull, then it throws.
	 */
	public Object read(WrappedSAMLAssertion assertion, boolean notNull) throws SException {
		Element el = assertion != null ? assertion.assertionElement() : null;
		if (el != null) {
			NodeList attributes = el.getElementsByTagNameNS(SAML2_NS, "Attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element a = (Element) attributes.item(i);
				if (!attributeName.equals(a.getAttribute("Name"))) continue;
				NodeList values = a.getElementsByTagNameNS(SAML2_NS, "AttributeValue");
				if (values.getLength() > 0) return values.item(0).getTextContent().trim();
			}
		}
		if (notNull) throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "no SAML attribute '" + attributeName + "' in the assertion");
		return null;
	}
}
