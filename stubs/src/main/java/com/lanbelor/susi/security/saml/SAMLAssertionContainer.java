/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

import java.util.ArrayList;
import java.util.List;

/**
 * The SAML assertions a user holds.
 */
public class SAMLAssertionContainer {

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

	/**
	 * The one assertion held (the first), null when none is.
	 */
	public WrappedSAMLAssertion singleAssertion() {
		return list.isEmpty() ? null : list.get(0);
	}
}
