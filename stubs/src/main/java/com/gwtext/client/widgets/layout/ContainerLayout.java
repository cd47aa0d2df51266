/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.ContainerLayout), which no reachable
 * registry serves: how a panel's body holds its items. This one stacks them in a FlowPanel.
 */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class ContainerLayout {

	/**
	 * The panel that holds the items of a panel with this layout.
	 */
	public ComplexPanel createBody() {
		return new FlowPanel();
	}

	/**
	 * Appends the item; AnchorLayoutData gives its width.
	 */
	public void add(ComplexPanel body, Widget item, LayoutData data) {
		if (data instanceof AnchorLayoutData) {
			item.setWidth(((AnchorLayoutData) data).getAnchor());
		}
		((FlowPanel) body).add(item);
	}
}
