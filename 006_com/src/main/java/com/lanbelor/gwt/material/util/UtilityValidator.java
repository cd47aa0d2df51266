package com.lanbelor.gwt.material.util;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;

import java.util.Date;
import java.util.List;

/**
 * Validators the Material input widgets share.
 */
public class UtilityValidator {

	/**
	 * Rejects empty and whitespace-only text, with the message key "general.field.mandatory".
	 */
	public static Validator<String> getTextBoxNotEmptyValidator() {
		return new AbstractValidator<String>("general.field.mandatory") {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(String value) {
				return value != null && !value.trim().isEmpty();
			}
		};
	}

	/**
	 * The KVNR check of {@link #getKvnrValidator(String)} with the message key "general.kvnr.invalid".
	 */
	public static Validator<String> getKvnrValidator() {
		return getKvnrValidator("general.kvnr.invalid");
	}

	/**
	 * Accepts a German health insurance number (KVNR): a capital letter, eight digits and the check
	 * digit. The letter counts as its two-digit alphabet position, the ten digits are weighted
	 * 1, 2, 1, 2, ..., the digit sums of the products are added up and the sum modulo 10 is the
	 * check digit.
	 */
	public static Validator<String> getKvnrValidator(final String errorMessage) {
		return new AbstractValidator<String>(errorMessage) {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(String value) {
				if (value == null || !RegExp.compile("^[A-Z][0-9]{9}$").test(value)) {
					return false;
				}
				int letter = value.charAt(0) - 'A' + 1;
				String digits = (letter < 10 ? "0" : "") + letter + value.substring(1, 9);
				int sum = 0;
				for (int i = 0; i < digits.length(); i++) {
					int product = (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 2);
					sum += product / 10 + product % 10;
				}
				return sum % 10 == value.charAt(9) - '0';
			}
		};
	}

	/**
	 * The birth date check of {@link #getBirthDateValidator(String)} with the message key "general.birthdate.invalid".
	 */
	public static Validator<Date> getBirthDateValidator() {
		return getBirthDateValidator("general.birthdate.invalid");
	}

	/**
	 * Accepts a date up to today; null is rejected.
	 */
	public static Validator<Date> getBirthDateValidator(final String errorMessage) {
		return new AbstractValidator<Date>(errorMessage) {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(Date value) {
				if (value == null) {
					return false;
				}
				// today's date without the time part
				DateTimeFormat dateFormat = DateTimeFormat.getFormat("yyyyMMdd");
				Date today = dateFormat.parse(dateFormat.format(new Date()));
				return !value.after(today);
			}
		};
	}

	/**
	 * Rejects an empty or missing list (of the given element type), with the message key "general.field.mandatory".
	 */
	public static <T> Validator<List<T>> getListNotEmptyValidator(Class<T> elementType) {
		return new AbstractValidator<List<T>>("general.field.mandatory") {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(List<T> value) {
				return value != null && !value.isEmpty();
			}
		};
	}

	/**
	 * Accepts a birth date at least legalAge years ago, with the message key "general.legal.age".
	 * A missing legal age, or a missing date, passes.
	 */
	@SuppressWarnings("deprecation")
	public static Validator<Date> getLegalAgeValidator(final String legalAge) {
		LanguageProperties languageProperties = LanguageManager.getInstance().getLanguageProperties();
		String message = languageProperties != null ? languageProperties.getString("general.legal.age") : "general.legal.age";
		return new AbstractValidator<Date>(message) {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(Date value) {
				if (legalAge == null || legalAge.trim().isEmpty() || value == null) {
					return true;
				}
				Date latestBirthDate = new Date();
				latestBirthDate.setYear(latestBirthDate.getYear() - Integer.parseInt(legalAge.trim()));
				return !value.after(latestBirthDate);
			}
		};
	}
}
