/*
 * A FlowPanel rooted in a tr element; added widgets go inside it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class TableRow extends FlowPanel {

	public TableRow() {
		
		super("tr");
	}
}
