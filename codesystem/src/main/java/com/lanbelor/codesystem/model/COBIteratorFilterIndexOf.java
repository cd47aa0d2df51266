package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects that hold the search text (ignoring case) in one of the searched
 * attributes ("key", "display", "value", ... by name; "key", "display" and "value" when none are
 * named). An empty search text selects every object.
 */
public class COBIteratorFilterIndexOf implements COBIteratorFilter {

	private static final String[] DEFAULT_KEYS = new String[] {"key", "display", "value"};

	private String search = null;
	private String[] keys = null;

	public COBIteratorFilterIndexOf(String search, String[] keys) {
		this.search = search == null ? "" : search.toLowerCase();
		this.keys = keys == null || keys.length == 0 ? DEFAULT_KEYS : keys;
	}

	@Override
	public boolean matches(CodeObject c) {
		for (String key : keys) {
			String v = c.getAttrVal(key);
			if (v != null && v.toLowerCase().indexOf(search) >= 0) return true;
		}
		return false;
	}
}
