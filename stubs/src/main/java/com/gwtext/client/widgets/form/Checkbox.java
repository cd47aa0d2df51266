/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.Checkbox), which no reachable registry
 * serves: a plain GWT check box.
 */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.CheckBox;

public class Checkbox extends CheckBox {

	public Checkbox(String label) {
		super(label);
	}

	public void setChecked(boolean checked) {
		setValue(Boolean.valueOf(checked));
	}
}
