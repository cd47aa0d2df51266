/*
 * A FlowPanel rooted in a th element; added widgets go inside it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.user.client.ui.FlowPanel;

public class TableHeader extends FlowPanel {

	public TableHeader() {
		
		super("th");
	}
}
