/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Component), which no reachable registry serves:
 * the base of the stand-in's widgets, a GWT Composite sized in pixels.
 */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.Composite;

public class Component extends Composite {

	public void setWidth(int width) {
		setWidth(width + "px");
	}

	public void setHeight(int height) {
		setHeight(height + "px");
	}
}
