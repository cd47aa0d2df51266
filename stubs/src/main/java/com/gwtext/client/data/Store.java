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

	protected Store(String[] fields, Object[][] data) {
		this.fields = fields;
		this.data = data;
	}

	/**
	 * (Re)reads the rows into records; before the first load the store holds none.
	 */
	public void load() {
		records.clear();
		if (data != null) {
			for (Object[] row : data) {
				records.add(new Record(fields, row));
			}
		}
	}

	public Record[] getRecords() {
		return records.toArray(new Record[records.size()]);
	}
}
