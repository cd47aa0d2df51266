/*
 * A FlowPanel rooted in a dl element; added widgets go inside it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class DescriptionList extends FlowPanel {

	public DescriptionList() {
		
		super("dl");
	}
}
