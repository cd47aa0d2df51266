/*
 * Extends the Material time picker so a time can be typed into the input as well as picked from
 * the popup, with a clock button beside the input to open the popup. The constructor builds a flex
 * container and the button, and load() moves the input and the button into that container. load()
 * then replaces the input's handlers with its own focus, blur and input handlers, which unload()
 * removes again. Typed text is checked against regexTime, parsed with timeFormat and applied
 * through setValue. oldInputValue holds the last text seen, so the input handler acts only when
 * the text changes.
 */
package com.lanbelor.gwt.material.date;

import static gwt.material.design.client.js.JsMaterialElement.$;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.date.resources.SpiritMaterialDateResources;
import com.lanbelor.gwt.material.date.resources.css.ResourceGssSpiritMaterialDatePicker;

import gwt.material.design.addins.client.timepicker.MaterialTimePicker;
import gwt.material.design.client.base.mixin.ReadOnlyMixin;
import gwt.material.design.client.base.mixin.SpiritReadOnlyMixin;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.ButtonSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialInput;
import gwt.material.design.jquery.client.api.Functions;
import gwt.material.design.jquery.client.api.JQueryElement;

import java.util.Date;

public class SpiritMaterialTimePicker extends MaterialTimePicker implements LanguageListener {

    /**
     * Allows hours 0-23 with one or two digits and minutes as exactly two digits: "9:05" and
     * "09:05" match, while "24:00" and "9:5" do not.
     */
    protected static final String DEFAULT_REGEX_TIME = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";

    protected static final String DEFAULT_TIME_FORMAT = "HH:mm";

    protected ResourceGssSpiritMaterialDatePicker gssResource = null;

    protected MaterialButton buttonShowPicker = null;

    /**
     * Starts empty, so the first non-empty text the input handler sees counts as a change.
     */
    protected String oldInputValue = "";

    // <editor-fold defaultstate="collapsed" desc="STYLE PROPERTIES">
    protected DateTimeFormat timeFormat = null;
    protected DivElement containerInput = null;
    protected String regexTime = null;
    // </editor-fold>

    public SpiritMaterialTimePicker() {
        gssResource = SpiritMaterialDateResources.INSTANCE.gss();
        gssResource.ensureInjected();

        setRegexTime(DEFAULT_REGEX_TIME);
        // Must be set before the validator below is built, because getFormatErrorString reads
        // timeFormat's pattern when the validator is constructed.
        timeFormat = DateTimeFormat.getFormat(DEFAULT_TIME_FORMAT);

        // Styling
        addStyleName(gssResource.spiritMaterialDatePicker());

        containerInput = Document.get().createDivElement();
        containerInput.addClassName("containerInput");
        containerInput.getStyle().setDisplay(Style.Display.FLEX);
        // The container goes first among this widget's children; load() later moves the input and
        // the button into it so they sit side by side.
        getElement().insertFirst(containerInput);

        // toggle button
        buttonShowPicker = new MaterialButton("", IconType.ACCESS_TIME);
        buttonShowPicker.getElement().addClassName(gssResource.buttonOpenDatePicker());
        buttonShowPicker.setSize(ButtonSize.MEDIUM);
        buttonShowPicker.setTabIndex(-1); // Do not tab to it
        // The button has no text, so the "left" class is taken off its icon.
        buttonShowPicker.getIcon().removeStyleName("left");

        add(buttonShowPicker);

        addValueChangeHandler(new ValueChangeHandler<Date>() {

            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                clearStatusText();
                // Records the input text whenever the value changes, for example after a pick in
                // the popup, so the next input event does not treat that same text as a new edit.
                String stringDate = getTimeInput().getElement().getPropertyString("value");
                oldInputValue = stringDate;
                if (event != null && event.getValue() != null) {
                    setValue(event.getValue());
                }
            }
        });

        setTabIndex(-1);

        // Checks the raw input text rather than the Date it is given: empty text is valid, and any
        // other text must match regexTime. Its message is fixed here, so a later change to
        // timeFormat does not update it.
        addValidator(new AbstractValidator<Date>(getFormatErrorString()) {
            public int getPriority() {
                return 0;
            }
            @Override
            public boolean isValid(Date value) {
                String dateString = getTimeInput().getElement().getPropertyString("value");
                if (!dateString.isEmpty()) {
                    if (dateString.matches(getRegexTime())) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });

        getTimeInput().getElement().setAttribute("placeholder", DEFAULT_TIME_FORMAT);
    }

    @Override
    public void load() {
        super.load();

        // The base load runs first; the handlers on the input are then removed below and replaced
        // with this class's own.
        JQueryElement pickerInput = $(getTimeInput().getElement());
        JQueryElement pickerHolder = $(getElement()).find(".picker__holder");

        pickerInput.appendTo($(containerInput));

        // Apply our own handler to the buttons
        $(buttonShowPicker.getElement()).appendTo($(containerInput));

        // Opening the popup is bound to the clock button; returning true lets the click go on as
        // usual.
        $(buttonShowPicker.getElement()).on("click", (Functions.EventFunc) event -> {
            open();
            return true;
        });

        // Unbinds all keydown, focus and click handlers on the input, leaving only the handlers
        // bound below to react to it.
        pickerInput.off("keydown");
        pickerInput.off("focus");
        pickerInput.off("click");

        // The readonly attribute is dropped so the time can be typed, unless the widget itself is
        // read-only.
        if (!isReadOnly()) {
            pickerInput.removeAttr("readonly");
        }

        // Only the input is reachable by tabbing, because the widget and the button both use
        // tabindex -1.
        pickerInput.attr("tabindex", "0");

        pickerInput.on("focus", (Functions.EventFunc) event -> {
            getLabelWidget().addStyleName("active");
            return true;
        });
        // The label stays raised after blur only if there is text in the input; an empty field
        // also loses its status text.
        pickerInput.on("blur", (Functions.EventFunc) event -> {
            String valuePickerInput = getTimeInput().getElement().getPropertyString("value");
            if (valuePickerInput.isEmpty()) {
                getLabelWidget().removeStyleName("active");
                clearStatusText();
            }
            return true;
        });

        // Validates and applies the typed time on every input
        pickerInput.on("input", (Functions.EventFunc) event -> {
            String stringDate = getTimeInput().getElement().getPropertyString("value");
            // Identical text is skipped. With "12:3", the regex fails and the format error is
            // shown; with "12:30", the text matches and is parsed and applied. setValue gets
            // whatever parseDate returns, which is null if strict parsing fails.
            if (!oldInputValue.equals(stringDate)) {
                if (stringDate.matches(getRegexTime())) {
                    clearStatusText();
                    Date parsedDate = parseDate(stringDate);
                    setValue(parsedDate);
                } else {
                    GWT.log("ERROR");
                    setErrorText(getFormatErrorString());
                }
            }
            oldInputValue = stringDate;
            // Emptied input clears the value, but the label stays active because the field still
            // has focus.
            if (stringDate.isEmpty()) {
                clear();
                getLabelWidget().addStyleName("active");
            }
            return true;
        });

        // Keeps the popup holder out of the tab order.
        pickerHolder.attr("tabindex", "-1");
    }

    @Override
    public void setValue(Date date) {
        // Clears any format error left from typing whenever a value is applied, whether it was
        // typed or picked.
        clearStatusText();
        super.setValue(date);
    }

    @Override
    public void unload() {
        // Removes the click, focus, blur and input handlers bound in load(), so a later load()
        // binds them only once.
        super.unload();
        $(buttonShowPicker.getElement()).off("click");

        JQueryElement pickerInput = $(getTimeInput().getElement());
        pickerInput.off("focus");
        pickerInput.off("blur");
        pickerInput.off("input");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the clock button enabled or disabled together with the picker.
        buttonShowPicker.setEnabled(enabled);
    }

    /**
     * Parses the given string to a date, the string has to match {@link #timeFormat}
     * @param stringDate string containing the date
     * @return the parsed date or null, if the date was not parsed successfully
     */
    protected Date parseDate(String stringDate) {
        Date parsedDate = null;
        try {
            // parseStrict throws IllegalArgumentException for text that does not fit the pattern;
            // the catch turns that into null.
            parsedDate = timeFormat.parseStrict(stringDate);
        } catch (IllegalArgumentException illegalArgumentException) {
            parsedDate = null;
        }
        return parsedDate;
    }

    public void setRegexTime(String regexTime) {
        this.regexTime = regexTime;
    }

    public String getRegexTime() {
        return regexTime;
    }

    /**
     * @return the error string for the wrong string will be displayed on invalid format
     */
    protected String getFormatErrorString() {
        // With the default format this gives Format "HH:mm".
        return "Format \"" + timeFormat.getPattern() + "\"";
    }

    /**
     * Updates the input's validation style on success
     */
    @Override
    public boolean validate() {
        // Only a pass is restyled here; a failure keeps the styling the base validation gives it.
        boolean isValid = super.validate();
        if (isValid) {
            getTimeInput().addStyleName("valid");
            getTimeInput().removeStyleName("invalid");
        }
        return isValid;
    }

    @Override
    public boolean validate(boolean show) {
        boolean isValid = super.validate(show);
        // When show is false, the validation stays silent and leaves the input's style classes as
        // they are.
        if (isValid && show) {
            getTimeInput().addStyleName("valid");
            getTimeInput().removeStyleName("invalid");
        }
        return isValid;
    }

    public MaterialButton getButton() {
        return buttonShowPicker;
    }


    // <editor-fold defaultstate="collapsed" desc="GETTER">
    private ReadOnlyMixin<MaterialTimePicker, MaterialInput> readOnlyMixin;
    /**
     * @return internal use.
     */
    protected ReadOnlyMixin<MaterialTimePicker, MaterialInput> getReadOnlyMixin() {
        // Created lazily on first call, wrapping this picker and its time input in a
        // SpiritReadOnlyMixin in place of the base mixin.
        if (readOnlyMixin == null) {
            readOnlyMixin = new SpiritReadOnlyMixin<MaterialTimePicker, MaterialInput>(this, getTimeInput());
        }
        return readOnlyMixin;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SETTER">
    /**
     * Sets the ReadOnly mode of this input.
     * <p>
     *
     * Overrided Method to disable the initial button.
     *
     * @param value
     */
    @Override
    public void setReadOnly(boolean value) {
        super.setReadOnly(value);
        // A read-only picker hides and disables the clock button so the popup cannot be opened.
        buttonShowPicker.setEnabled(!value);
        buttonShowPicker.setVisible(!value);
        // Push this change down to the element attribute
        if (value) {
            getTimeInput().getElement().setAttribute("readonly", "true");
        } else {
            getTimeInput().getElement().removeAttribute("readonly");
        }
    }
    // </editor-fold>

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // A null event is ignored; otherwise the popup's cancel and OK labels are read from the
        // "general.cancel" and "general.ok" keys.
        if (languageEvent != null) {
            setCancelText(languageEvent.getLanguageProperties().getString("general.cancel"));
            setOkText(languageEvent.getLanguageProperties().getString("general.ok"));
        }
    }
}
