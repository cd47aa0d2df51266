/*
 * Wraps the Material combo box with a keyboard focus target, accessibility labelling and
 * text-based lookups. The constructor sets up styling, the label id and a close handler. load()
 * then ties the select2 elements rendered by the superclass to that label id through
 * aria-labelledby. Each option added through addItem is also kept in a local list, in insertion
 * order. The text lookups and getSelectedText read that list. clear() resets the list together
 * with the listbox and values.
 */
package com.lanbelor.gwt.material.combobox;

import com.google.gwt.aria.client.Id;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.material.combobox.resources.SpiritMaterialComboBoxResources;
import com.lanbelor.gwt.material.combobox.resources.css.ResourceGssSpiritMaterialComboBox;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.addins.client.combobox.js.JsComboBox;
import gwt.material.design.client.base.AbstractValueWidget;
import gwt.material.design.client.base.mixin.ErrorMixin;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.Option;
import gwt.material.design.jquery.client.api.JQueryElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description MaterialComboBox added "focus panel"
 */
public class SpiritMaterialComboBox<T> extends MaterialComboBox<T> {

	protected ResourceGssSpiritMaterialComboBox gssResource = null;

	/**
	 * Keyboard target placed in front of the box by loadFocusPanel; clear() keeps it.
	 */
	protected MaterialPanel focusPanel = new MaterialPanel("spirit-combobox-focus-panel");

	protected ErrorMixin<AbstractValueWidget, MaterialLabel> errorMixin;

	/**
	 * Unique per instance, so the derived label id can serve as an aria-labelledby reference
	 * without clashing with other boxes on the page.
	 */
	protected String widgetId = DOM.createUniqueId();

	public SpiritMaterialComboBox() {

		gssResource = SpiritMaterialComboBoxResources.INSTANCE.gss();
		gssResource.ensureInjected();
		addStyleName(gssResource.spiritMaterialComboBox());

		getLabelWidget().setId(widgetId + "-label");

		// manage focus out when single select
		addCloseHandler(new CloseHandler<T>() {
			@Override
			public void onClose(final CloseEvent<T> event) {
				if (!isMultiple()) {
					final JQueryElement selectionElement =
							JsComboBox.$(SpiritMaterialComboBox.this.getElement()).find(
									".select2.select2-container .selection .select2-selection");
					selectionElement.asElement().focus();
				}
			}
		});
	}

	/**
	 * Tab index 0 makes the panel reachable with Tab, and a focusin on it opens the dropdown.
	 * Inserting at index 0 puts it before the other children.
	 */
	protected void loadFocusPanel() {
		focusPanel.getElement().setTabIndex(0);
		insert(focusPanel, 0);

		final JsComboBox element = JsComboBox.$(focusPanel.getElement());
		element.on("focusin", "", e -> {
			open();
			return true;
		});
	}

	protected void unloadFocusPanel() {
		final JsComboBox element = JsComboBox.$(focusPanel.getElement());
		element.off("focusin");
		element.off("focusout");
	}

	@Override
	public void load() {
		// The select2 markup only exists after super.load(), so every lookup below must run after
		// this call.
		super.load();
		getErrorLabel().setMarginTop(0);
		// Moves the error label's element to the end of the widget root, after the select2
		// container.
		JsComboBox.$(getElement()).append(getErrorLabel().getElement());

		// link select element to choice selection to fix aria
		final Element selectElement = JsComboBox.$(getElement()).find("select.select2-hidden-accessible").asElement();
		if (selectElement != null) {
			Roles.getListboxRole().setAriaLabelledbyProperty(selectElement, Id.of(getLabelWidget().getElement()));
		}

		if (isMultiple()) {
			final Element inputElement = JsComboBox.$(getElement()).find("input.select2-search__field").asElement();
			if (inputElement != null) {
				Roles.getListboxRole().setAriaLabelledbyProperty(inputElement, Id.of(getLabelWidget().getElement()));
			}
		}

		final Element spanComboboxElement = JsComboBox.$(getElement()).find("span.select2-selection").asElement();
		if (spanComboboxElement != null) {
			Roles.getComboboxRole().setAriaLabelledbyProperty(spanComboboxElement, Id.of(getLabelWidget().getElement()));
		}
	}

	@Override
	public void unload() {
		super.unload();
	}

	/**
	 * Removes every child widget except the four structural ones (label, error label, listbox,
	 * focus panel). It then empties the listbox, the values and optionList, so later index lookups
	 * start from zero again.
	 */
	public void clear() {
		final Iterator<Widget> it = this.iterator();
		while (it.hasNext()) {
			final Widget widget = it.next();
			if ((widget != getLabelWidget()) && (widget != getErrorLabel()) && (widget != this.listbox) && (widget != this.focusPanel)) {
				it.remove();
			}
		}
		this.listbox.clear();
		this.values.clear();
		this.optionList.clear();
	}

	/**
	 * Returns the first selected value, or null when the selection is null or empty.
	 */
	public T getSingleValue() {
		final List<T> values = getSelectedValue();
		if (values != null && !values.isEmpty()) {
			return values.get(0);
		}
		return null;
	}

	/**
	 * <p>
	 * Clears current combobox selection
	 * </p>
	 */
	public void clearSelection() {
		clearSelection(false);
	}

	/**
	 * <p>
	 * Clears current combobox selection
	 * </p>
	 *
	 * @param fireChangeEvent If true "change" event will be fired as well.
	 */
	public void clearSelection(final boolean fireChangeEvent) {
		String eventName = "";
		if (fireChangeEvent) {
			eventName = "change";
		} else {
			eventName = "change.select2";
		}
		// With "change", every jQuery change handler runs. The namespaced "change.select2" only
		// reaches handlers bound in the select2 namespace, so other change listeners stay silent.
		JsComboBox.$(listbox.getElement()).val("").trigger(eventName, -1);
	}

	@Override
	public void setAllowClear(final boolean allowClear) {
		super.setAllowClear(allowClear);
		// Ensures the placeholder is non-null whenever clearing is turned on.
		if (allowClear && (getPlaceholder() == null)) {
			setPlaceholder("");
		}
	}

	/**
	 * This method allows you to handle the visible error message and label
	 * 
	 * <i>Use this method when the validation of the field is done manually. (Server side Validation)</i>
	 * 
	 * @return The {@link ErrorMixin} to use in case of the server side validation.
	 */
	public ErrorMixin<AbstractValueWidget, MaterialLabel> getErrorMixin() {
		// Created lazily once and cached. It binds this widget, its error label and the listbox.
		if (errorMixin == null) {
			errorMixin = new ErrorMixin(this, getErrorLabel(), getListbox().asWidget());
		}
		return errorMixin;
	}

	/**
	 * Mirrors addItem calls in order, so its positions line up with the indexes used by
	 * getSelectedText and setSelectedText.
	 */
	private List<Option> optionList = new ArrayList<>();

	@Override
	public Option addItem(final String text, final T value) {
		final Option option = super.addItem(text, value);
		if (option != null) {
			optionList.add(option);
		}
		return option;
	}

	public String getSelectedText() {
		// For options "A", "B", "C" with selected index 1 this returns "B". A selected index of
		// -1, or one past the list size, yields "".
		if (getSelectedIndex() == -1) {
			return "";
		}
		if (optionList != null && optionList.size() > getSelectedIndex()) {
			return optionList.get(getSelectedIndex()).getText();
		}
		return "";
	}

	public boolean setSelectedText(final String text) {
		if (optionList != null && text != null) {
			int index = 0;
			for (final Option option : optionList) {
				// The match ignores case and stops at the first hit. The list position becomes the
				// selected index.
				if (option.getText().equalsIgnoreCase(text)) {
					option.setSelected(true);
					this.setSelectedIndex(index);
					return true;
				}
				index++;
			}
		}
		return false;
	}

	public String getTextForValue(final String value) {
		if (optionList != null && value != null) {
			for (final Option option : optionList) {
				// Compares option values ignoring case and returns the first matching option's
				// text. It returns null when nothing matches or the value is null.
				if (option.getValue().equalsIgnoreCase(value)) {
					return option.getText();
				}
			}
		}
		return null;
	}

	/**
	 * Removes the error or success text (and its colouring) of the field.
	 */
	public void clearErrorOrSuccess() {
		clearStatusText();
	}
}
