/*
 * Shows either a "no patient selected" message or the selected patient's picture plus one label
 * per configured detail row. The grid is rebuilt on every setPatientData call. Detail rows come
 * from configuration entries read once in the constructor; the first one becomes a link that opens
 * the patient detail view for the current patient and indexes. It also holds the current patient,
 * its list and row indexes, and the last non-null patient, which NaviPatientPanel reads through
 * the getters. setAuthorizationUser only stores the ELGA flag that setPatientData checks.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientImage;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class PatientInfoPanel extends Grid implements LanguageChangeListener {

	private Label patientNotSelected = null;
	private PatientDataLabelCreator patientDataLabelCreator = null;
	private boolean isElgaAssertion = false;

	private NaviMainPanel naviMain = null;

	private EhrPatientClientDto patientDto = null;
	private EhrPatientClientDto lastSelectedPatientDto = null;
	private int listIndex = -1;
	private int rowIndex = -1;
	private PatientImage imagePatient = null;
	private ConfigEntry[] entries = null;

	// Spirit Language Controller
	private LanguageProperties language = null;

	public PatientInfoPanel(Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator, NaviMainPanel naviMainPanelReference) throws Exception
	{
		resize(0,0);
		setWidth("150px");
		setCellPadding(0);
		setCellSpacing(0);

		// The label shows the key itself until a language event sets the translated text.
		patientNotSelected = new Label("patient.not.selected");
		patientNotSelected.setStyleName("label_normal_bold");

		this.patientDataLabelCreator = patientDataLabelCreator;
		naviMain = naviMainPanelReference;

		// One image widget is reused for every patient; setPatientData points it at the new
		// patient.
		imagePatient = new PatientImage(null);

		// Entry order fixes the row order of the detail labels. Each entry's "Detail Data" values
		// are handed to the label creator to pick what to show.
		entries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Patient Detail", "Navigation"},"Detail Data");

		addNoPatientSelected();
	}

	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user, boolean isElgaAssertion) {
		this.isElgaAssertion = isElgaAssertion;
	}

	private void addNoPatientSelected()
	{
		// Shrinking to one row drops any patient rows from an earlier selection; with the
		// separator appended, the grid ends at two rows.
		resize(1,1);
		setWidget(0,0,patientNotSelected);
		getCellFormatter().setHeight(0, 0, "80px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		addSeperator();
	}

	public void setPatientData(EhrPatientClientDto patientDto, int listIndex, int rowIndex)
	{

		// These fields are set before the null check, so passing null clears the selected patient
		// and stores the given indexes, while lastSelectedPatientDto keeps the previous patient.
		this.patientDto = patientDto;
		this.listIndex = listIndex;
		this.rowIndex = rowIndex;

		if(patientDto == null)
		{
			addNoPatientSelected();
			return;
		}

		lastSelectedPatientDto = patientDto;

		// Example: with three configured entries, the grid ends as image, link, two labels and
		// separator, which makes five rows.
		resize(1,1);
		setWidget(0, 0, imagePatient);
		getCellFormatter().setHeight(0, 0, "70px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);

		imagePatient.setPatient(patientDto);

		for (int i = 0; i < entries.length; i++) {
			try {
				String[] rowData = entries[i].getMultiValue("Detail Data");
				// Only entry 0 becomes a link. If it throws, the catch below logs the error and no
				// link row is added, and the remaining entries still become plain labels.
				if(i == 0)
				{
					// create link from label
					final Label linkLabel = createLabel(patientDto,rowData,true);
					linkLabel.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// The fields are read when the click happens rather than captured; the
							// label itself is removed by the next rebuild.
							PortalMainPanel.getInstance().showPatientDetail(PatientInfoPanel.this.patientDto, PatientInfoPanel.this.listIndex, PatientInfoPanel.this.rowIndex);
							naviMain.removeSelection();
							linkLabel.addStyleName("hyperlinkSelected");
						}
					});
					int rows = getRowCount();
					resize(rows+1,1);
					setWidget(rows,0, linkLabel);
				}
				else
				{
					Label label = createLabel(patientDto,rowData);
					int rows = getRowCount();
					resize(rows+1,1);
					setWidget(rows,0, label);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		addSeperator();

		if (isElgaAssertion)
			getPatientContact(patientDto);
	}

	private void addSeperator() {
		// A new 120-wide box with the line style is created each time, placed in a 25-pixel
		// middle-aligned row at the end of the grid.
		Grid seperator = new Grid(1,1);
		seperator.setStyleName("line_seperator");
		seperator.setWidth("120");
		int rows = getRowCount();
		resize(rows+1,1);
		setWidget(rows,0,seperator);
		getCellFormatter().setHeight(rows, 0, "25");
		getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_MIDDLE);
	}

	private void getPatientContact(EhrPatientClientDto patient) {
	}

	private Label createLabel(EhrPatientClientDto patient_dto, String[] dtoIndex) throws Exception
	{
		return createLabel(patient_dto, dtoIndex, false);
	}

	private Label createLabel(EhrPatientClientDto patient_dto, String[] dtoIndex, boolean isLinkLabel) throws Exception
	{
		return patientDataLabelCreator.createLabel(patient_dto, dtoIndex, isLinkLabel);
	}

	public EhrPatientClientDto getSelectedPatient()
	{
		return patientDto;
	}

	/**
	 * Returns the index of the selected patient in the arraylist.
	 */
	public int getListIndex()
	{
		return listIndex;
	}

	/**
	 * Returns the index of the selected patient in the grid.
	 */
	public int getRowIndex()
	{
		return rowIndex;
	}

	public EhrPatientClientDto getLastSelectedPatient()
	{
		// Unlike getSelectedPatient, this stays at the last non-null patient after the selection
		// is cleared.
		return lastSelectedPatientDto;
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		this.language = language;
		// The message label is kept as a field and reinserted by addNoPatientSelected, so updating
		// it while a patient is shown still takes effect later.
		patientNotSelected.setText(language.getString("patient.not.selected"));
		if (imagePatient != null)
			imagePatient.onLanguageChange(selectedLanguageCode, direction, language);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		this.language = language;
		patientNotSelected.setText(language.getString("patient.not.selected"));
		if (imagePatient != null)
			imagePatient.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}

}
