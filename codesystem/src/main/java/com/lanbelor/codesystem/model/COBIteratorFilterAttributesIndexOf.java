package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.Map;

/**
 * Selects the code objects whose attributes hold the given texts (ignoring case): for every entry of
 * the filter, the attribute of that name must contain the entry's value.
 */
public class COBIteratorFilterAttributesIndexOf implements COBIteratorFilter {

	private Map<String, String> attributeFilter = null;

	public COBIteratorFilterAttributesIndexOf(Map<String, String> attributeFilter) {
		this.attributeFilter = attributeFilter;
	}

	@Override
	public boolean matches(CodeObject c) {
		for (Map.Entry<String, String> e : attributeFilter.entrySet()) {
			String v = c.getAttrVal(e.getKey());
			String search = e.getValue() == null ? "" : e.getValue().toLowerCase();
			if (v == null || v.toLowerCase().indexOf(search) < 0) return false;
		}
		return true;
	}
}
