/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.Field), which no reachable registry
 * serves: a plain GWT text box with the label a form shows beside it.
 */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.TextBox;

public class Field extends TextBox {
	private String fieldLabel = null;

	public String getFieldLabel() {
		return fieldLabel;
	}

	/**
	 * The field's label, shown beside it in a form, and its accessible name.
	 */
	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
		getElement().setAttribute("aria-label", fieldLabel);
	}
}
