/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.EventObject), which no reachable registry serves:
 * the browser event handed to the widget listeners.
 */
package com.gwtext.client.core;

import com.google.gwt.dom.client.NativeEvent;

public class EventObject {
	private final NativeEvent browserEvent;

	public EventObject(NativeEvent browserEvent) {
		this.browserEvent = browserEvent;
	}
}
