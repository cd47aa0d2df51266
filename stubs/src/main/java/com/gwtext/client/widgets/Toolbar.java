/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Toolbar), which no reachable registry serves:
 * a row of buttons; a fill pushes the buttons after it to the right.
 */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;

public class Toolbar extends Component {
	private final HorizontalPanel row = new HorizontalPanel();

	public Toolbar() {
		row.setStyleName("x-toolbar");
		row.setWidth("100%");
		initWidget(row);
	}

	public void addFill() {
		SimplePanel fill = new SimplePanel();
		row.add(fill);
		row.setCellWidth(fill, "100%");
	}

	public void addButton(ToolbarButton button) {
		row.add(button);
	}
}
