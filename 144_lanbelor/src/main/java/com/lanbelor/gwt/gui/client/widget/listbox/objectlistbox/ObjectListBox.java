package com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox;

import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.view.client.ProvidesKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A list box holding objects: each item is shown with the text of the renderer (and, where enabled,
 * the tool tip of the tool tip renderer), and the selected items are handed back as the objects
 * themselves. Two items are the same when the key provider gives them the same key.
 *
 * @param <T> The type of the items.
 */
public class ObjectListBox<T> extends Composite implements HasChangeHandlers {

	protected ListBox listBox;

	protected Renderer<T> renderer;

	protected Renderer<T> rendererToolTip;

	protected boolean toolTipEnabled = false;

	protected ProvidesKey<T> keyProvider;

	/**
	 * The items in the order of the options of the list box.
	 */
	protected List<T> items = new ArrayList<T>();

	/**
	 * The selected items, kept with each change of the selection.
	 */
	protected List<T> valuesSelected = new ArrayList<T>();

	public ObjectListBox(Renderer<T> renderer) {
		this(renderer, null, false);
	}

	public ObjectListBox(Renderer<T> renderer, ProvidesKey<T> keyProvider) {
		this(renderer, keyProvider, false);
	}

	public ObjectListBox(Renderer<T> renderer, ProvidesKey<T> keyProvider, boolean multipleSelect) {
		this.renderer = renderer;
		this.keyProvider = keyProvider;
		this.listBox = new ListBox();
		this.listBox.setMultipleSelect(multipleSelect);
		this.listBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				readSelection();
			}
		});
		initWidget(listBox);
	}

	/**
	 * Adds the item as the last option, shown with the text of the renderer.
	 */
	public void addItem(T item) {
		items.add(item);
		listBox.addItem(renderer.render(item));
		if (toolTipEnabled && rendererToolTip != null) {
			optionElement(items.size() - 1).setTitle(rendererToolTip.render(item));
		}
	}

	public void setItems(List<T> newItems) {
		setItems(newItems, false, false);
	}

	/**
	 * Replaces the items. With keepOldSelectedValues the selected items stay in the list (after the new
	 * ones) even when the new items lack them; with keepOldSelectedValuesSelected the items selected
	 * before stay selected where they are in the list again.
	 */
	public void setItems(List<T> newItems, boolean keepOldSelectedValues, boolean keepOldSelectedValuesSelected) {
		List<T> oldSelected = new ArrayList<T>(valuesSelected);
		List<T> all = new ArrayList<T>(newItems);
		if (keepOldSelectedValues) {
			for (T old : oldSelected) {
				if (indexOf(all, old) < 0) {
					all.add(old);
				}
			}
		}
		clear();
		for (T item : all) {
			addItem(item);
		}
		if (keepOldSelectedValuesSelected) {
			for (T old : oldSelected) {
				int index = indexOf(items, old);
				if (index >= 0) {
					listBox.setItemSelected(index, true);
				}
			}
		}
		readSelection();
	}

	public List<T> getItems() {
		return items;
	}

	public void removeItem(T item) {
		int index = indexOf(items, item);
		if (index >= 0) {
			items.remove(index);
			listBox.removeItem(index);
			readSelection();
		}
	}

	/**
	 * Removes all items.
	 */
	public void clear() {
		items.clear();
		listBox.clear();
		valuesSelected.clear();
	}

	/**
	 * @return the item of the selected option, or null when none is selected.
	 */
	public T getSelectedValue() {
		int index = listBox.getSelectedIndex();
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	public List<T> getSelectedValues() {
		return new ArrayList<T>(valuesSelected);
	}

	public void setSelectedValue(T value) {
		setSelectedValue(value, false);
	}

	/**
	 * Selects the item (the only one of a single select list box); fireEvent tells the change handlers.
	 */
	public void setSelectedValue(T value, boolean fireEvent) {
		int index = indexOf(items, value);
		if (listBox.isMultipleSelect()) {
			if (index >= 0) {
				listBox.setItemSelected(index, true);
			}
		} else {
			listBox.setSelectedIndex(index);
		}
		readSelection();
		if (fireEvent) {
			DomEvent.fireNativeEvent(com.google.gwt.dom.client.Document.get().createChangeEvent(), listBox);
		}
	}

	public void clearSelection() {
		for (int i = 0; i < listBox.getItemCount(); i++) {
			listBox.setItemSelected(i, false);
		}
		valuesSelected.clear();
	}

	public void disableListBox(boolean disable) {
		listBox.setEnabled(!disable);
	}

	public void setEnabled(boolean enabled) {
		listBox.setEnabled(enabled);
	}

	public void setVisibleItemCount(int visibleItems) {
		listBox.setVisibleItemCount(visibleItems);
	}

	public void setRendererToolTip(Renderer<T> rendererToolTip) {
		this.rendererToolTip = rendererToolTip;
	}

	/**
	 * Shows the tool tips of the tool tip renderer on the options (also on those already added).
	 */
	public void setToolTipEnabled(boolean toolTipEnabled) {
		this.toolTipEnabled = toolTipEnabled;
		for (int i = 0; i < items.size(); i++) {
			optionElement(i).setTitle(toolTipEnabled && rendererToolTip != null ? rendererToolTip.render(items.get(i)) : "");
		}
	}

	@Override
	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return listBox.addChangeHandler(handler);
	}

	protected void readSelection() {
		valuesSelected.clear();
		for (int i = 0; i < listBox.getItemCount() && i < items.size(); i++) {
			if (listBox.isItemSelected(i)) {
				valuesSelected.add(items.get(i));
			}
		}
	}

	protected int indexOf(List<T> list, T item) {
		for (int i = 0; i < list.size(); i++) {
			T current = list.get(i);
			if (keyProvider != null && item != null && current != null ? keyOf(current).equals(keyOf(item)) : current == item) {
				return i;
			}
		}
		return -1;
	}

	protected Object keyOf(T item) {
		Object key = keyProvider.getKey(item);
		return key == null ? "" : key;
	}

	protected com.google.gwt.dom.client.OptionElement optionElement(int index) {
		return SelectElement.as(listBox.getElement()).getOptions().getItem(index);
	}
}
