package com.lanbelor.gwt.valueset.client;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;

/**
 * A small image button of a SCombo; the image comes from the CSS class named by the style name.
 */
public class SComboImageButton extends Label {

	public SComboImageButton(SComboCfg cfg, String styleName, ClickHandler handler) {
		setStyleName(styleName);
		if (handler != null) {
			addClickHandler(handler);
		}
	}
}
