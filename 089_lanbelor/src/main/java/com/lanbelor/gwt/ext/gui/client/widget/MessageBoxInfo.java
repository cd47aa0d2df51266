/*
 * Shows info-styled message boxes with an OK button, using one static config built once in the
 * static initializer and reused by every call.
 */
package com.lanbelor.gwt.ext.gui.client.widget;

import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;

public class MessageBoxInfo extends MessageBoxBase {
	/**
	 * Shared across calls, so a title set by the two-argument show persists into later
	 * one-argument calls.
	 */
	private static MessageBoxConfig mb_config = null;

	static {
		mb_config = new MessageBoxConfig();
		mb_config.setIconCls("spirit-MessageBoxInfo");
		mb_config.setButtons(true);
		mb_config.setButtons(MessageBox.OK);
	}
	
	public static void show(String message) {
		show(mb_config, message);
	}
	
	public static void show(String title, String message) {
		show(mb_config, title, message);
	}
}
