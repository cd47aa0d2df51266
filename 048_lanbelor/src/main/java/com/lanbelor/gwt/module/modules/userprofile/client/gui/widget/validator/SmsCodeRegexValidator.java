/*
 * Regex validator for SMS codes. Its failure message comes from the application's language
 * properties under a fixed key, or from the library default when those are unavailable.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import gwt.material.design.client.base.validator.RegExValidator;

public class SmsCodeRegexValidator extends RegExValidator {

    /**
     * The pattern goes straight to RegExValidator, and this class changes only the message.
     */
    public SmsCodeRegexValidator(String pattern) {
        super(pattern);
    }

    @Override
    public String getInvalidMessage(String key) {
        if (SpiritGwtApplicationAccess.get().getLanguage() != null
                && SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties() != null) {
            return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleUserProfile.sms.code.invalid.format");
        }
        return super.getInvalidMessage(key);
    }
}
