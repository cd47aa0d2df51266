/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.data.SimpleStore), which no reachable registry serves:
 * a store over an in-memory array, each row's values in the order of the fields.
 */
package com.gwtext.client.data;

public class SimpleStore extends Store {

	public SimpleStore(String[] fields, Object[][] data) {
		super(fields, data);
	}

	/**
	 * A store of one field, one record per value.
	 */
	public SimpleStore(String field, String[] values) {
		super(new String[] { field }, rows(values));
	}

	private static Object[][] rows(String[] values) {
		Object[][] rows = new Object[values.length][];
		for (int i = 0; i < values.length; i++) {
			rows[i] = new Object[] { values[i] };
		}
		return rows;
	}
}
