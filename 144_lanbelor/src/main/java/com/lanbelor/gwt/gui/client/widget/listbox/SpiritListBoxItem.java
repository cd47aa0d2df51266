package com.lanbelor.gwt.gui.client.widget.listbox;

/**
 * One entry of a SpiritListBox: the visible label, the internal value of the option and an
 * optional object attached to it.
 * 
 */
public class SpiritListBoxItem {

	private String label;

	private String value;

	private Object object;

	public SpiritListBoxItem(String label, String value, Object object) {
		this.label = label;
		this.value = value;
		this.object = object;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public Object getObject() {
		return object;
	}
}
