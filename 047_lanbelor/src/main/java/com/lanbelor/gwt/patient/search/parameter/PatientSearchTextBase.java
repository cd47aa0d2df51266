/*
 * Shared text box for ID and text fields. The constructor attaches a validator only when the field
 * is mandatory. With a configured regex, the value must be non-blank and match that regex. Without
 * one, it must be non-blank, must reach the minimum length, and must contain none of * ? % #
 * unless wildcards are allowed. Each validator stores the value it tested, so getInvalidMessage
 * can choose the matching message key from the stored language event.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.ui.MaterialTextBox;

/**
 * Basis fuer PatientSearchTextParameter und PatientSearchIDParameter, um den gleichen Code nicht zweimal zu schreiben
 */
public abstract class PatientSearchTextBase extends PatientSearchParameter implements LanguageListener {

    protected MaterialTextBox parameter;
    protected Boolean isMandatory = false;

    public PatientSearchTextBase(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException {
        super(layout, searchParameter.getLabel());
        isMandatory = searchParameter.isMandatory();
        // Focus flag from the configuration; setFocus passes it on to the text box.
        isFocused = searchParameter.isFocused();

        parameter = new MaterialTextBox();
        add(parameter);

        if (isMandatory) {
            if (searchParameter.getRegex() != null) {
                // The message given to the constructor is empty; the text shown to the user comes
                // from getInvalidMessage instead.
                parameter.addValidator(new AbstractValidator<String>("") {
                    private String value;
                    // Compiled once when the field is built. test is a search, so an unanchored
                    // pattern passes when it matches anywhere in the value.
                    private RegExp regex = RegExp.compile(searchParameter.getRegex());

                    @Override
                    public int getPriority() {
                        return 0;
                    }

                    @Override
                    public boolean isValid(String value) {
                        // Stored so that getInvalidMessage, called afterwards, reports on this
                        // same value.
                        this.value = value;

                        // Example with pattern [0-9]+: " " fails as blank, "abc" fails the pattern
                        // and "a1" passes.
                        if ((isMandatory) && ((value == null) || (value.trim().length() == 0))) {
                            return false;
                        } else if ((value == null) || (!regex.test(value))) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public String getInvalidMessage(String currentProperty) {
                        if ((isMandatory) && ((value == null) || (value.trim().length() == 0))) {
                            return languageEvent.getLanguageProperties().getString("general.field.mandatory");
                        } else if (!regex.test(value)) {
                            try {
                                // If the regex message key cannot be resolved, an empty message is
                                // shown.
                                return languageEvent.getLanguageProperties().getString(searchParameter.getRegexMessage());
                            } catch (CodeSystemException e) {
                                return "";
                            }
                        } else {
                            return "";
                        }
                    }
                });
            } else {
                parameter.addValidator(new AbstractValidator<String>("") {
                    private String value;

                    @Override
                    public int getPriority() {
                        return 0;
                    }

                    @Override
                    public boolean isValid(String value) {
                        this.value = value;

                        if ((isMandatory) && ((value == null) || (value.trim().length() == 0))) {
                            return false;
                        } else if ((!searchParameter.isWildcardAllowed()) && ((value.contains("*")) || (value.contains("?")) || (value.contains("%")) || (value.contains("#")))) {
                            return false;
                        } else if (value.length() < searchParameter.getMinimumCharacter()) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public String getInvalidMessage(String currentProperty) {
                        if ((isMandatory) && ((value == null) || (value.trim().length() == 0))) {
                            return languageEvent.getLanguageProperties().getString("general.field.mandatory");
                        } else if ((!searchParameter.isWildcardAllowed()) && ((value.contains("*")) || (value.contains("?")) || (value.contains("%")) || (value.contains("#")))) {
                            return languageEvent.getLanguageProperties().getString("general.field.no.wildcard");
                        } else if (value.length() < searchParameter.getMinimumCharacter()) {
                            // The minimum length is inserted into the message as its only
                            // argument.
                            return languageEvent.getLanguageProperties().getString("general.field.to.short", new String[]{searchParameter.getMinimumCharacter() + ""});
                        } else {
                            return "";
                        }
                    }
                });
            }
        }
    }


    @Override
    public void setEnabled(boolean isEnabled) {
        parameter.setEnabled(isEnabled);
    }

    @Override
    public void clearValue() {
        parameter.clear();
        parameter.clearStatusText();
    }

    @Override
    public void setFocus() {
        // Requests focus only for a field configured as focused; all others get setFocus(false).
        parameter.setFocus(isFocused);
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        // Mandatory fields show " *" after their translated label.
        if ((isMandatory != null) && (isMandatory)) {
            parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()) + " *");
        } else {
            parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
        }
    }

    public MaterialTextBox getTextBox() {
        return parameter;
    }
}
