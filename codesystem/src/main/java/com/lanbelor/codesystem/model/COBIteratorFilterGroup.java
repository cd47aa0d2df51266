package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects that all filters of the group select.
 */
public class COBIteratorFilterGroup implements COBIteratorFilter {

	private COBIteratorFilter[] filters = null;

	public COBIteratorFilterGroup(COBIteratorFilter[] filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(CodeObject c) {
		for (COBIteratorFilter f : filters)
			if (!f.matches(c)) return false;
		return true;
	}
}
