/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.lanbelor.translog.log.msg.STL;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SAML assertion with the data read from it.
 */
public class WrappedSAMLAssertion {

	private Element assertion = null;
	private Assertion samlAssertion = null;
	private String type = null;
	private boolean receivedFromSTS = false;
	private final java.util.Map<String, String> valuesResolverValues = new java.util.HashMap<String, String>();

	public WrappedSAMLAssertion() {
	}

	public WrappedSAMLAssertion(Element assertion) {
		// a SAML response (HTTP-POST binding of an identity provider) stands for the assertion it carries
		NodeList carried = "Response".equals(assertion.getLocalName()) ? assertion.getElementsByTagNameNS(SAML2, "Assertion") : null;
		if (carried != null && carried.getLength() > 0)
			assertion = (Element) carried.item(0);
		this.assertion = assertion;
	}

	private static final String SAML2 = "urn:oasis:names:tc:SAML:2.0:assertion";

	/**
	 * Wraps an assertion element (e.g. the identity assertion of a user).
	 */
	public WrappedSAMLAssertion(Element assertion, STL stl) {
		this(assertion);
		stl.debug("assertion '" + assertion.getAttribute("ID") + "'");
	}

	/**
	 * Wraps an assertion element of the type.
	 */
	public WrappedSAMLAssertion(String type, Element assertion, STL stl) {
		this(assertion, stl);
		this.type = type;
	}

	/**
	 * Wraps an issued (marshalled) OpenSAML assertion; its element is the assertion's DOM.
	 */
	public WrappedSAMLAssertion(Assertion samlAssertion, STL stl) {
		this.samlAssertion = samlAssertion;
		this.assertion = samlAssertion.getDOM();
		stl.debug("assertion '" + samlAssertion.getID() + "' of issuer '"
				+ (samlAssertion.getIssuer() == null ? null : samlAssertion.getIssuer().getValue()) + "'");
	}

	/**
	 * The OpenSAML assertion this was made with; one made from an element unmarshals it on first use
	 * (one caller at a time: a cached assertion is shared by threads, and its DOM is not safe to read
	 * from two at once).
	 */
	public synchronized Assertion assertion() {
		if (samlAssertion == null && assertion != null) {
			try {
				samlAssertion = (Assertion) com.lanbelor.saml.SAML2Utilities.fromElement(assertion);
			} catch (org.opensaml.core.xml.io.UnmarshallingException e) {
				throw new IllegalArgumentException("no SAML assertion: " + e.getMessage(), e);
			}
		}
		return samlAssertion;
	}

	/**
	 * Whether the assertion was issued by an STS for the transaction (not passed on by the caller).
	 */
	public boolean receivedFromSTS() {
		return receivedFromSTS;
	}

	public void receivedFromSTS(boolean receivedFromSTS) {
		this.receivedFromSTS = receivedFromSTS;
	}

	/**
	 * The assertion's ID.
	 */
	public String assertionID() {
		return assertion != null ? assertion.getAttribute("ID") : samlAssertion.getID();
	}

	/**
	 * Whether the assertion is valid now and still for the given milliseconds (its conditions'
	 * NotBefore and NotOnOrAfter).
	 */
	public boolean validFromNow(int millis, STL stl) {
		org.opensaml.saml.saml2.core.Conditions conditions = assertion().getConditions();
		org.joda.time.DateTime now = new org.joda.time.DateTime();
		boolean valid = conditions == null || ((conditions.getNotBefore() == null || !now.isBefore(conditions.getNotBefore()))
				&& (conditions.getNotOnOrAfter() == null || now.plusMillis(millis).isBefore(conditions.getNotOnOrAfter())));
		stl.debug("assertion '" + assertionID() + "' valid for " + millis + " ms from now: " + valid);
		return valid;
	}

	/**
	 * The assertion's type (what it stands for in the transaction, e.g. an e-card contact), null when
	 * none is set.
	 */
	public String type() {
		return type;
	}

	public void type(String type) {
		this.type = type;
	}

	/**
	 * Adds a value the value resolvers read for this assertion beside its attributes.
	 */
	public void addValuesResolverValue(String key, String value) {
		valuesResolverValues.put(key, value);
	}

	/**
	 * The assertion element.
	 */
	public Element assertionElement() {
		return assertion;
	}

	/**
	 * The serialized assertion, base64 encoded (as bearer token).
	 */
	public String assertionB64() {
		try {
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(assertion), new StreamResult(w));
			return Base64.getEncoder().encodeToString(w.toString().getBytes(StandardCharsets.UTF_8));
		} catch (TransformerException e) {
			throw new IllegalStateException("unable to serialize the assertion", e);
		}
	}

	/**
	 * The assertion element as the one element of an array (the tokens of a request).
	 */
	public Element[] toArray() {
		return new Element[] { assertion };
	}

	/**
	 * The assertion elements of the list, in its order.
	 */
	public static Element[] toElementArray(java.util.List<WrappedSAMLAssertion> assertions) {
		Element[] elements = new Element[assertions.size()];
		for (int i = 0; i < elements.length; i++) elements[i] = assertions.get(i).assertionElement();
		return elements;
	}
}
