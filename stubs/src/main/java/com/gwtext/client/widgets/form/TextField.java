/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.TextField), which no reachable registry
 * serves. Written from its callers; a plain GWT text box.
 */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.TextBox;

public class TextField extends TextBox {

	public String getValueAsString() {
		return getText();
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}
}
