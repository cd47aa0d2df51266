package com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A list box holding objects: each item is shown with the text of the renderer, and the selected
 * item is handed back as the object itself.
 *
 * @param <T> The type of the items.
 */
public class ObjectListBox<T> extends Composite implements HasChangeHandlers {

	protected ListBox listBox;

	protected Renderer<T> renderer;

	/**
	 * The items in the order of the options of the list box.
	 */
	protected List<T> items = new ArrayList<T>();

	public ObjectListBox(Renderer<T> renderer) {
		this.renderer = renderer;
		this.listBox = new ListBox();
		initWidget(listBox);
	}

	/**
	 * Adds the item as the last option, shown with the text of the renderer.
	 */
	public void addItem(T item) {
		items.add(item);
		listBox.addItem(renderer.render(item));
	}

	/**
	 * @return the item of the selected option, or null when none is selected.
	 */
	public T getSelectedValue() {
		int index = listBox.getSelectedIndex();
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	@Override
	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return listBox.addChangeHandler(handler);
	}

	public void setEnabled(boolean enabled) {
		listBox.setEnabled(enabled);
	}
}
