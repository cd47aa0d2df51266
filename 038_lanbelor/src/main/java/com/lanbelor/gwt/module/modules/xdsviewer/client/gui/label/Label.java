package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.label;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.LabelElement;

/**
 * A text in an HTML label element, which can name the input it belongs to.
 */
public class Label extends com.google.gwt.user.client.ui.Label {

	public Label() {
		super(Document.get().createLabelElement());
	}

	public Label(String text) {
		this();
		setText(text);
	}

	/**
	 * Sets the id of the input the label belongs to.
	 */
	public void setFor(String id) {
		LabelElement.as(getElement()).setHtmlFor(id);
	}
}
