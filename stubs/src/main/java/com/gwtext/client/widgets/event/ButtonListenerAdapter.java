/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.event.ButtonListenerAdapter), which no reachable
 * registry serves: callers override onClick.
 */
package com.gwtext.client.widgets.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;

public class ButtonListenerAdapter {
	public void onClick(Button button, EventObject e) {
	}
}
