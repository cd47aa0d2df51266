/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.RegionPosition), which no reachable registry
 * serves: the regions of a border layout, as the GWT DockPanel's places.
 */
package com.gwtext.client.core;

import com.google.gwt.user.client.ui.DockPanel;

public class RegionPosition {
	public static final RegionPosition NORTH = new RegionPosition(DockPanel.NORTH);
	public static final RegionPosition SOUTH = new RegionPosition(DockPanel.SOUTH);
	public static final RegionPosition EAST = new RegionPosition(DockPanel.EAST);
	public static final RegionPosition WEST = new RegionPosition(DockPanel.WEST);
	public static final RegionPosition CENTER = new RegionPosition(DockPanel.CENTER);

	private final DockPanel.DockLayoutConstant place;

	private RegionPosition(DockPanel.DockLayoutConstant place) {
		this.place = place;
	}

	public DockPanel.DockLayoutConstant getPlace() {
		return place;
	}
}
