/*
 * Shows yes/no question boxes through one static config, with the answer reported to the caller's
 * PromptCallback.
 */
package com.lanbelor.gwt.ext.gui.client.widget;

import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;

public class MessageBoxQuestion extends MessageBoxBase {
	private static MessageBoxConfig mb_config = null;

	static {
		mb_config = new MessageBoxConfig();
		mb_config.setIconCls("spirit-MessageBoxQuestion");
		mb_config.setButtons(true);
		mb_config.setButtons(MessageBox.YESNO);
	}
	
	public static void show(String message, PromptCallback callback) {
		// A null title keeps whatever title the shared config already holds.
		MessageBoxQuestion.show(null, message, callback);
	}
	
	public static void show(String title, String message, PromptCallback callback) {
		// The callback is stored on the shared config, so each call replaces the previous caller's
		// callback.
		mb_config.setCallback(callback);
		MessageBoxQuestion.show(mb_config, title, message);
	}
}
