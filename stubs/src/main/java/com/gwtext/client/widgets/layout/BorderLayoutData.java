/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.layout.BorderLayoutData), which no reachable
 * registry serves: the region of an item in a border layout, its margins and size limits.
 */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.RegionPosition;

public class BorderLayoutData extends LayoutData {
	private final RegionPosition region;
	private String margins = null;
	private int minSize = -1;
	private int maxSize = -1;
	private boolean split = false;

	public BorderLayoutData(RegionPosition region) {
		this.region = region;
	}

	public RegionPosition getRegion() {
		return region;
	}

	public void setMargins(int top, int left, int right, int bottom) {
		margins = top + "px " + right + "px " + bottom + "px " + left + "px";
	}

	/**
	 * The smallest and largest width (west, east) or height (north, south) of the region, in pixels.
	 */
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Lets the user resize the region (a resizable west or east item).
	 */
	public void setSplit(boolean split) {
		this.split = split;
	}

	void apply(Widget item) {
		boolean horizontal = region == RegionPosition.WEST || region == RegionPosition.EAST;
		if (margins != null) {
			item.getElement().getStyle().setProperty("margin", margins);
		}
		if (minSize >= 0) {
			item.getElement().getStyle().setProperty(horizontal ? "minWidth" : "minHeight", minSize + "px");
		}
		if (maxSize >= 0) {
			item.getElement().getStyle().setProperty(horizontal ? "maxWidth" : "maxHeight", maxSize + "px");
		}
		if (split && horizontal) {
			item.getElement().getStyle().setProperty("resize", "horizontal");
			item.getElement().getStyle().setProperty("overflow", "auto");
		}
	}
}
