/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.assertion;

import com.lanbelor.codesystem.model.CP;

/**
 * A claim a token request carries (element "ClaimType"): attribute "name" the claim's name (a URI),
 * the element's value the claim's value.
 */
public class ClaimType extends CP {

	private static final long serialVersionUID = 1L;

	public String getName() {
		return getAttrVal("name");
	}
}
