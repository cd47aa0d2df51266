/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter), which no
 * reachable registry serves: callers override onSelect.
 */
package com.gwtext.client.widgets.form.event;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.form.ComboBox;

public class ComboBoxListenerAdapter {
	public void onSelect(ComboBox comboBox, Record record, int index) {
	}
}
