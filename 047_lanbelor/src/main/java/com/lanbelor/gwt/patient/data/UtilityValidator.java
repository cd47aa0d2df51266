package com.lanbelor.gwt.patient.data;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;

import java.util.Date;
import java.util.List;

/**
 * Factories for gwt-material validators used by the patient data forms.
 */
public class UtilityValidator {
			

	/**
	 * Valid only when the list is non-empty and its first code is non-null; later entries are not
	 * inspected. The superclass gets an empty message, so getInvalidMessage supplies errorMessage
	 * itself.
	 */
	public static Validator<List<Code>> getListBoxValidator(final String errorMessage){	
		return new AbstractValidator<List<Code>>("") {
			private List<Code> value;
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				return 0;
			} 
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(List<Code> value) {
				// Kept because getInvalidMessage receives no value and must decide between
				// errorMessage and "".
				this.value = value;
				if( value == null || value.size() == 0 || value.get(0).getCode() == null)
					return false;
				
				return true;
			}
			
			@Override
			public String getInvalidMessage(String nul) {
				if( value == null || value.size() == 0 || value.get(0).getCode() == null)
					return errorMessage;
				
				return "";
			}
		};
	}
	
	/**
	 * Only checks that something is selected.
	 */
	public static AbstractValidator<EhrDomainClientDto> getListValueBoxAvailableDomainClientValidator(final String errorMessage){
		return new AbstractValidator<EhrDomainClientDto>(errorMessage) {
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				
				return 0;
			}
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(EhrDomainClientDto value) {
				if (value == null)
					return false;
				
				return true;
			}
		};
	}
	
	public static AbstractValidator<Domain> getListValueBoxAvailableDomainValidator(final String errorMessage){
		return new AbstractValidator<Domain>(errorMessage) {
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				
				return 0;
			}
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(Domain value) {
				if (value == null)
					return false;
				
				return true;
			}
		};
	}
	
	/**
	 * Whitespace-only text counts as empty.
	 */
	public static Validator<String> getTextBoxNotEmptyValidator(final String errorMessage ){
		return new AbstractValidator<String>(errorMessage) {
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				return 0;
			}
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(String value) {
				if (value == null || value.trim().isEmpty())
					return false;
				
				return true;
			}
		};
	}
	
	public static Validator<String> getTextBoxEmailValidator(final String errorMessage, final int priority){
		return new AbstractValidator<String>(errorMessage) {
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				return priority;
			}
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(String value) {
				RegExp regex = RegExp.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");
				if (!regex.test(value)) 
					return false;
				
				return true;
			}
		};
	}
	
	public static Validator<Date> getBirthDateValidator(final String errorMessage, int priority){
		return new AbstractValidator<Date>(errorMessage) {
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
			 */
			@Override
			public int getPriority() {
				return 0;
			}
			
			/**
			 * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
			 */
			@Override
			public boolean isValid(Date value) {
				// Null is rejected.
				boolean isValid = false;
				if (value != null) {
					// compare against today's date without the time part
					DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
					String nowDateString = dateFormater.format(new Date());
					Date nowDate = dateFormater.parse(nowDateString);
					// nowDate is local midnight today, so a value passes only if it is at or
					// before that instant. A value later today, e.g. today at 10:00, fails.
					if (nowDate.compareTo(value) >= 0) 
						isValid = true;
				}
				
				return isValid;
			}
		};
	}
}
