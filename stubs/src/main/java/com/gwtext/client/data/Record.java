/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.data.Record), which no reachable registry serves:
 * one row of a Store, its values by field name.
 */
package com.gwtext.client.data;

import java.util.HashMap;
import java.util.Map;

public class Record {
	private final Map<String, Object> values = new HashMap<String, Object>();

	Record(String[] fields, Object[] row) {
		for (int i = 0; i < fields.length && i < row.length; i++) {
			values.put(fields[i], row[i]);
		}
	}

	/**
	 * The value of the field, null when the record has none.
	 */
	public Object getAsObject(String field) {
		return values.get(field);
	}

	/**
	 * The value of the field as text, null when the record has none.
	 */
	public String getAsString(String field) {
		Object value = values.get(field);
		return value == null ? null : value.toString();
	}
}
