/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.data.SimpleStore), which no reachable registry serves:
 * a store over an in-memory array, each row's values in the order of the fields.
 */
package com.gwtext.client.data;

public class SimpleStore extends Store {

	public SimpleStore(String[] fields, Object[][] data) {
		super(fields, data);
	}
}
