/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.ToolbarButton), which no reachable registry
 * serves: a button of a toolbar.
 */
package com.gwtext.client.widgets;

import com.gwtext.client.widgets.event.ButtonListenerAdapter;

public class ToolbarButton extends Button {

	public ToolbarButton(String text, ButtonListenerAdapter listener) {
		super(text);
		addListener(listener);
	}
}
