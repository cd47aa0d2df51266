/*
 * Shows an info message box with the text "info" when onModuleLoad is called.
 */
package com.lanbelor.gwt.ext.gui.client;

import com.lanbelor.gwt.ext.gui.client.widget.MessageBoxInfo;

public class WidgetTest {
	public WidgetTest() {
		
	}
	
	public void onModuleLoad() {
		MessageBoxInfo.show("info");
	}
}
