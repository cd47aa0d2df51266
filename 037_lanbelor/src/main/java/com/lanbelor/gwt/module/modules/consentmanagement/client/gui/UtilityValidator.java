package com.lanbelor.gwt.module.modules.consentmanagement.client.gui;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;

import java.util.Date;
import java.util.List;

/**
 * Factory methods for the validators used by the consent management form widgets. Each call
 * returns a new validator instance.
 */
public class UtilityValidator {

    public static Validator<List<Code>> getListBoxValidator(final String errorMessage) {
        // The message passed to the base class is empty. The text shown comes from
        // getInvalidMessage, which rechecks the list from the last isValid call.
        return new AbstractValidator<List<Code>>("") {

            private List<Code> value;

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(List<Code> value) {
                // Kept so getInvalidMessage answers for the same list. If isValid was never
                // called, the value is null and errorMessage is returned.
                this.value = value;
                // Only the first element is checked. A list whose first code is set passes even if
                // later entries have null codes.
                if (value == null || value.size() == 0 || value.get(0).getCode() == null) {
                    return false;
                }
                return true;
            }

            public String getInvalidMessage(final String key) {
                if (value == null || value.size() == 0 || value.get(0).getCode() == null) {
                    return errorMessage;
                }
                return "";
            }
        };
    }

    public static AbstractValidator<EhrDomainClientDto> getListValueBoxAvailableDomainClientValidator(final String errorMessage) {
        return new AbstractValidator<EhrDomainClientDto>(errorMessage) {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(EhrDomainClientDto value) {
                // Valid whenever any item is selected. errorMessage is shown only for a null
                // value.
                if (value == null) {
                    return false;
                }
                return true;
            }
        };
    }

    public static AbstractValidator<Domain> getListValueBoxAvailableDomainValidator(final String errorMessage) {

        return new AbstractValidator<Domain>(errorMessage) {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(Domain value) {
                if (value == null) {
                    return false;
                }
                return true;
            }
        };

    }

    public static Validator<String> getTextBoxNotEmptyValidator(final String errorMessage) {
        return new AbstractValidator<String>(errorMessage) {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(String value) {
                if (value == null || value.isEmpty()) {
                    return false;
                }
                return true;
            }

            // The shown text is the current language's general.field.mandatory entry, looked up on
            // every call. errorMessage is only held by the base class.
            public String getInvalidMessage(final String key) {
                return LanguageManager.getInstance().getLanguageProperties().getString("general.field.mandatory");
            }
        };

    }

    public static Validator<String> getTextBoxEmailValidator(final String errorMessage,
            final int priority) {

        return new AbstractValidator<String>(errorMessage) {

            @Override
            public int getPriority() {
                return priority;
            }

            @Override
            public boolean isValid(String value) {
                RegExp regex = RegExp.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");
                if (!regex.test(value)) {
                    return false;
                }
                return true;
            }
        };
    }

    public static Validator<Date> getBirthDateValidator(final String errorMessage,
            final int priority) {
        return new AbstractValidator<Date>(errorMessage) {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(Date value) {
                if (value != null) {
                    // Formatting today as yyyyMMdd and parsing it back drops the time, giving
                    // local midnight of today.
                    DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");

                    String nowDateString = dateFormater.format(new Date());
                    Date nowDate = dateFormater.parse(nowDateString);
                    // If it is now 14:30 on the 5th, then 5th 00:00 passes, but 5th 08:00 and any
                    // later date fail. A null date also fails.
                    if (nowDate.compareTo(value) >= 0) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
