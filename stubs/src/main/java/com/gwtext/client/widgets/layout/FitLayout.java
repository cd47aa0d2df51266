/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.FitLayout), which no reachable registry
 * serves: the item fills the panel's body.
 */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

public class FitLayout extends ContainerLayout {

	@Override
	public ComplexPanel createBody() {
		ComplexPanel body = super.createBody();
		body.setSize("100%", "100%");
		return body;
	}

	@Override
	public void add(ComplexPanel body, Widget item, LayoutData data) {
		item.setSize("100%", "100%");
		super.add(body, item, data);
	}
}
