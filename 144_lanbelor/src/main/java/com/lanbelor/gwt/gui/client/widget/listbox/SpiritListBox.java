package com.lanbelor.gwt.gui.client.widget.listbox;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ListBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This Class extends to the ListBox Widget from Google. This ListBox allows to add and remove elements dynamically
 * from/to an existing ListBox Element. In addition to that it supports multi selection and to set and get selected
 * Elements from/to SpiritListBox. The SpiritTranslatableListBox extends this class to provide a translatable enviroment.
 * The SpiritListBoxItem is used to group the visible values and internal values.
 * 
 */
public class SpiritListBox extends ListBox {

	/**
	 * Maps an option's value (or its label when the value is null) to the object attached to it.
	 * Items without an object get no entry.
	 */
	private HashMap<String, Object> internalObjectList = new HashMap<String, Object>();

	public SpiritListBox() {
		this(null, false, null);
	}

	public SpiritListBox(Element elment) {
		super(elment);
	}

	public SpiritListBox(String id, boolean isMultipleSelect, List<SpiritListBoxItem> items) {
		// A static factory builds the select element before super runs, because instance fields
		// are not yet usable at that point.
		super(createElement(id, isMultipleSelect, items));
		createObjectList(items);
	}

	private static Element createElement(String id, boolean isMultipleSelect, List<SpiritListBoxItem> items) {
		Element select = DOM.createSelect();
		if (id != null) {
			select.setAttribute("id", id);
		}

		if (isMultipleSelect) {
			select.setAttribute("multiple", "multiple");
		}

		if (items != null) {
			for (SpiritListBoxItem item : items) {
				addItem(select, item);
			}
		}

		return select;
	}

	public void updateListBox(List<SpiritListBoxItem> items) {

		Element select = getElement();
		NodeList<Node> childs = select.getChildNodes();
		List<Node> childList = new ArrayList<Node>();
		// The child nodes are copied into a list first, because the DOM NodeList is live and would
		// shrink while children are removed.
		for (int i = 0; i < childs.getLength(); i++) {
			childList.add(childs.getItem(i));
		}

		for (Node child : childList) {
			select.removeChild(child);
		}

		internalObjectList.clear();

		// Object entries are rebuilt from the new items only. Duplicate values are not filtered
		// here, unlike addItem(SpiritListBoxItem).
		createObjectList(items);

		if (items != null) {
			for (SpiritListBoxItem item : items) {
				addItem(select, item);
			}
		}
	}

	public void addItem(List<SpiritListBoxItem> items) {
		if (items == null) {
			return;
		}
		for (SpiritListBoxItem item : items) {
			addItem(item);
		}
	}

	/**
	 * Adds the item; false when it is null or its value is present already (the item is then
	 * ignored).
	 */
	public boolean addItem(SpiritListBoxItem item) {
		if (item == null) {
			return false;
		}
		// Duplicates are judged by value, so an item whose value is already present is silently
		// ignored.
		if (containsValue(item.getValue())) {
			return false;
		}
		addItem(getElement(), item);
		addObject(item);
		return true;
	}

	/**
	 * Replaces the items with the ones given and returns them.
	 */
	public Collection<SpiritListBoxItem> initListBox(Collection<SpiritListBoxItem> items) {
		updateListBox(new ArrayList<SpiritListBoxItem>(items));
		return items;
	}

	public void removeItem(SpiritListBoxItem item) {
		if (item == null) {
			return;
		}

		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			// Only the first option with a matching value is removed, and the stored object is
			// dropped by item.getValue().
			if (getValue(i).equals(item.getValue())) {
				this.removeItem(i);
				internalObjectList.remove(item.getValue());
				return;
			}
		}
	}

	private static void addItem(Element select, SpiritListBoxItem item) {
		if (item == null) {
			return;
		}
		Element option = DOM.createOption();

		// With no value the label doubles as the value, matching the key addObject uses.
		if (item.getValue() == null) {
			option.setAttribute("value", item.getLabel());
		}
		else {
			option.setAttribute("value", item.getValue());
		}

		option.setInnerText(item.getLabel());
		select.appendChild(option);
	}

	private void createObjectList(List<SpiritListBoxItem> items) {
		if (items == null) {
			return;
		}
		for (SpiritListBoxItem item : items) {
			addObject(item);
		}
	}

	private void addObject(SpiritListBoxItem item) {
		if (item.getObject() == null) {
			return;
		}

		if (item.getValue() == null) {
			internalObjectList.put(item.getLabel(), item.getObject());
		}
		else {
			internalObjectList.put(item.getValue(), item.getObject());
		}
	}

	@Override
	public void clear() {
		super.clear();
		internalObjectList.clear();
	}

	public String getSelectedLabel() {
	    if(getSelectedIndex() == -1)
		    return null;

		String selectedLabel = getItemText(getSelectedIndex());
		// An empty or whitespace-only label counts as no selection.
		if (selectedLabel.trim().length() == 0) {
			return null;
		}
		return selectedLabel;

	}

	public String getSelectedValue() {
	    if(getSelectedIndex() == -1)
		    return null;

		String selectedValue = getValue(getSelectedIndex());
		if (selectedValue.trim().length() == 0) {
			return null;
		}
		return selectedValue;
	}

	public List<String> getSelectedValues() {
		List<String> selectedValues = new ArrayList<String>();
		int items = getItemCount();

		for (int i = 0; i < items; i++) {
			if (isItemSelected(i)) {
				String value = getValue(i);
				if (value == null || value.length() == 0) {
					continue;
				}
				selectedValues.add(value);
			}
		}

		return selectedValues;
	}

	public List<String> getValues() {
		List<String> values = new ArrayList<String>();
		int items = getItemCount();

		for (int i = 0; i < items; i++) {
			String value = getValue(i);
			if (value == null || value.length() == 0) {
				continue;
			}
			values.add(value);
		}

		return values;
	}

	/**
	 * Attached objects stay in the map for removed options.
	 */
	public void removeSelectedValues() {
		int items = getItemCount();
		// iterate backwards so removals do not shift the remaining indices
		for (int i = items - 1; i >= 0; i--) {
			if (isItemSelected(i)) {
				this.removeItem(i);
			}
		}
	}

	/**
	 * The object of the item with that value; null when there is none.
	 */
	public Object getObject(String value) {
		return internalObjectList.get(value);
	}

	public Object getObject(int index) {
		// Allows passing getSelectedIndex() directly: -1 yields null.
		if (index == -1) {
			return null;
		}
		String value = getValue(index);

		return internalObjectList.get(value);
	}

	/**
	 * The objects of the items, in their order (raw, so callers take them as the type they put in).
	 */
	@SuppressWarnings("rawtypes")
	public List getObjects() {
		List<String> values = getValues();
		List<Object> objects = new ArrayList<Object>();
		for (String value : values) {
			Object o = internalObjectList.get(value);
			if (o != null) {
				objects.add(internalObjectList.get(value));
			}
		}

		return objects;
	}

	public Object getSelectedObject() {
	    if(getSelectedIndex() == -1)
	        return null;

		String value = getValue(getSelectedIndex());

		return internalObjectList.get(value);
	}

	/**
	 * The objects of the selected items (raw, so callers take them as the type they put in).
	 */
	@SuppressWarnings("rawtypes")
	public List getSelectedObjects() {
		List<String> values = getSelectedValues();
		List<Object> objects = new ArrayList<Object>();
		for (String value : values) {
			Object o = internalObjectList.get(value);
			if (o != null) {
				objects.add(internalObjectList.get(value));
			}
		}

		return objects;
	}

	public void setSelectedLabel(String label) {
		if (label == null) {
			return;
		}
		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			if (getItemText(i).equals(label)) {
				setSelectedIndex(i);
			}
		}
	}

	/**
	 * Stops at the first match and does not deselect other items, so in multi-select mode
	 * selections accumulate.
	 */
	public boolean setSelectedValue(String selectedValue) {
		if (selectedValue == null) {
			return false;
		}
		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			if (getValue(i).equals(selectedValue)) {
				setItemSelected(i, true);
				return true;
			}
		}
		return false;
	}

	public void setSelectedValues(List<String> selectedValues) {
		if (selectedValues == null) {
			return;
		}
		for (String selectedValue : selectedValues) {
			setSelectedValue(selectedValue);
		}
	}

	/**
	 * This method does exactly the same as the setSelectedValue(String selectedValue))
	 * and adds the value as new if it does not exits.
	 *
	 * @param selectedValue
	 * @param bolAddMissingValue
	 * @return
	 */
	public boolean setSelectedValue(String selectedValue, boolean bolAddMissingValue) {
		if (selectedValue == null) {
			return false;
		}

		int items = getItemCount();

		for (int i = 0; i < items; i++) {
			if (getValue(i).equals(selectedValue)) {
				setItemSelected(i, true);
				return true;
			}
		}

		if (bolAddMissingValue) {
			// The new option gets the value as both label and value, and no object, before
			// selection is retried.
			addItem(selectedValue);
			return setSelectedValue(selectedValue);
		}
		return false;
	}

	/**
	 * This method does exactly the same as the setSelectedValues(List<String>) method
	 * and adds the value as new if it does not exits.
	 *
	 * @param selectedValues
	 * @param bolAddMissingValue
	 */
	public void setSelectedValues(List<String> selectedValues, boolean bolAddMissingValue) {
		if (selectedValues == null) {
			return;
		}
		for (String selectedValue : selectedValues) {
			setSelectedValue(selectedValue, bolAddMissingValue);
		}
	}

	/**
	 * Unlike removeItem(SpiritListBoxItem), this leaves the attached object in the map.
	 */
	public void removeValue(String value) {
		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			if (getValue(i).equals(value)) {
				this.removeItem(i);
				return;

			}
		}
	}

	/**
	 * A duplicate value is not checked here and overwrites the earlier object.
	 */
	public void addObject(String label, String value, Object o) {
		addItem(label, value);
		internalObjectList.put(value, o);
	}

	public boolean containsValue(String value) {
		int items = getItemCount();
		for (int i = 0; i < items; i++) {
			if (getValue(i).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
