/*
 * Reports a failed password match with localized text from the application's language properties.
 * When no language or properties are loaded, it falls back to the library message for the given
 * key.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator;

import com.google.gwt.user.client.ui.HasValue;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import gwt.material.design.client.base.validator.FieldMatchValidator;

public class PasswordFieldMatchValidator<T> extends FieldMatchValidator<T> {

    public PasswordFieldMatchValidator(HasValue<T> verifyField) {
        super(verifyField);
    }

    @Override
    public String getInvalidMessage(String key) {
        // The key argument is ignored on this path and reaches only the fallback.
        if (SpiritGwtApplicationAccess.get().getLanguage() != null
                && SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties() != null) {
            return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleUserProfile.passwords.do.not.match");
        }
        return super.getInvalidMessage(key);
    }
}
