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

	/**
	 * Searches the key ("key") and/or the display text ("display", "value").
	 */
	public COBIteratorFilterIndexOf(String search, boolean searchKey, boolean searchText) {
		this(search, keys(searchKey, searchText));
	}

	private static String[] keys(boolean searchKey, boolean searchText) {
		java.util.List<String> keys = new java.util.ArrayList<String>();
		if (searchKey) keys.add("key");
		if (searchText) { keys.add("display"); keys.add("value"); }
		return keys.toArray(new String[keys.size()]);
	}

	/**
	 * True when the text holds every word of the search text (ignoring case); an empty search text
	 * matches every text.
	 */
	public boolean isAndMatching(String text) {
		if (text == null) return search.trim().length() == 0;
		String t = text.toLowerCase();
		for (String word : search.trim().split("\\s+")) {
			if (t.indexOf(word) < 0) return false;
		}
		return true;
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
