package com.lanbelor.gwt.gui.client.widget.html;

import com.google.gwt.dom.client.Document;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.Label;

/**
 * A heading (h1 to h6) showing a text.
 */
public class Heading extends Label {

	/**
	 * @param size The level of the heading, 1 (h1) to 6 (h6).
	 */
	@UiConstructor
	public Heading(int size) {
		super(Document.get().createHElement(size));
	}
}
