/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.BorderLayout), which no reachable
 * registry serves: the items in the regions of a GWT DockPanel (north, south, east, west around the
 * center), each as its BorderLayoutData says.
 */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.RegionPosition;

public class BorderLayout extends ContainerLayout {

	@Override
	public ComplexPanel createBody() {
		DockPanel body = new DockPanel();
		body.setSize("100%", "100%");
		return body;
	}

	/**
	 * An item without BorderLayoutData goes to the center.
	 */
	@Override
	public void add(ComplexPanel body, Widget item, LayoutData data) {
		DockPanel dock = (DockPanel) body;
		BorderLayoutData region = data instanceof BorderLayoutData ? (BorderLayoutData) data : new BorderLayoutData(RegionPosition.CENTER);
		dock.add(item, region.getRegion().getPlace());
		region.apply(item);
		if (region.getRegion() == RegionPosition.CENTER) {
			dock.setCellWidth(item, "100%");
			dock.setCellHeight(item, "100%");
		}
	}
}
