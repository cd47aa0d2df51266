/*
 * A FlowPanel rooted in a thead element; added widgets go inside it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class TableHead extends FlowPanel {

	public TableHead() {
		
		super("thead");
	}
}
