package com.lanbelor.gwt.valueset.client;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.user.client.ui.Widget;

/**
 * Places a combo's drop-down list (attached to the root panel with absolute position) right below
 * the combo, as wide as the combo when autoResize is set. A combo that is not shown (detached or of
 * no size) gets its list hidden through the hide handler.
 */
public class SComboPositionWrapper {

	private Widget list;
	private SCombo<?, ?, ?> combo;
	private boolean autoResize;
	private BlurHandler hideHandler;

	public SComboPositionWrapper(Widget list, SCombo<?, ?, ?> combo, boolean autoResize, BlurHandler hideHandler) {
		this.list = list;
		this.combo = combo;
		this.autoResize = autoResize;
		this.hideHandler = hideHandler;
	}

	/**
	 * Moves the list below the combo while it is visible.
	 */
	public void checkSow() {
		if (!list.isVisible()) {
			return;
		}
		if (!combo.isAttached() || combo.getOffsetWidth() == 0) {
			hideHandler.onBlur(null);
			return;
		}
		list.getElement().getStyle().setLeft(combo.getAbsoluteLeft(), com.google.gwt.dom.client.Style.Unit.PX);
		list.getElement().getStyle().setTop(combo.getAbsoluteTop() + combo.getOffsetHeight(), com.google.gwt.dom.client.Style.Unit.PX);
		if (autoResize) {
			list.setWidth(combo.getOffsetWidth() + "px");
		}
	}
}
