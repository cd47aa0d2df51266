package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * Panel rendered as a dd element, the description of a term in a description list.
 */
public class DescriptionListDescription extends FlowPanel {

	public DescriptionListDescription() {
		
		super("dd");
	}
	
	/**
	 * The text is set as plain text, replacing any children.
	 */
	public void setText(String text) {
		
		this.getElement().setInnerText(text);
	}
}
