/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.AnchorLayoutData), which no reachable
 * registry serves: the item's width relative to its panel (e.g. "100%").
 */
package com.gwtext.client.widgets.layout;

public class AnchorLayoutData extends LayoutData {
	private final String anchor;

	public AnchorLayoutData(String anchor) {
		this.anchor = anchor;
	}

	public String getAnchor() {
		return anchor;
	}
}
