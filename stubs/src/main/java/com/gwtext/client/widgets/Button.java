/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Button), which no reachable registry serves.
 * Written from its callers; a plain GWT button whose clicks go to ButtonListenerAdapters.
 */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;

public class Button extends com.google.gwt.user.client.ui.Button {

	public Button() {
	}

	public Button(String text) {
		setText(text);
	}

	/**
	 * Adds a CSS class (the button's look, e.g. an icon).
	 */
	public void setCls(String cls) {
		addStyleName(cls);
	}

	public void setTooltip(String tooltip) {
		setTitle(tooltip);
	}

	public void addListener(final ButtonListenerAdapter listener) {
		addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				listener.onClick(Button.this, new EventObject(event.getNativeEvent()));
			}
		});
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	public void setDisabled(boolean disabled) {
		setEnabled(!disabled);
	}
}
