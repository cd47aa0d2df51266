/*
 * Extends the Material date picker so a date can be typed as well as picked. It wraps the date
 * input and its label in panels beside a calendar button, and checks the typed text against a
 * regex and a strict date format. load() swaps the input's jQuery handlers for its own: typed text
 * is parsed, clamped to the min/max dates and stored. unload() removes the handlers that load()
 * installed. setupLanguage() and onLanguageChange re-run that unload/load cycle when the picker
 * language changes. Label "active" styling follows placeholder, focus and input state.
 */
package com.lanbelor.gwt.material.date;

import com.google.gwt.core.client.JsDate;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.date.resources.SpiritMaterialDateResources;
import com.lanbelor.gwt.material.date.resources.css.ResourceGssSpiritMaterialDatePicker;

import gwt.material.design.client.base.mixin.ReadOnlyMixin;
import gwt.material.design.client.base.mixin.SpiritReadOnlyMixin;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.ButtonSize;
import gwt.material.design.client.constants.DatePickerLanguage;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.js.JsMaterialElement;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.DateInput;
import gwt.material.design.jquery.client.api.Functions;
import gwt.material.design.jquery.client.api.JQueryElement;

import java.util.Date;

/**
 * 
 * @description widget for selecting a date
 * 
 */
public class SpiritMaterialDatePicker extends MaterialDatePicker implements LanguageListener {

	/**
	 * Accepts day 01–31, month 01–12 and a four-digit year, separated by dots. It does not check
	 * the calendar: day 31 with month 02 passes here but fails parseStrict.
	 */
	protected static final String DEFAULT_REGEX_DATE = "(0[1-9]|[12][0-9]|3[01])[\\.](0[1-9]|1[012])[\\.]\\d{4}";

	protected static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";

	protected ResourceGssSpiritMaterialDatePicker gssResource = null;

	protected MaterialButton buttonShowPicker = null;

	/**
	 * Last text seen by the input handler, so an input event with unchanged text is not processed
	 * twice.
	 */
	protected String oldInputValue = "";

	protected DateTimeFormat dateFormat = null;

	/**
	 * Used only in the format error message when a placeholder is set. By default this is
	 * "DD.MM.YYYY".
	 */
	protected String dateFormatDisplay = DEFAULT_DATE_FORMAT.toUpperCase();

	protected MaterialPanel panelContainerInput = null;

	protected MaterialPanel panelWrapperInput = null;

	protected String regexDate = null;

	private ReadOnlyMixin<MaterialDatePicker, DateInput> readOnlyMixin;

	public SpiritMaterialDatePicker() {
		super();

		// Calls setFormat before the panels are built, because validation and parsing need
		// dateFormat and regexDate to be set.
		setSelectionType(MaterialDatePickerType.YEAR_MONTH_DAY);

		gssResource = SpiritMaterialDateResources.INSTANCE.gss();
		gssResource.ensureInjected();

		setRegexDate(DEFAULT_REGEX_DATE);

		setFormat(DEFAULT_DATE_FORMAT);

		addStyleName(gssResource.spiritMaterialDatePicker());
		addStyleName("sMaterialDatePicker");

		panelContainerInput = new MaterialPanel();
		panelContainerInput.getElement().addClassName(gssResource.panelContainerInput());
		insert(panelContainerInput, 0);

		panelWrapperInput = new MaterialPanel();
		panelWrapperInput.getElement().addClassName(gssResource.panelWrapperInput());
		// The date input and label move into the wrapper panel. load() later re-inserts the label
		// element directly after the input.
		panelWrapperInput.add(getDateInput());
		panelWrapperInput.add(getLabelWidget());

		panelContainerInput.add(panelWrapperInput);

		buttonShowPicker = new MaterialButton("", IconType.EVENT);
		buttonShowPicker.getElement().addClassName(gssResource.buttonOpenDatePicker());
		buttonShowPicker.setSize(ButtonSize.MEDIUM);
		// Tab index -1 on both the button and the widget keeps keyboard focus on the date input
		// alone.
		buttonShowPicker.setTabIndex(-1);
		buttonShowPicker.getIcon().removeStyleName("left");
		panelContainerInput.add(buttonShowPicker);

		setTabIndex(-1);

		addValidator(new AbstractValidator<Date>("") {

			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(Date value) {
				// Validates the raw input text, not the Date argument. Empty text is valid, and
				// otherwise the text must match getRegexDate().
				String dateString = getDateInput().getElement().getPropertyString("value");
				if (!dateString.isEmpty()) {
					if (dateString.matches(getRegexDate())) {
						return true;
					}
					return false;
				}
				return true;
			}

			public String getInvalidMessage(String key) {
				return getFormatErrorString();
			}
		});

		setPlaceholder(DEFAULT_DATE_FORMAT);

		setDetectOrientation(true);
	}

	/**
	 * Only languages that carry a script are applied. The script is injected into the top window
	 * and the picker is stopped and unloaded. load() is deferred so the new script is in place
	 * before the picker is rebuilt.
	 */
	protected void setupLanguage(DatePickerLanguage language) {
		if (language.getJs() != null) {
			ScriptInjector.fromString(language.getJs().getText()).setWindow(ScriptInjector.TOP_WINDOW).inject();
			getPicker().stop();
			unload();
			Scheduler.get().scheduleDeferred(() -> {
				load();
			});
		}
	}

	@Override
	public void load() {
		super.load();

		JQueryElement pickerInput = JsMaterialElement.$(getDateInput().getElement());

		JQueryElement pickerHolder = JsMaterialElement.$(getElement()).find(".picker__holder");
		JQueryElement pickerInputLabel = JsMaterialElement.$(getLabelWidget().getElement());
		pickerInputLabel.insertAfter(getDateInput().getElement());

		JsMaterialElement.$(buttonShowPicker.getElement()).on("click", (Functions.EventFunc) event -> {
			open();
			return true;
		});

		// Drops the keydown, focus and click handlers already bound to the input, so typing and
		// clicking no longer run those handlers.
		pickerInput.off("keydown");
		pickerInput.off("focus");
		pickerInput.off("click");
		if (!isReadOnly()) {
			pickerInput.removeAttr("readonly");
		}
		pickerInput.attr("tabindex", "0");

		MaterialDatePicker self = this;
		pickerInput.on("focus", (Functions.EventFunc) event -> {
			getLabelWidget().addStyleName("active");
			return true;
		});

		pickerInput.on("blur", (Functions.EventFunc) event -> {
			String valuePickerInput = getDateInput().getElement().getPropertyString("value");
			if (valuePickerInput.isEmpty() && getPlaceholder().isEmpty()) {
				getLabelWidget().removeStyleName("active");
				clearStatusText();
			}
			return true;
		});

		// A second blur handler; unload() removes both by turning off "blur".
		pickerInput.on("blur", (Functions.EventFunc) event -> {

			if (getValidatorMixin().isValidateOnBlur()) {
				validate();
			}
			return true;
		});

		pickerInput.on("input", (Functions.EventFunc) event -> {
			String stringDate = getDateInput().getElement().getPropertyString("value");

			if (!oldInputValue.equals(stringDate)) {
				// A valid, parsable date below getDateMin() is stored as the minimum, and one
				// above getDateMax() as the maximum, firing events. Text that matches the regex
				// but fails parseStrict stores nothing. Text that fails the regex shows the format
				// error instead.
				if (stringDate.matches(getRegexDate())) {
					clearStatusText();

					Date parsedDate = parseDate(stringDate);
					if (parsedDate != null) {
						if (getDateMin() != null && parsedDate.before(getDateMin())) {
							setDate(getDateMin(), true);

						} else if (getDateMax() != null && parsedDate.after(getDateMax())) {
							setDate(getDateMax(), true);
						} else {
							setDate(parsedDate, true);
						}
					}

				} else {
					setFormatError();
				}
			}
			oldInputValue = stringDate;

			// Emptying the field clears a stored date and fires a ValueChangeEvent with null.
			// clear() then also resets oldInputValue to "".
			if (stringDate.isEmpty()) {
				if (getDate() != null) {
					setDate(null, false);
					ValueChangeEvent.fire(self, null);
				}
				clear();
				getLabelWidget().addStyleName("active");
			}
			return true;
		});

		// Keeps the picker holder out of the tab order.
		pickerHolder.attr("tabindex", "-1");

		if (getPlaceholder() != null && !getPlaceholder().isEmpty()) {
			getLabelWidget().addStyleName("active");
		}
	}

	protected Date getPickerDate() {
		try {
			// Reads the picker's "select" object and converts its millisecond time into a Date,
			// which is also stored through setDate. Any exception is printed and yields null.
			JsDate pickerDate = getPicker().get("select").obj;
			Date d = new Date((long) pickerDate.getTime());
			setDate(d);
			return d;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setDate(Date date) {
		clearStatusText();
		super.setDate(date);
	}

	/**
	 * Clears status text first, then sets the value and fires change events only when fireEvents
	 * is true.
	 */
	public void setDate(Date date, boolean fireEvents) {
		clearStatusText();
		setValue(date, fireEvents);
	}

	@Override
	public void unload() {
		super.unload();

		JsMaterialElement.$(buttonShowPicker.getElement()).off("click");

		JQueryElement pickerInput = JsMaterialElement.$(getDateInput().getElement());
		pickerInput.off("focus");
		pickerInput.off("blur");
		pickerInput.off("input");
	}

	@Override
	protected void onClose() {
		super.onClose();

		JQueryElement pickerInput = JsMaterialElement.$(getDateInput().getElement());
		// Deferred so the input takes focus after the close has been processed.
		Scheduler.get().scheduleDeferred(() -> {
			pickerInput.focus();

		});
	}

	@Override
	protected void onOpen() {
		super.onOpen();

		JQueryElement picker = JsMaterialElement.$(getElement()).find(".picker");
		Scheduler.get().scheduleDeferred(() -> {
			picker.focus();
		});

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		buttonShowPicker.setEnabled(enabled);
	}

	@Override
	public void setFormat(String stringDateFormat) {
		super.setFormat(stringDateFormat);
		dateFormat = DateTimeFormat.getFormat(stringDateFormat);
	}

	/**
	 * The display text replaces dateFormatDisplay, which getFormatErrorString shows when a
	 * placeholder is set.
	 */
	public void setFormat(String stringDateFormat, String stringDateFormatDisplay) {
		super.setFormat(stringDateFormat);
		dateFormat = DateTimeFormat.getFormat(stringDateFormat);
		dateFormatDisplay = stringDateFormatDisplay;
	}

	protected Date parseDate(String stringDate) {
		Date parsedDate = null;
		try {
			// parseStrict rejects impossible dates and trailing text with
			// IllegalArgumentException, which becomes null here.
			parsedDate = dateFormat.parseStrict(stringDate);
			return parsedDate;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void setRegexDate(String regexDate) {
		this.regexDate = regexDate;
	}

	public String getRegexDate() {
		return regexDate;
	}

	protected String getFormatErrorString() {
		String formatErrorString = "";

		// With a placeholder the message uses dateFormatDisplay. Otherwise it uses the pattern in
		// upper case, so "dd.MM.yyyy" becomes Format "DD.MM.YYYY".
		if (getPlaceholder() != null && !getPlaceholder().isEmpty()) {
			formatErrorString = "Format \"" + dateFormatDisplay + "\"";
		} else {
			formatErrorString = "Format \"" + dateFormat.getPattern().toUpperCase() + "\"";
		}

		return formatErrorString;
	}

	protected void setFormatError() {
		setErrorText(getFormatErrorString());
	}

	@Override
	public boolean validate() {
		boolean isValid = super.validate();
		if (isValid) {
			getDateInput().addStyleName("valid");
			getDateInput().removeStyleName("invalid");
		}
		return isValid;
	}

	@Override
	public boolean validate(boolean show) {
		boolean isValid = super.validate(show);
		// The valid/invalid classes change only when the result is shown. A silent validate(false)
		// leaves them as they are.
		if (isValid && show) {
			getDateInput().addStyleName("valid");
			getDateInput().removeStyleName("invalid");
		}
		return isValid;
	}

	@Override
	public void clear() {
		super.clear();
		oldInputValue = "";

		if (getPlaceholder() != null && !getPlaceholder().isEmpty()) {
			getLabelWidget().addStyleName("active");
		}
	}

	@Override
	public void setPlaceholder(String placeholder) {
		// The placeholder lives only in the input's attribute, and getPlaceholder reads it back
		// from there.
		getDateInput().getElement().setAttribute("placeholder", placeholder);

		// a picker without a label yet (made in code, labelled later) has no label text at all
		String label = getLabelWidget().getText();
		if (label != null && !label.isEmpty() && placeholder != null && !placeholder.isEmpty()) {
			getLabelWidget().addStyleName("active");
		}
	}

	public String getPlaceholder() {
		return getDateInput().getElement().getAttribute("placeholder");
	}

	public void setLabel(String label) {
		getLabelWidget().setText(label);

		if (!getPlaceholder().isEmpty()) {
			getLabelWidget().addStyleName("active");
		}
	}

	public String getDateFormatDisplay() {
		return dateFormatDisplay;
	}

	public void setDateFormatDisplay(String dateFormatDisplay) {
		this.dateFormatDisplay = dateFormatDisplay;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null) {

			DatePickerLanguage languageToSet = DatePickerLanguage.EN;
			if (languageEvent.getLanguageCode() != null) {
				try {
					// The language code is upper-cased and mapped to a DatePickerLanguage
					// constant. A null or unknown code falls back to EN.
					languageToSet = DatePickerLanguage.valueOf(languageEvent.getLanguageCode().toUpperCase());
				} catch (IllegalArgumentException e) {
					languageToSet = DatePickerLanguage.EN;
				}
			}

			setLanguage(languageToSet);

		}
	}

	public void setHideButtonToday(boolean hide) {
		if (hide) {
			addStyleName(gssResource.hideButtonToday());
		} else {
			removeStyleName(gssResource.hideButtonToday());
		}
	}

	protected ReadOnlyMixin<MaterialDatePicker, DateInput> getReadOnlyMixin() {
		if (readOnlyMixin == null) {
			// Created lazily over the date input and cached.
			readOnlyMixin = new SpiritReadOnlyMixin<>(this, getDateInput());
		}

		return readOnlyMixin;
	}

	@Override
	public void setReadOnly(boolean value) {
		// Read-only hides and disables the calendar button. It also sets or removes the input's
		// readonly attribute, which load() removes only when the widget is not read-only.
		super.setReadOnly(value);
		buttonShowPicker.setEnabled(!value);
		buttonShowPicker.setVisible(!value);

		if (value) {
			getDateInput().getElement().setAttribute("readonly", "true");
		} else {
			getDateInput().getElement().removeAttribute("readonly");
		}
	}

	public HandlerRegistration addKeyDownHandler(KeyDownHandler handler) {
		return getDateInput().addDomHandler(handler, KeyDownEvent.getType());
	}

	public HandlerRegistration addKeyPressHandler(KeyPressHandler handler) {
		return getDateInput().addDomHandler(handler, KeyPressEvent.getType());
	}

	public HandlerRegistration addKeyUpHandler(KeyUpHandler handler) {
		return getDateInput().addDomHandler(handler, KeyUpEvent.getType());
	}

	@Override
	protected void select() {
		clearStatusText();
		super.select();
	}

	public MaterialButton getButton() {
		return this.buttonShowPicker;
	}

	@Override
	public void setDateMin(Date dateMin) {
		super.setDateMin(dateMin);
		if (dateMin != null) {
			// getYear counts from 1900, so a minimum at 100 with a current year of 124 shows 124 −
			// 100 + 1 = 25 years. The current year is included.
			int yearMin = dateMin.getYear();
			int yearAct = new Date().getYear();
			setYearsToDisplay(yearAct - yearMin + 1);
		}
	}

	/**
	 * Removes the error or success text (and its colouring) of the field.
	 */
	public void clearErrorOrSuccess() {
		clearStatusText();
	}
}
