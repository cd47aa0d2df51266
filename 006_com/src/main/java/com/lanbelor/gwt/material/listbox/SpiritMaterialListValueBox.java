package com.lanbelor.gwt.material.listbox;

import gwt.material.design.client.ui.MaterialListValueBox;

import java.util.Collection;

/**
 * MaterialListValueBox that takes a whole collection of items at once.
 */
public class SpiritMaterialListValueBox<T> extends MaterialListValueBox<T> {

	/**
	 * Adds the items after the ones already listed, in the collection's order.
	 */
	public void addItems(Collection<T> items) {
		for (T item : items) {
			addItem(item);
		}
	}
}
