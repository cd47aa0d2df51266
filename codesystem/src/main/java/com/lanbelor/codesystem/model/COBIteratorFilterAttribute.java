package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects whose attribute has this value, compared ignoring case when asked to.
 */
public class COBIteratorFilterAttribute implements COBIteratorFilter {

	private String name = null;
	private String value = null;
	private boolean ignoreCase = false;

	public COBIteratorFilterAttribute(String name, String value, boolean ignoreCase) {
		this.name = name;
		this.value = value;
		this.ignoreCase = ignoreCase;
	}

	@Override
	public boolean matches(CodeObject c) {
		String v = c.getAttrVal(name);
		if (v == null || value == null) return v == value;
		return ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value);
	}
}
