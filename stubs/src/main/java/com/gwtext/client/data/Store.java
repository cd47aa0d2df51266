/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.data.Store), which no reachable registry serves:
 * rows of named fields, read into records by load().
 */
package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.List;

public class Store {
	private final String[] fields;
	private final Object[][] data;
	private final List<Record> records = new ArrayList<Record>();
	private final List<Record> filtered = new ArrayList<Record>();

	protected Store(String[] fields, Object[][] data) {
		this.fields = fields;
		this.data = data;
	}

	/**
	 * (Re)reads the rows into records; before the first load the store holds none.
	 */
	public void load() {
		records.clear();
		filtered.clear();
		if (data != null) {
			for (Object[] row : data) {
				records.add(new Record(fields, row));
			}
		}
		filtered.addAll(records);
	}

	/**
	 * The records that the last filter let through (all of them after load).
	 */
	public Record[] getRecords() {
		return filtered.toArray(new Record[filtered.size()]);
	}

	/**
	 * Keeps only the records whose field starts with value (case-insensitive); an empty value keeps
	 * them all.
	 */
	public void filter(String field, String value) {
		filtered.clear();
		for (Record record : records) {
			String text = record.getAsString(field);
			if (value == null || (text != null && text.toLowerCase().startsWith(value.toLowerCase()))) {
				filtered.add(record);
			}
		}
	}
}
