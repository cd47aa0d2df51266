/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.FieldSet), which no reachable registry
 * serves: a titled group of fields, each after its label.
 */
package com.gwtext.client.widgets.form;

public class FieldSet extends FormPanel {

	public FieldSet(String title) {
		addStyleName("x-fieldset");
		setTitle(title);
	}
}
