/*
 * Combo-box search field whose entries come from a code system and scheme set named in the
 * configuration. When a code is selected, setValue writes that code string into the patient DTO at
 * dtoIndex. With no selection it either reports a mandatory-field error or passes or fails
 * depending on the error label's text. onLanguageChange relabels the box from the label key,
 * appending " *" when mandatory, and switches the box's language.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientSearchValueListParameter extends PatientSearchParameter implements LanguageListener {
	
	protected SpiritValueSetMaterialComboBox listBox;
	
	protected int dtoIndex = -1;
	/**
	 * Boxed Boolean: onLanguageChange null-checks it, but setValue unboxes it directly.
	 */
	protected Boolean isMandatory = false;

	public PatientSearchValueListParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException {
		super(layout, searchParameter.getLabel());
		
		this.dtoIndex = searchParameter.getDtoIndex();
		this.isMandatory = searchParameter.isMandatory();
		listBox = new SpiritValueSetMaterialComboBox(
				CSDefinition.valueOf(searchParameter.getCodeSystem()), 
				SchemeSetDefinition.valueOf(searchParameter.getSchemeSet())
				, null, null, false, true, true);
		// The box shows German until a language event arrives.
		listBox.changeLanguage("de");
		
		add(listBox);		
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		listBox.setEnabled(isEnabled);
	}

	@Override
	public void clearValue() {
		// Index 0 is used as the reset selection, and any status text is removed with it.
		listBox.setSelectedIndex(0);
		listBox.clearStatusText();
	}

	@Override
	public void setFocus() {
		// NOT USED
	}

	@Override
	public boolean setValue(EhrPatientClientDto patient) throws Exception {
		// A value counts only when something is selected and its code is non-null and non-empty.
		// Earlier status text is then cleared.
		if (listBox.getSingleValue() != null && ((Code) listBox.getSingleValue()).getCode() != null && !((Code) listBox.getSingleValue()).getCode().isEmpty())  {
			listBox.clearStatusText();
			patient.setDtoValue(dtoIndex, ((Code) listBox.getSingleValue()).getCode());
			return true;
		}
		if (isMandatory) {
			// A mandatory field without a usable code fails and shows the localized
			// "general.field.mandatory" text.
			listBox.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
			return false;
		} else if (listBox.getErrorLabel() != null && listBox.getErrorLabel().getText() != null && listBox.getErrorLabel().getText().isEmpty() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		super.onLanguageChange(languageEvent);
		if (isMandatory != null && isMandatory) {
			// The resolved label gets a " *" marker, e.g. "Gender" becomes "Gender *".
			listBox.setLabel(languageEvent.getLanguageProperties().getString(getLabel())+" *");
		} else {
			listBox.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
		}
		listBox.changeLanguage(languageEvent.getLanguageCode());
	}
}
