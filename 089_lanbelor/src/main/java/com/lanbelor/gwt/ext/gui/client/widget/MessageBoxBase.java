/*
 * Shared helper for the message box subclasses; it sets title and message on a given config only
 * when they are non-null, then shows it.
 */
package com.lanbelor.gwt.ext.gui.client.widget;

import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;

public class MessageBoxBase extends MessageBox {

	protected static void show(MessageBoxConfig mb_config, String message) {
		show(mb_config, null, message);
	}

	protected static void show(MessageBoxConfig mb_config, String title, String message) {
		// Because the configs are shared and reused, a null title keeps whatever title an earlier
		// call set.
		if (title != null) {
			mb_config.setTitle(title);
		}
		if (message != null) {
			mb_config.setMsg(message);
		}
		
		MessageBoxBase.show(mb_config);
	}
}
