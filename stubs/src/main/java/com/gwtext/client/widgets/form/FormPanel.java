/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.form.FormPanel), which no reachable registry
 * serves: a panel that shows each field in a row after its label.
 */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.layout.LayoutData;

public class FormPanel extends Panel {
	private int labelWidth = 100;

	public FormPanel() {
		addStyleName("x-form");
	}

	/**
	 * A field with a label goes in a row after its label; other items as they are.
	 */
	@Override
	public void add(Widget item, LayoutData data) {
		if (item instanceof Field && ((Field) item).getFieldLabel() != null) {
			HorizontalPanel row = new HorizontalPanel();
			row.setWidth("100%");
			Label label = new Label(((Field) item).getFieldLabel() + ":");
			label.setWidth(labelWidth + "px");
			label.setStyleName("x-form-item-label");
			row.add(label);
			row.add(item);
			row.setCellWidth(item, "100%");
			super.add(row, data);
		} else {
			super.add(item, data);
		}
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	/**
	 * Where the form would be submitted: this stand-in never submits, its callers read their fields.
	 */
	public void setUrl(String url) {
	}
}
