/*
 * A MaterialTextArea that forces top padding on its inner value box, can append text as a new
 * line, and creates its read-only mixin as a SpiritReadOnlyMixin only when first asked for it.
 */
package com.lanbelor.gwt.material.textarea;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.ValueBoxBase;

import gwt.material.design.client.base.mixin.ReadOnlyMixin;
import gwt.material.design.client.base.mixin.SpiritReadOnlyMixin;
import gwt.material.design.client.ui.MaterialTextArea;
import gwt.material.design.client.ui.MaterialValueBox;

public class SpiritMaterialTextArea extends MaterialTextArea {
	
	private int height = 0;

	protected ReadOnlyMixin<MaterialValueBox, ValueBoxBase> readOnlyMixin;
	
	public SpiritMaterialTextArea() {
		// This replaces the whole style attribute of the inner element, so any inline style set on
		// it earlier is lost.
		asValueBoxBase().getElement().setAttribute(
				"style",
				"padding: 10px 0px 0px 0px !important");
	}
	
	public void appendText(String text) {
		// A newline always goes first, so appending to an empty area gives a leading line break:
		// "" plus "a" becomes "\na".
		setText(getText() + "\n" + text);
	}

	protected ReadOnlyMixin<MaterialValueBox, ValueBoxBase> getReadOnlyMixin() {
		// Built on first use and then reused; valueBoxBase must already be set by then.
		if (readOnlyMixin == null) {
			readOnlyMixin = new SpiritReadOnlyMixin<MaterialValueBox, ValueBoxBase>(this, valueBoxBase);
		}
		return readOnlyMixin;
	}
	
	@Override
	public void triggerAutoResize() {
		super.triggerAutoResize();
	}
	
	@Override
	protected void triggerAutoResize(Element textArea) {
		super.triggerAutoResize(textArea);
	}

	/**
	 * Removes the error or success text (and its colouring) of the field.
	 */
	public void clearErrorOrSuccess() {
		clearStatusText();
	}
}
