/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.MessageBox), which no reachable registry serves.
 * Written from its callers; built on plain GWT widgets: a modal DialogBox with an icon, the message and
 * the configured buttons.
 */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;

public class MessageBox {

	/**
	 * A set of dialog buttons: each button's id (reported to the callback) and its label.
	 */
	public static final class Buttons {
		private final String[] ids;
		private final String[] labels;

		private Buttons(String[] ids, String[] labels) {
			this.ids = ids;
			this.labels = labels;
		}
	}

	public static final Buttons OK = new Buttons(new String[] { "ok" }, new String[] { "OK" });

	public static final Buttons YESNO = new Buttons(new String[] { "yes", "no" }, new String[] { "Yes", "No" });

	/**
	 * Called when the user closes the box with one of its buttons; btnID is the button's id
	 * ("ok", "yes", "no"), text is the prompt's text (null: these boxes have no input).
	 */
	public interface PromptCallback {
		void execute(String btnID, String text);
	}

	/**
	 * Opens a modal box with the config's current title, icon class, message, buttons and callback.
	 */
	public static void show(MessageBoxConfig config) {
		final DialogBox dialog = new DialogBox(false, true);
		final MessageBox.PromptCallback callback = config.callback;
		dialog.setText(config.title == null ? "" : config.title);
		dialog.setGlassEnabled(true);

		HorizontalPanel body = new HorizontalPanel();
		SimplePanel icon = new SimplePanel();
		if (config.iconCls != null) {
			icon.setStyleName(config.iconCls);
		}
		body.add(icon);
		body.add(new HTML(config.msg == null ? "" : config.msg));

		FlowPanel buttons = new FlowPanel();
		if (config.buttons != null) {
			for (int i = 0; i < config.buttons.ids.length; i++) {
				final String id = config.buttons.ids[i];
				buttons.add(new com.google.gwt.user.client.ui.Button(config.buttons.labels[i], new ClickHandler() {
					public void onClick(ClickEvent event) {
						dialog.hide();
						if (callback != null) {
							callback.execute(id, null);
						}
					}
				}));
			}
		}

		FlowPanel content = new FlowPanel();
		content.add(body);
		content.add(buttons);
		dialog.setWidget(content);
		dialog.center();
	}
}
