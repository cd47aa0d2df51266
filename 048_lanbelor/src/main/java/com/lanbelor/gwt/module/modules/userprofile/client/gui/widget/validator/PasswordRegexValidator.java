/*
 * Gives password input that fails the regex a localized format message from the application's
 * language properties, or the library default when no language or properties are loaded.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import gwt.material.design.client.base.validator.RegExValidator;

public class PasswordRegexValidator extends RegExValidator {

    public PasswordRegexValidator(String pattern) {
        super(pattern);
    }

    @Override
    public String getInvalidMessage(String key) {
        if (SpiritGwtApplicationAccess.get().getLanguage() != null
                && SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties() != null) {
            // Fixed key, so the message is the same whatever pattern was passed in.
            return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleUserProfile.password.invalid.format");
        }
        return super.getInvalidMessage(key);
    }
}
