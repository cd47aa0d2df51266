package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.CodeSystem;

/**
 * A code system of a scheme-set system, with its attributes (key, name, OID, ...) and its value sets
 * as children.
 */
public class CodeSystemImpl extends CI implements CodeSystem {

	private static final long serialVersionUID = 1L;

	public CodeSystemImpl() {
	}

	/**
	 * A copy with the attributes only, without the children (value sets, codes) and their index.
	 */
	public CodeSystemImpl cloneWhitoutIndex() {
		CodeSystemImpl clone = new CodeSystemImpl();
		clone.setElemName(getElemName());
		clone.setAttributes(getAttributes());
		return clone;
	}
}
