/*
 * Text search field that copies its trimmed text into a patient search DTO at the index given by
 * the client configuration. setValue fails only when the text box's own validation fails. Blank
 * input counts as success without writing anything, so an empty optional field never blocks the
 * search.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientSearchTextParameter extends PatientSearchTextBase{
	
	/**
	 * Stays -1 only until the constructor copies the configured index.
	 */
	protected int dtoIndex = -1;
	
	// ****************************************
	// PatientSearchParameter
	// ****************************************
	public PatientSearchTextParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException {
		super(layout, searchParameter);
		
		this.dtoIndex = searchParameter.getDtoIndex();
	}

	// ****************************************
	// PatientSearchParameter
	// ****************************************
	public int getDtoIndex() {
		return dtoIndex;
	}
	
	@Override
	public boolean setValue(EhrPatientClientDto patient) throws Exception {
		clientFactory.getLogger().debug("PatientSearchTextParameter-text: "+getTextBox().getText());
		if (!getTextBox().validate() ){
			clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isNotValid");
			clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: false");
			return false;
		} else if (getTextBox().getText() == null || getTextBox().getText().trim().length() == 0) {
			clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isEmpty");
			clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: true");
			return true;
		}
		
		// The stored value is trimmed, e.g. "  Muster " is written as "Muster".
		patient.setDtoValue(dtoIndex, getTextBox().getText().trim());
		clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isValid");
		clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: true");
		return true;
	}

}
