/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.saml;

import java.util.LinkedHashMap;

/**
 * The attribute values of an assertion to be issued, by attribute name: a transaction stores it as
 * cached object "SAMLAttributeResourceContainer" for TokenIssuerUtil; its values add to (and replace)
 * the issuer template's attributes.
 */
public class SAMLAttributeValueResourceContainer extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public SAMLAttributeValueResourceContainer() {
	}
}
