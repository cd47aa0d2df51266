/*
 * Shows one patient's data above their ID information, split by a thin line, in a four-row grid
 * whose empty row 0 gives a 20-unit top gap. setPatientData clears the data view and hides the ID
 * section before filling both children. The view has no text of its own, so language events are
 * passed unchanged to both children.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientDataView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientIdInformation;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class XdmPatientDetailView  extends Grid implements LanguageChangeListener
{
	private PatientDataView gridPatientDataContent = null;
	private PatientIdInformation gridIdInformation = null;
	
	
	public XdmPatientDetailView(Configuration ehr_portal_configuration, List<EhrPIDClientDto> hcPids) throws Exception
	{
		super(4, 1);
		
		// Both child views are built once here and reused for every patient.
		gridPatientDataContent = new PatientDataView(ehr_portal_configuration, hcPids);
		gridPatientDataContent.addLastUpdate();
		gridIdInformation = new PatientIdInformation(ehr_portal_configuration);
		
		getCellFormatter().setHeight(0,0, "20");
		// The children go in rows 1 to 3 in fixed order: data, then separator, then ID
		// information.
		setWidget(1, 0, gridPatientDataContent);
		setWidget(2, 0, createSeperatorGrid());
		setWidget(3, 0, gridIdInformation);
	}
	
	
	/**
	 * Builds the seperator grid
	 */
	private Grid createSeperatorGrid()
	{
		// The separator is a single empty cell styled "line_seperator", full width and 5 high.
		Grid seperator_grid = new Grid(1,1);
		seperator_grid.setStyleName("line_seperator");
		seperator_grid.setWidth("100%");
		seperator_grid.setHeight("5");
		
		return seperator_grid;
	}

	
	/**
	 * Shows the patient data in the UI
	 * 
	 * @param patient_dto	-	the patient
	 */
	public void setPatientData(EhrPatientClientDto patient_dto)
	{
		// The view is reset before the new patient is set, so nothing from the previous patient is
		// mixed in. Whether the ID section becomes visible again is left to
		// PatientIdInformation.setPatientData.
		clearInterface();
		gridPatientDataContent.setPatientData(patient_dto);
		gridIdInformation.setPatientData(patient_dto, false);
	}
	
	
	/**
	 * Clears the patient data and hides the id information
	 */
	private void clearInterface()
	{
		gridPatientDataContent.clearInterface();
		
		// The ID section is hidden here, and this view has no call that shows it again.
		gridIdInformation.setVisible(false);
	}
	
	
	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
    	// The data view is handled first and then the ID information. The same order is used for
    	// the initial language.
    	gridPatientDataContent.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
    	gridIdInformation.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}


	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
    	gridPatientDataContent.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
    	gridIdInformation.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
}
