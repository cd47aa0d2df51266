/*
 * Edits the diagnosis entries of one document section through a form and an overview table. The
 * constructor builds the widgets, loads the section's existing entries into the table and then
 * sets the section status. The add button reads the form into a Diagnosis and validates it. It
 * then either appends a new table row or replaces the row being edited. Edit and remove requests
 * come from the table's row buttons through onClick. The row ids the table returns are the keys of
 * a map that holds the entry objects, and a string field records which row, if any, the form is
 * editing.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Diagnosis;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.diagnosis.DiagnosisBaseSection;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Table and map are kept in step: each row in tblOverview has a Diagnosis under the same id in
 * objDiagnosisMap, and getEntryList and hasContent read only that map.
 */
public class DiagnosisSection extends EntrySection<Diagnosis> implements SpiritPushListener {

	/**
	 * Prefix of the language-property keys; until changeLanguage runs, the labels show these raw
	 * keys as their text.
	 */
	private static String strLabelPrefix = "section.diagnosis."; 
	/**
	 * Appended to the observation label at creation and after each language change, marking the
	 * one field that validateEntry rejects when empty.
	 */
	private static String strRequiredFlag = " *";
	
	/**
	 * Empty means the form creates a new entry; otherwise it holds the table row id that editEntry
	 * loaded, and the add button then updates that row.
	 */
	private String                    strEditId = "";
	/**
	 * Keyed by the ids tblOverview returns; addEntry and removeEntry keep it matching the table
	 * rows. Being a HashMap, it gives getEntryList no particular row order.
	 */
	private HashMap<String, Diagnosis> objDiagnosisMap = new HashMap<String, Diagnosis>();
	 
	private SpiritEntryTable         tblOverview;
	
	private Label                       lblDiagnosis;
	private SValueSetComboConceptDescriptor   cbxDiagnosis;

	private Label                 lblObservation;
	private SValueSetComboValue cbxObservation;

	private Label          lblDescription;
	private TextArea          txtDescription;

	private Label          lblDateFrom;
	private DateBox datDateFrom;

	private Label          lblDateTo;
	private DateBox datDateTo;
	
	private HTML htmlValidation;

	private Button    btnAdd;
	private Button      btnClear;
	
	public DiagnosisSection(String strName, boolean bolRequiredSection, DiagnosisBaseSection objDiagnosisSection) 
			throws Exception {
		super(strName, bolRequiredSection, objDiagnosisSection);
		// init must run before setSectionEntries, because that method writes into tblOverview; the
		// status is set only once the existing entries are in the map.
		init();
		setSectionEntries(objDiagnosisSection.getEntryList());
		initSectionStatus();
	}
	
	/**
	 * Method for initializing all GUI-components.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		// The section itself is passed to the table, so the edit and remove buttons of each row
		// call onClick below.
		tblOverview = new SpiritEntryTable(this, getTableHeader());

		lblDiagnosis = new Label(strLabelPrefix + "diagnosis");
		cbxDiagnosis = FormsComboBoxUtilities.createProblemCombobox(false);

		lblObservation = new Label(strLabelPrefix + "observation" + strRequiredFlag);
		cbxObservation = FormsComboBoxUtilities.createDiagnosisCombobox(true);

		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		// Both date boxes get the date mapper's format, which validateEntry later uses to check
		// the typed text.
		getDateTimeMapper().setDateTimeFormat(datDateFrom);

		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateTo);

		htmlValidation =  new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons stay disabled while the entry is processed, and each outcome
					// turns them back on: clearComponents after success, the else branch after
					// failed validation, and the catch block after an exception.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					
					Diagnosis objDiagnosis = getEntry();
					if (validateEntry(objDiagnosis)) {
						boolean bolIsUpdate = false;
						// A non-empty strEditId means editEntry loaded a row, so the entry
						// replaces that row instead of adding a new one.
						if ((strEditId != null) && !(strEditId.equals(""))) {
							bolIsUpdate = true;
						}
						
						// Rows added from the form are marked editable, while setSectionEntries
						// adds rows through the table's addEntry without this flag.
						addEntry(objDiagnosis, bolIsUpdate, true);
						
						// Clearing resets strEditId, so the next add creates a new row.
						clearComponents();
					}
					else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);						
					}					
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		// Add components to section part.
		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblDiagnosis, cbxDiagnosis);
		pnlSection.addRight(lblDescription, txtDescription, 2);
		pnlSection.addLeft(lblObservation, cbxObservation);
		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addRight(lblDateTo, datDateTo);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);

		// Set default values.
		setDefaultValues();
	}

	/**
	 * The value set loads asynchronously, so the default diagnosis is chosen in the callback and
	 * not when this method is called.
	 */
	private void setDefaultValues() throws Exception {
		// Setting default value for DiagnosisCode once the value set is loaded.
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProblemCode, new VSAccessAsynch<SchemeSet>(){				
			@Override
			public void loaded(SchemeSet schemeSet){
				try {
					ValueSetDataProvider dataProvider=(ValueSetDataProvider)cbxDiagnosis.getDataProvider();
					// strEditId is read when the value set arrives, not when it was requested; if
					// editEntry has loaded a row by then, that row's code is kept and the fixed
					// default code is not applied.
					if (strEditId == null || strEditId.equals(""))
						dataProvider.setSelected("282291009"); // Default diagnosis code
				} catch (Throwable t){
					// Errors here are only logged, so a failed default selection leaves the combo
					// unselected without stopping the form.
					t.printStackTrace();
					MainForm.getInstance().logger.severe("DiagnosisSection: setDefaultValues: Setting diagnosis value from valueSet '"+
							SchemeSetDefinition.ProblemCode+"' failed." + t.getMessage());
				}					
			}
			public void failed(Throwable t) {}
		});	
	}
	
	/**
	 * Method for generating table-header.
	 * 
	 * @return Return table-header.
	 * @throws Exception
	 */
	private List<String> getTableHeader() throws Exception {
		// The column order must match the value order built by getTableEntry: observation,
		// diagnosis, description, date from, date to.
		List<String> objHeaderList = new ArrayList<String>();
		objHeaderList.add(strLabelPrefix + "observation");
		objHeaderList.add(strLabelPrefix + "diagnosis");
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");
		return objHeaderList;
	}
	
	/**
	 * Method for generating table-entry values.
	 * 
	 * @param objDiagnosis Diagnosis-object.
	 * 
	 * @return Return table-entry values.
	 * 
	 * @throws Exception
	 */
	private List<String> getTableEntry(Diagnosis objDiagnosis) throws Exception {
		List<String> objValueList = new ArrayList<String>();
		// A null Diagnosis yields an empty list; null observation or diagnosis parts give empty
		// cells instead of exceptions.
		if (objDiagnosis != null) {			
			objValueList.add((objDiagnosis.getObservation() != null && objDiagnosis.getObservation().getValue() != null) ? objDiagnosis.getObservation().getValue().getDisplay() : "");
			objValueList.add((objDiagnosis.getDiagnosis() != null) ? objDiagnosis.getDiagnosis().getDisplay() : "");
			objValueList.add(objDiagnosis.getDescription());
			objValueList.add(getDateTimeMapper().formatDate(objDiagnosis.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objDiagnosis.getEndTime()));
		}
		return objValueList;
	}

	/**
	 * Method for setting existing section-objects for this section.
	 *  
	 * @throws Exception
	 */
	public void setSectionEntries(List<Diagnosis> objDiagnosisList) throws Exception {
		// A null or empty list changes nothing, not even the section status.
		if (objDiagnosisList != null && !objDiagnosisList.isEmpty()) {
			for (Diagnosis objDiagnosis : objDiagnosisList) {
				// The id assigned by the table becomes the map key, tying the row to its entry
				// object.
				String strId = tblOverview.addEntry(getTableEntry(objDiagnosis));
				objDiagnosisMap.put(strId, objDiagnosis);
			}
			changeSectionStatus();
		}
	}
	
	@Override
	protected Diagnosis getEntry() throws Exception {
		// A fresh Diagnosis is built on each call from the current widget values; no id is set
		// here, addEntry assigns it.
		Diagnosis objDiagnosis = new Diagnosis();
		
		ConceptDescriptor objDiagnosisCode = (ConceptDescriptor)cbxDiagnosis.selectedCustom();
		Value objObservation = (Value)cbxObservation.selectedCustom();
		String           strDescription = txtDescription.getText();
		Date                 objDateTo = datDateTo.getValue();
		Date               objDateFrom = datDateFrom.getValue();
		
		objDiagnosis.setDiagnosis(objDiagnosisCode);
		objDiagnosis.setObservation(objObservation);
		objDiagnosis.setDescription(strDescription);
		objDiagnosis.setEffectiveTime(objDateFrom);
		objDiagnosis.setEndTime(objDateTo);
		
		return objDiagnosis;
	}

	@Override
	public boolean validateEntry(Diagnosis objDiagnosis) throws Exception {
		// Every check runs even after an earlier one fails, so all invalid labels are marked and
		// all messages collected in one pass.
		boolean bolIsValid = true;
		String  strValidationResult = "";
		
		// Check mandatory observation value.
		if (objDiagnosis.getObservation() == null || !objDiagnosis.getObservation().hasValue()) {
			lblObservation.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblObservation.removeStyleName("header6_invalid");			
		}
				
		// Check 'Valid from'-entry.
		boolean bolIsValidDateFrom = true;
		// The date checks read the box's typed text rather than its Date value, so text that does
		// not match the format is caught here. If both boxes hold bad text, the message gets two
		// invalid-date lines.
		if (!getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false)) {
			lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		} else {
			lblDateFrom.removeStyleName("header6_invalid");
		}

		// Check 'Valid to'-entry.
		boolean bolIsValidtDateTo = true;
		if (!getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(), false)) {
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		} else {
			lblDateTo.removeStyleName("header6_invalid");
		}
		
		// Check 'Date Range'-entry.
		if (!getDateTimeMapper().validateDateRange(objDiagnosis.getEffectiveTime(), objDiagnosis.getEndTime())) {
			lblDateFrom.addStyleName("header6_invalid");
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		} else {
			// A valid range removes a label's mark only if that date's own format check passed, so
			// a format error marked above stays marked.
			if (bolIsValidDateFrom) {
				lblDateFrom.removeStyleName("header6_invalid");
			}
			if (bolIsValidtDateTo) {
				lblDateTo.removeStyleName("header6_invalid");
			}
		}		
		// Setting the result even when empty clears messages left from the previous attempt.
		htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}
	
	/**
	 * Removes every mark that validateEntry can set.
	 */
	private void clearStyles() throws Exception {
		lblObservation.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
	}
	
	@Override
	protected void addEntry(Diagnosis objDiagnosis, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		if (bolIsUpdate) {
			Diagnosis objOldDiagnosis = objDiagnosisMap.get(strEditId);
			if (objOldDiagnosis != null) {
				// Keeps the stored entry's identifier so the update does not change its identity;
				// if nothing is stored under strEditId, the new object keeps whatever id it has.
				objDiagnosis.setId(objOldDiagnosis.getId());
			}
			// Row and map entry are both replaced under the same key, so they stay in step.
			tblOverview.updateEntry(strEditId, getTableEntry(objDiagnosis));
			objDiagnosisMap.put(strEditId, objDiagnosis);
		}
		else {
			// Only new entries get a random identifier here; the updated path keeps the identifier
			// of the entry being edited.
			objDiagnosis.setId(new Identifier(randomUUID()));
			String strId = tblOverview.addEntry(getTableEntry(objDiagnosis), bolIsEditable);
			objDiagnosisMap.put(strId, objDiagnosis);
		}
	}

	@Override
	protected boolean editEntry(String strId) throws Exception {
		// An unknown id returns false and leaves the form and strEditId unchanged.
		Diagnosis objDiagnosis = objDiagnosisMap.get(strId);
		if (objDiagnosis != null) {
			cbxDiagnosis.setSelectedCustom(objDiagnosis.getDiagnosis());
			cbxObservation.setSelectedCustom(objDiagnosis.getObservation());
			txtDescription.setText(objDiagnosis.getDescription());
			datDateFrom.setValue(objDiagnosis.getEffectiveTime());
			datDateTo.setValue(objDiagnosis.getEndTime());
			// Set only after the widgets are filled, which switches the add button into update
			// mode.
			strEditId = strId;
			return true;
		}
		return false;
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		// The map entry is dropped only when the table actually removed the row; otherwise an
		// exception reports the id.
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objDiagnosisMap.remove(strId);
			// Removing the row under edit ends edit mode, so the next add creates a new entry
			// instead of updating a row that no longer exists.
			if (strId.equals(strEditId)) {
				strEditId = "";
			}
			changeSectionStatus();
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
		return bolRemoved;
	}
	
	@Override
	protected List<Entry> getEntryList() throws Exception {
		// Returns a new list, so callers changing it do not touch the map.
		return new ArrayList<Entry>(objDiagnosisMap.values());
	}
	
	@Override
	public void clearComponents() throws Exception {
		((ValueSetDataProvider)cbxObservation.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxDiagnosis.getDataProvider()).clearSelection();
		// Besides emptying the widgets, the method leaves edit mode, re-enables both buttons,
		// refreshes the status, clears validation marks and restarts the default diagnosis
		// selection.
		txtDescription.setText("");
		datDateTo.setValue(null);
		datDateFrom.setValue(null);
		htmlValidation.setHTML("");
		
		strEditId = "";
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		
		changeSectionStatus();
		
		clearStyles();
		
		// Set default values.
		setDefaultValues();
	}
	
	@Override
	public void reset() throws Exception {
		// Clearing required objects.
		if (objSection.getEntryList() != null) {
			// The section's own entry list, the table and the map are all emptied, so no stale row
			// or entry survives; clearComponents then refreshes the status.
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objDiagnosisMap.clear();
		// Clearing input components.
		clearComponents();
	}

	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// Called by the table's row buttons; the button id is the table row id used as the map
		// key.
		String strButtonAction = objPushButton.getAction();		
		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		}
		else if (strButtonAction.equals("edit")) {
			// Clearing first removes marks and any earlier edit state before the row is loaded;
			// the default lookup it starts skips the default once editEntry has set strEditId.
			clearComponents();
			editEntry(objPushButton.getId());
		}		
		else {
			// Only the actions remove and edit are handled; any other action raises an exception.
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}
	
	@Override
	public void onStatusContextSelect(String strItemValue) {
	}
	
	@Override
	public boolean hasContent() {
		// True as soon as the map holds at least one entry, whether loaded or added.
		if (objDiagnosisMap.isEmpty()) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * The initial language updates only the table and the labels, while onLanguageChange also
	 * passes the new texts to both combos.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);		
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);		
		changeLanguage(objLanguageProperties);
		// changeLanguage has already run, so the combos receive the translated label text, and the
		// observation text includes the required flag.
		cbxDiagnosis.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblDiagnosis.getText());
		cbxObservation.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblObservation.getText());
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
		lblDiagnosis.setText(objLanguageProperties.getString(strLabelPrefix + "diagnosis"));
		lblObservation.setText(objLanguageProperties.getString(strLabelPrefix + "observation") + strRequiredFlag);
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}

}
