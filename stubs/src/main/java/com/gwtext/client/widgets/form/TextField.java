/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.TextField), which no reachable registry
 * serves. Written from its callers; a plain GWT text box.
 */
package com.gwtext.client.widgets.form;

public class TextField extends Field {

	public TextField() {
	}

	public TextField(String fieldLabel, String name) {
		setFieldLabel(fieldLabel);
		setName(name);
	}

	public TextField(String fieldLabel, String name, int width) {
		this(fieldLabel, name);
		setWidth(width + "px");
	}

	public String getValueAsString() {
		return getText();
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	/**
	 * The typed text hidden, as in a password field.
	 */
	public void setPassword(boolean password) {
		getElement().setAttribute("type", password ? "password" : "text");
	}
}
