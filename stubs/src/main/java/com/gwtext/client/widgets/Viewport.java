/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Viewport), which no reachable registry serves:
 * shows a panel over the whole browser window, resized with it.
 */
package com.gwtext.client.widgets;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

public class Viewport {

	public Viewport(final Panel panel) {
		RootPanel.get().add(panel, 0, 0);
		panel.setPixelSize(Window.getClientWidth(), Window.getClientHeight());
		Window.addResizeHandler(new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				panel.setPixelSize(event.getWidth(), event.getHeight());
			}
		});
	}
}
