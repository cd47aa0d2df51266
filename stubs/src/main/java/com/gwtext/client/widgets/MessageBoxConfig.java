/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.MessageBoxConfig), which no reachable registry
 * serves. Written from its callers: the settings that MessageBox.show reads when it opens a box.
 */
package com.gwtext.client.widgets;

public class MessageBoxConfig {
	String title = null;
	String msg = null;
	String iconCls = null;
	MessageBox.Buttons buttons = null;
	MessageBox.PromptCallback callback = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	/**
	 * true shows the OK button, false no button at all.
	 */
	public void setButtons(boolean buttons) {
		this.buttons = buttons ? MessageBox.OK : null;
	}

	public void setButtons(MessageBox.Buttons buttons) {
		this.buttons = buttons;
	}

	public void setCallback(MessageBox.PromptCallback callback) {
		this.callback = callback;
	}
}
