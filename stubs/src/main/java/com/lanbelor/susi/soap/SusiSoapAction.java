/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.model.CP;

/**
 * An action a SOAP service takes (element "SoapAction", its key the action URI); attribute "active"
 * (default true) switches it off.
 */
public class SusiSoapAction extends CP {

	private static final long serialVersionUID = 1L;

	public boolean active() {
		return getAttrValBool("active", true);
	}
}
