/*
 * Password box that can show a tooltip when hovered.
 */
package com.lanbelor.gwt.gui.client.widget.textbox;

import com.google.gwt.user.client.ui.PasswordTextBox;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipListener;

public class SpiritPasswordTextBox extends PasswordTextBox {
	private SpiritTooltipListener tooltip = null;

	public void setTooltipText(String tooltip_text) {
		if(tooltip_text == null || tooltip_text.length() == 0)
			return;
		
		// Handlers are attached only on the first call; later calls just replace the text, so
		// repeated calls never stack handlers.
		if(tooltip == null) {
			tooltip=new SpiritTooltipListener(tooltip_text, 500, 5000, null);		
			addMouseOverHandler(tooltip);
			addMouseOutHandler(tooltip);
			addMouseMoveHandler(tooltip);
		}
		else
			tooltip.setTooltipText(tooltip_text);
	}		
}
