/*
 * A FlowPanel rooted in a pre element whose content is set as inner HTML, so markup is parsed.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class Pre extends FlowPanel {

	public Pre() {
		
		super("pre");
	}
	
	public Pre(String text) {
		
		this();
		this.setHTML(text);
	}
	
	public void setHTML(String html) {
		
		this.getElement().setInnerHTML(html);
	}
}
