package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the active code objects: all but those with the attribute active="false".
 */
public class COBIteratorFilterActive implements COBIteratorFilter {

	public COBIteratorFilterActive() {
	}

	@Override
	public boolean matches(CodeObject c) {
		return !"false".equalsIgnoreCase(c.getAttrVal("active", "true").trim());
	}
}
