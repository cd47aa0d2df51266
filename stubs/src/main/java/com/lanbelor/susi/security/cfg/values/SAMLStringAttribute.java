/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.susi.security.cfg.SAMLAttributeResource;

/**
 * A configured SAML attribute whose value is a string.
 */
public class SAMLStringAttribute extends SAMLAttributeResource {

	private static final long serialVersionUID = 1L;

	public SAMLStringAttribute() {
	}
}
