/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.Template), which no reachable registry serves:
 * an HTML fragment whose {name} placeholders are filled from a record's fields.
 */
package com.gwtext.client.core;

import com.gwtext.client.data.Record;

public class Template {
	private final String html;

	public Template(String html) {
		this.html = html;
	}

	/**
	 * Replaces each {name} with the record's value of that field ("" when it has none).
	 */
	public String applyTemplate(Record record) {
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (pos < html.length()) {
			int open = html.indexOf('{', pos);
			int close = open < 0 ? -1 : html.indexOf('}', open);
			if (close < 0) {
				result.append(html.substring(pos));
				break;
			}
			result.append(html.substring(pos, open));
			Object value = record.getAsObject(html.substring(open + 1, close));
			result.append(value == null ? "" : value.toString());
			pos = close + 1;
		}
		return result.toString();
	}
}
