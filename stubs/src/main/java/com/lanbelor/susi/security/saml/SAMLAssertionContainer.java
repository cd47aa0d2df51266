/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SAML assertions a user holds.
 */
public class SAMLAssertionContainer {

	/** the key the transaction's assertions are cached under in its data */
	public static final String CACHE_KEY = "SAMLAssertionContainer";

	private final List<WrappedSAMLAssertion> list;

	public SAMLAssertionContainer() {
		this(new ArrayList<WrappedSAMLAssertion>());
	}

	public SAMLAssertionContainer(List<WrappedSAMLAssertion> list) {
		this.list = list;
	}

	public List<WrappedSAMLAssertion> list() {
		return list;
	}

	public void add(WrappedSAMLAssertion assertion) {
		list.add(assertion);
	}

	public void remove(WrappedSAMLAssertion assertion) {
		list.remove(assertion);
	}

	/**
	 * The assertion elements held, in their order.
	 */
	public List<Element> listAsElement() {
		return java.util.Arrays.asList(WrappedSAMLAssertion.toElementArray(list));
	}

	/**
	 * The first assertion of the type, null when none is.
	 */
	public WrappedSAMLAssertion assertion(String type) throws SException {
		for (WrappedSAMLAssertion a : list)
			if (type.equals(a.type())) return a;
		return null;
	}

	/**
	 * The first assertion of the type ("!type": the first not of the type); an exception when none is.
	 */
	public WrappedSAMLAssertion assertionNN(String type) throws SException {
		boolean not = type.startsWith("!");
		String t = not ? type.substring(1) : type;
		for (WrappedSAMLAssertion a : list)
			if (t.equals(a.type()) != not) return a;
		throw new SException(com.lanbelor.exception.info.SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "no assertion of type '" + type + "'");
	}

	/**
	 * The one assertion held (the first), null when none is.
	 */
	public WrappedSAMLAssertion singleAssertion() {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The assertions held for the endpoint: where it has an AssertionsDelegationList, those of the types
	 * it delegates (assertionsToDelegate, separated by commas); else those whose audience (SAML 2
	 * AudienceRestriction) is the endpoint's URL or a prefix of it, and those without an audience; in
	 * the order held.
	 */
	public List<WrappedSAMLAssertion> assertions4WSE(WSE wse, STL stl) throws SException {
		List<WrappedSAMLAssertion> result = new ArrayList<WrappedSAMLAssertion>();
		String url = wse.url();
		if (wse.assertionsDelegationList() != null) {
			List<String> types = java.util.Arrays.asList(wse.assertionsDelegationList().assertionsToDelegate().split("\\s*,\\s*"));
			for (WrappedSAMLAssertion a : list)
				if (types.contains(a.type())) result.add(a);
			return result;
		}
		for (WrappedSAMLAssertion a : list) {
			Element e = a.assertionElement();
			NodeList audiences = e == null ? null : e.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Audience");
			boolean matches = audiences == null || audiences.getLength() == 0;
			for (int i = 0; !matches && i < audiences.getLength(); i++) {
				String audience = audiences.item(i).getTextContent().trim();
				matches = url != null && url.startsWith(audience);
			}
			if (matches) result.add(a);
		}
		if (stl != null) stl.debug("SAMLAssertionContainer.assertions4WSE: " + result.size() + " of " + list.size() + " assertions for " + url);
		return result;
	}
}
