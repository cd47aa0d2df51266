package com.lanbelor.gwt.valueset.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;

/**
 * An image button of a SCombo that switches between on and off with each click; its tooltip tells
 * what the next click does (onTxt while off, offTxt while on). The off state uses styleNameOff, or
 * the on style with the dependent name "off" when that is null.
 */
public class SComboImageToggleButton extends Label {

	private boolean selected;
	private String onTxt;
	private String offTxt;
	private String styleName;
	private String styleNameOff;

	public SComboImageToggleButton(SComboCfg cfg, boolean selected, String onTxt, String offTxt, String styleName, String styleNameOff, final ClickHandler handler) {
		this.selected = selected;
		this.onTxt = onTxt;
		this.offTxt = offTxt;
		this.styleName = styleName;
		this.styleNameOff = styleNameOff;
		addClickHandler(new ClickHandler() {
			@Override public void onClick(ClickEvent event) {
				SComboImageToggleButton.this.selected = !SComboImageToggleButton.this.selected;
				show();
				if (handler != null) {
					handler.onClick(event);
				}
			}
		});
		show();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Replaces the tooltips (for example after a language change).
	 */
	public void setNewTools(String onTxt, String offTxt) {
		this.onTxt = onTxt;
		this.offTxt = offTxt;
		show();
	}

	private void show() {
		setTitle(selected ? offTxt : onTxt);
		if (selected || styleNameOff == null) {
			setStyleName(styleName);
			setStyleDependentName("off", !selected);
		} else {
			setStyleName(styleNameOff);
		}
	}
}
