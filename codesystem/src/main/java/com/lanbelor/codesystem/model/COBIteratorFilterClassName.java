package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects whose class has this simple name.
 */
public class COBIteratorFilterClassName implements COBIteratorFilter {

	private String className = null;

	public COBIteratorFilterClassName(String className) {
		this.className = className;
	}

	@Override
	public boolean matches(CodeObject c) {
		return c.getClass().getSimpleName().equals(className);
	}
}
