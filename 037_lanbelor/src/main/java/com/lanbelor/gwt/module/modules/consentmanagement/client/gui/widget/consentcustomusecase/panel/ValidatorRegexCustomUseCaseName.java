/*
 * Validates custom use case names against a regex pattern, but accepts one configured name without
 * checking it. Its invalid message comes from the current language properties when these are
 * available, and from the base validator otherwise.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;

public class ValidatorRegexCustomUseCaseName extends ValidatorRegEx{

	/**
	 * When non-null, a value equal to this name is valid whatever the pattern; null turns off the
	 * exemption.
	 */
	protected String nameToIgnore = null;
	
	public ValidatorRegexCustomUseCaseName(String pattern){
		// "Invalid" is the base message, used when no language properties are loaded.
		super(pattern, "Invalid");
	}
	
	@Override
	public String getInvalidMessage(String key) {
		if(SpiritGwtApplicationAccess.get().getLanguage() != null && SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties() != null){
			return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleConsentManagement.custom.use.case.name.invalid.format"); 
		}else{
			return super.getInvalidMessage(key);
		}
	}
	
	@Override
	public boolean isValid(String value){

		if(nameToIgnore != null && nameToIgnore.equals(value)){
			return true;
		}else{
			return super.isValid(value);
		}
	}

	public String getNameToIgnore() {
		return nameToIgnore;
	}

	public void setNameToIgnore(String nameToIgnore) {
		this.nameToIgnore = nameToIgnore;
	}
}
