package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * Panel rendered as a dt element, the term of a description list.
 */
public class DescriptionListTerm extends FlowPanel {

	public DescriptionListTerm() {
		
		super("dt");
	}
	
	/**
	 * The text is set as plain text, replacing any children.
	 */
	public void setText(String text) {
		
		this.getElement().setInnerText(text);
	}
}
