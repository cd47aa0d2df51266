package com.lanbelor.gwt.material.textbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.TextBox;

public class SpiritMaterialFilenameTextBox extends SpiritMaterialTextBox {
	
	/**
	 * Keys matched by the first two checks return early: they keep propagating and are never
	 * cancelled. Every other key has its propagation stopped. The codes listed after that are also
	 * cancelled, and 50, 55 and 219 only when a modifier key is held.
	 */
	public SpiritMaterialFilenameTextBox() {
		addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if ( (event.getNativeKeyCode() == 8) || (event.getNativeKeyCode() == 46)  ) {
					return;
				}
				if ( (event.getNativeKeyCode() == 37) || (event.getNativeKeyCode() == 39) ) {
					return;
				}
				GWT.log("123 -> " + event.getNativeKeyCode());
				event.stopPropagation();
				if (event.getNativeKeyCode() == 226) {
					((TextBox)event.getSource()).cancelKey();;
				}
				if (event.getNativeKeyCode() == 190) {
					((TextBox)event.getSource()).cancelKey();;
				}
				if ( (event.getNativeKeyCode() == 50) && (event.isAnyModifierKeyDown()) ) {
					((TextBox)event.getSource()).cancelKey();;
				}
				if ( (event.getNativeKeyCode() == 55) && (event.isAnyModifierKeyDown()) ) {
					((TextBox)event.getSource()).cancelKey();;
				}
				if ( (event.getNativeKeyCode() == 219) && (event.isAnyModifierKeyDown()) ) {
					((TextBox)event.getSource()).cancelKey();;
				}
				if ( (event.getNativeKeyCode() == 187) ) {
					((TextBox)event.getSource()).cancelKey();;
				}
			}
		});
	}
	
}
