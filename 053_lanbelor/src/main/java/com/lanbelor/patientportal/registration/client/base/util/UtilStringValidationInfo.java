/*
 * Maps a StringValidationInfo onto a list box, text box or date picker through three overloads
 * that share one shape. Each returns without change when the widget or the info is null and reads
 * its messages from the current language. When null or empty values are not allowed, each appends
 * " *" to a non-blank label, and list and text boxes also get a validator for a blank value. A
 * non-blank format example becomes the placeholder. Only the text box turns a non-blank format
 * regex into a validator; the date picker also takes the example as its display date format.
 */
package com.lanbelor.patientportal.registration.client.base.util;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.validator.ValidatorEmpty;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;

import gwt.material.design.client.base.validator.BlankValidator;
import gwt.material.design.client.ui.MaterialListValueBox;
import gwt.material.design.client.ui.MaterialTextBox;

/**
 * Class that offers methods to parse a StringValidationInfo and apply the 
 * validator and error-messages to material UI components.
 *
 */
public class UtilStringValidationInfo {
	
	

	/**
	 * Applies the required-value rule and the format example to a selection box; a failing
	 * BlankValidator shows the localized registration.validation.info.list.box.blank message.
	 */
	public static void applyStringValidatorInfo(MaterialListValueBox<?> listBox, StringValidationInfo stringValidationInfo) {
		GWT.log("UtilStringValidationInfo-applyStringValidatorInfo");
		
		if ((listBox != null) && (stringValidationInfo != null)) {

			LanguageEvent languageEvent = LanguageManager.getInstance().getLanguageAsEvent();
			
			String dataName =       stringValidationInfo.getName(); 
			GWT.log("applyStringValidator for: " + dataName);
			GWT.log("allowNull: " + stringValidationInfo.isAllowNull());
			GWT.log("allowEmpty: " + stringValidationInfo.isAllowEmpty());
			
			
			// Either flag being false makes the field required, so with allowNull true and
			// allowEmpty false the check still applies.
			if ((stringValidationInfo.isAllowNull() == false) || (stringValidationInfo.isAllowEmpty() == false)) {
				GWT.log("");
				BlankValidator blankValidator = new BlankValidator(languageEvent.getLanguageProperties().getString("registration.validation.info.list.box.blank"));
				listBox.addValidator(blankValidator);
				
				// set also as START-info
				String currentLabelText = listBox.getLabel();
				// The asterisk is only added to a label that has visible text, so a field without
				// a label stays unlabelled. Each call appends again, so applying the same info
				// twice to a label "Name" gives "Name * *".
				if ((currentLabelText != null) && !currentLabelText.trim().isEmpty()) {
					listBox.setLabel(currentLabelText + " *");
				}
				
			}

			String formatRegEx = stringValidationInfo.getFormatRegex();
			GWT.log("formatRegex: " + formatRegEx);

			String formatExample = stringValidationInfo.getFormatExample();
			GWT.log("formatExample: " + formatExample);

			if ((formatRegEx != null) && (formatRegEx.trim().isEmpty() == false)) {

				String errorMsgFormat = null;
				if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format.with.example", new String[] {formatExample});
				} else {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format");
				}

			}
			
			if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
				
				// Here the format example is used as a key into the language properties, and the
				// text found under it becomes the placeholder shown while nothing is selected.
				listBox.setEmptyPlaceHolder(languageEvent.getLanguageProperties().getString(formatExample));
			}


			
			GWT.log("isValidateOnBlur: " + listBox.isValidateOnBlur());

		}
	}
	
	
	
	/**
	 * Applies the required-value rule, the format regex and the format example to a free-text box.
	 */
	public static void applyStringValidatorInfo(MaterialTextBox textBox, StringValidationInfo stringValidationInfo) {
		GWT.log("UtilStringValidationInfo-applyStringValidatorInfo");
		
		if ((textBox != null) && (stringValidationInfo != null)) {

			LanguageEvent languageEvent = LanguageManager.getInstance().getLanguageAsEvent();
			
			String dataName =       stringValidationInfo.getName(); 
			GWT.log("applyStringValidator for: " + dataName);
			GWT.log("allowNull: " + stringValidationInfo.isAllowNull());
			GWT.log("allowEmpty: " + stringValidationInfo.isAllowEmpty());
			
			
			if ((stringValidationInfo.isAllowNull() == false) || (stringValidationInfo.isAllowEmpty() == false)) {
				GWT.log("");
				ValidatorEmpty validatorEmpty = new ValidatorEmpty(languageEvent.getLanguageProperties().getString("registration.validation.info.text.box.empty"), 0);
				textBox.addValidator(validatorEmpty);
				
				// set also as START-info
				String currentLabelText = textBox.getLabel();
				if ((currentLabelText != null) && !currentLabelText.trim().isEmpty()) {
					textBox.setLabel(currentLabelText + " *");
				}
				
			}

			String formatRegEx = stringValidationInfo.getFormatRegex();
			GWT.log("formatRegex: " + formatRegEx);

			String formatExample = stringValidationInfo.getFormatExample();
			GWT.log("formatExample: " + formatExample);

			// A null or blank regex adds no format check. Otherwise the error text names the
			// example when there is one; for example, a regex with example "DD.MM.YYYY" yields the
			// with.example message filled with that example.
			if ((formatRegEx != null) && (formatRegEx.trim().isEmpty() == false)) {

				String errorMsgFormat = null;
				if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format.with.example", new String[] {formatExample});
				} else {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format");
				}

				ValidatorRegEx validatorRegEx = new ValidatorRegEx(formatRegEx, errorMsgFormat, 0);
				textBox.addValidator(validatorRegEx);
				
			}
			
			if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
				
				// Unlike the list box, the example is shown as the raw placeholder text and is not
				// looked up as a language key.
				textBox.setPlaceholder(formatExample);
			}


			
			// Logged only; the validate-on-blur setting of the box is read, not changed.
			GWT.log("isValidateOnBlur: " + textBox.isValidateOnBlur());

		}
	}

	
	
	/**
	 * For dates, only the label marker, placeholder and display format are applied; no validator
	 * is added here.
	 */
	public static void applyStringValidatorInfo(SpiritMaterialDatePicker datePicker, StringValidationInfo stringValidationInfo) {
		GWT.log("UtilStringValidationInfo-applyStringValidatorInfo");
		
		if ((datePicker != null) && (stringValidationInfo != null)) {

			LanguageEvent languageEvent = LanguageManager.getInstance().getLanguageAsEvent();
			
			String dataName =       stringValidationInfo.getName(); 
			GWT.log("applyStringValidator for: " + dataName);
			GWT.log("allowNull: " + stringValidationInfo.isAllowNull());
			GWT.log("allowEmpty: " + stringValidationInfo.isAllowEmpty());
			
			
			if ((stringValidationInfo.isAllowNull() == false) || (stringValidationInfo.isAllowEmpty() == false)) {
				GWT.log("");
				
				// set also as START-info
				String currentLabelText = datePicker.getLabel();
				if ((currentLabelText != null) && !currentLabelText.trim().isEmpty()) {
					datePicker.setLabel(currentLabelText + " *");
				}
				
			}

			String formatRegEx = stringValidationInfo.getFormatRegex();
			GWT.log("formatRegex: " + formatRegEx);

			String formatExample = stringValidationInfo.getFormatExample();
			GWT.log("formatExample: " + formatExample);

			if ((formatRegEx != null) && (formatRegEx.trim().isEmpty() == false)) {

				String errorMsgFormat = null;
				if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format.with.example", new String[] {formatExample});
				} else {
					errorMsgFormat = languageEvent.getLanguageProperties().getString("registration.validation.info.invalid.format");
				}

			}
			
			// The same example string is passed both as the placeholder and as the picker's
			// display date format.
			if ((formatExample != null) && (formatExample.trim().isEmpty() == false)) {
				
				datePicker.setPlaceholder(formatExample);
				datePicker.setDateFormatDisplay(formatExample);
			}


			
			GWT.log("isValidateOnBlur: " + datePicker.isValidateOnBlur());

		}
	}
}
