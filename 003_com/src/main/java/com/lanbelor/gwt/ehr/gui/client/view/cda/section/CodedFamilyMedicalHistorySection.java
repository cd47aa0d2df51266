/*
 * Provides an editable form section for coded family medical history, where each entry is an
 * ObservationOrganizer whose human subject carries a role, gender and name plus a list of
 * observations. Entries live in objOrganizerMap, keyed by the row ID that the overview table
 * returns, so the table and the map are updated together on add, update and remove. The Add button
 * builds an organizer from the form through getEntry and checks it with validateEntry. addEntry
 * then either replaces the row named by strEditId or appends a new row. The table's edit and
 * remove buttons call back through onClick, and edit loads the chosen entry into the form and
 * records its ID in strEditId.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.HumanSubject;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub.ObservationSection;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CodedFamilyMedicalHistorySection extends EntrySection<ObservationOrganizer> implements SpiritPushListener {
	
	/**
	 * Prefix for the language keys used by labels and table headers; the raw key also serves as
	 * the initial label text until changeLanguage supplies translations.
	 */
	private static String strLabelPrefix = "section.coded.family.medical.history.";
	private static String strRequiredFlag = " *";
	/**
	 * Row ID of the entry loaded into the form for editing; empty means the next Add appends a new
	 * row instead of updating one.
	 */
	private String strEditId = "";
	
	/**
	 * Maps each row ID returned by tblOverview to the organizer shown in that row; getEntryList
	 * and hasContent read from it.
	 */
	private HashMap<String,ObservationOrganizer> objOrganizerMap = new HashMap<String,ObservationOrganizer>();
	private SpiritEntryTable tblOverview;
	private Label lblRole;
	private SValueSetComboConceptDescriptor cbxRole;
	private Label lblGender;
	private SValueSetComboConceptDescriptor cbxGender;
	private Label lblName;
	private TextBox txtName;
	private ObservationSection secObservation;
	private HTML htmlValidation;
	private Button btnAdd;	
	private Button btnClear;
	
	
	public CodedFamilyMedicalHistorySection(boolean bolRequiredSection) throws Exception {
		super("section.coded.family.medical.history",bolRequiredSection,new com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection());
		init();
		initSectionStatus();
	}
	
	/**
	 * Fills the table from the existing entries before the section status is set up, so the status
	 * reflects the loaded entries.
	 */
	public CodedFamilyMedicalHistorySection(boolean bolRequiredSection,com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection objFamHistorySection) throws Exception {
		super("section.coded.family.medical.history",bolRequiredSection,objFamHistorySection);		
		init();
		setSectionEntries(objFamHistorySection.getEntryList());
		
		initSectionStatus();
	}

	
	
	private void init() throws Exception {
		// The table gets this section as its push listener, so its edit and remove buttons reach
		// onClick.
		tblOverview = new SpiritEntryTable(this,getTableHeader());
		
		lblRole = new Label(strLabelPrefix + "role.code" + strRequiredFlag);
		cbxRole = FormsComboBoxUtilities.createRoleCodeCombobox(true);
		lblGender = new Label(strLabelPrefix + "gender" + strRequiredFlag);
		cbxGender = FormsComboBoxUtilities.createGenderCombobox(true);
		
		lblName = new Label(strLabelPrefix + "name" + strRequiredFlag);
		txtName = ComponentUtilities.createTextBox(strLabelPrefix + "name");
		secObservation =  new ObservationSection();
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons stay disabled while the entry is processed; on success
					// clearComponents enables them again, and the other branches re-enable them
					// directly.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					ObservationOrganizer objObservOrg = getEntry();
					if (validateEntry(objObservOrg)) {
						boolean bolIsUpdate = false;
						// A non-empty strEditId means the form holds an entry opened through edit,
						// so its row is replaced rather than a new one appended.
						if (strEditId != null && !strEditId.equals("")) {
							bolIsUpdate = true;
						}
						addEntry(objObservOrg,bolIsUpdate,true);
						clearComponents();
					}
					else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + CodedFamilyMedicalHistorySection.this.getClass().toString() + "'!",SpiritMessagePopup.convertStackTraceToString(e));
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
				} 
				catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + CodedFamilyMedicalHistorySection.this.getClass().toString() + "'!",SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblRole,cbxRole);
		pnlSection.addRight(lblGender,cbxGender);
		pnlSection.addLeft(lblName,txtName);
		pnlSection.addCenter(secObservation);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}
	
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList<String>();
		objHeaderList.add(strLabelPrefix + "role.code");
		objHeaderList.add(strLabelPrefix + "gender");
		objHeaderList.add(strLabelPrefix + "name");	
		return objHeaderList;
	}
	
	/**
	 * Builds the three cells in header order (role, gender, name), using empty strings for a
	 * missing subject or value; a null organizer yields an empty list.
	 */
	private List<String> getTableEntry(ObservationOrganizer objObservOrg) throws Exception {
		List<String> objValueList = new ArrayList<String>();
		if (objObservOrg!=null) {
			objValueList.add(objObservOrg.getSubject()!=null && objObservOrg.getSubject().getSubjectType()!=null ? objObservOrg.getSubject().getSubjectType().getDisplay() : "");
			objValueList.add(objObservOrg.getSubject()!=null && objObservOrg.getSubject().getGenderCode()!=null ? objObservOrg.getSubject().getGenderCode().getDisplay() : "");
			objValueList.add(objObservOrg.getSubject()!=null && objObservOrg.getSubject().getName()!=null ? objObservOrg.getSubject().getName() : "");
		}
		return objValueList;
	}

	/**
	 * Loaded entries keep their own order IDs; only entries added through the form get a fresh
	 * identifier. A null or empty list leaves the table and status untouched.
	 */
	public void setSectionEntries(List<ObservationOrganizer> objObservOrgList) throws Exception {
		if (objObservOrgList!=null && !objObservOrgList.isEmpty()) {
			for (ObservationOrganizer objObservOrg : objObservOrgList) {
				boolean bolIsEditable = isEditableEntry(objObservOrg);
				String strId = tblOverview.addEntry(getTableEntry(objObservOrg),bolIsEditable);
				objOrganizerMap.put(strId,objObservOrg);
			}
			changeSectionStatus();
		}
	}
	
	/**
	 * Entries without a subject are shown read-only, because editEntry cannot fill the form from
	 * them; a null organizer counts as editable.
	 */
	private boolean isEditableEntry(ObservationOrganizer objObservOrg) throws Exception {
		if (objObservOrg!=null && objObservOrg.getSubject()==null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Always creates a subject, even when nothing is selected, so validation has to check the
	 * subject's fields rather than the subject itself.
	 */
	protected ObservationOrganizer getEntry() throws Exception {
		ObservationOrganizer objObservOrg = new ObservationOrganizer();
		ConceptDescriptor objRole = (ConceptDescriptor)cbxRole.selectedCustom();
		ConceptDescriptor objGender = (ConceptDescriptor)cbxGender.selectedCustom();
		String strName = txtName.getText();
		List<Observation> objObservationList = secObservation.getObservationList();
		HumanSubject objSubject = new HumanSubject();		
		objSubject.setGenderCode(objGender);
		objSubject.setName(strName);
		objSubject.setSubjectType(objRole);
		objObservOrg.setSubject(objSubject);		
		if (objObservationList != null) {
			objObservOrg.getObservationList().addAll(objObservationList);
		}
		return objObservOrg;
	}
	
	/**
	 * Marks each required label with header6_invalid when its value is missing and clears the mark
	 * when the value is present, so repeated checks reflect the current form. For example, with a
	 * role and name set but no gender, the method returns false and only the gender label is
	 * marked.
	 */
	public boolean validateEntry(ObservationOrganizer objObservOrg) throws Exception {
		boolean bolIsValid = true;
		String strValidationResult = "";		
		if (objObservOrg.getSubject()==null || objObservOrg.getSubject().getSubjectType()==null) {
			lblRole.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else {
			lblRole.removeStyleName("header6_invalid");
		}
		if (objObservOrg.getSubject()==null || objObservOrg.getSubject().getGenderCode()==null) {
			lblGender.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else {
			lblGender.removeStyleName("header6_invalid");
		}
		if (objObservOrg.getSubject() == null || objObservOrg.getSubject().getName().equals("")) {
			lblName.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else {
			lblName.removeStyleName("header6_invalid");
		}
		htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}
	
	private void clearStyles() throws Exception {
		lblRole.removeStyleName("header6_invalid");
		lblGender.removeStyleName("header6_invalid");
		lblName.removeStyleName("header6_invalid");
	}
	
	/**
	 * On update, the order IDs of the replaced organizer are carried over so the row keeps its
	 * identifier; if strEditId has no map entry, the new organizer gets none. On insert, a new
	 * identifier from randomUUID is added, and the table's returned ID becomes the map key.
	 * bolIsEditable applies only to new rows.
	 */
	protected void addEntry(ObservationOrganizer objObservOrg,boolean bolIsUpdate,boolean bolIsEditable) throws Exception {
		if (bolIsUpdate) {
			ObservationOrganizer objOldObservOrg = objOrganizerMap.get(strEditId);
			if (objOldObservOrg != null) {
				objObservOrg.getOrderIdList().addAll(objOldObservOrg.getOrderIdList());
			}
			tblOverview.updateEntry(strEditId,getTableEntry(objObservOrg));
			objOrganizerMap.put(strEditId,objObservOrg);
		}
		else {
			objObservOrg.getOrderIdList().add(new Identifier(randomUUID()));
			String strId = tblOverview.addEntry(getTableEntry(objObservOrg),bolIsEditable);
			objOrganizerMap.put(strId,objObservOrg);
		}
	}
	
	/**
	 * Fills the form from the stored organizer and sets strEditId; returns false without changes
	 * when the ID is unknown or the entry has no subject.
	 */
	protected boolean editEntry(String strId) throws Exception {
		ObservationOrganizer objObservOrg = objOrganizerMap.get(strId);
		if (objObservOrg!= null && objObservOrg.getSubject() != null) {			
			cbxGender.setSelectedCustom(objObservOrg.getSubject().getGenderCode());
			cbxRole.setSelectedCustom(objObservOrg.getSubject().getSubjectType());
			txtName.setText(objObservOrg.getSubject().getName()!=null ? objObservOrg.getSubject().getName() : "");
			secObservation.setData(objObservOrg.getObservationList());
			strEditId = strId;
			return true;
		}
		return false;
	}
	
	/**
	 * The map entry is removed only after the table confirms the removal, and a failed removal
	 * throws. Clearing strEditId when the edited row is deleted stops a later Add from updating a
	 * row that no longer exists.
	 */
	protected boolean removeEntry(String strId) throws Exception {
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objOrganizerMap.remove(strId);
			if (strId.equals(strEditId)) {
				strEditId = "";
			}
			changeSectionStatus();
		}
		else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}		
		return bolRemoved;
	}
	
	/**
	 * Returns a new list of the map's organizers, so changing that list leaves the map alone; the
	 * order follows the HashMap, not the table.
	 */
	protected List<Entry> getEntryList() throws Exception {
		return new ArrayList<Entry>(objOrganizerMap.values());
	}
	
	/**
	 * Resets the inputs, leaves edit mode and re-enables the buttons; entries already in the table
	 * and map are kept.
	 */
	public void clearComponents() throws Exception {
		((ValueSetDataProvider) cbxRole.getDataProvider()).clearSelection();
		txtName.setText("");
		((ValueSetDataProvider) cbxGender.getDataProvider()).clearSelection();
		htmlValidation.setHTML("");
		secObservation.reset();
		strEditId = "";
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		changeSectionStatus();
		clearStyles();
	}
	
	/**
	 * Empties the data section's entry list, the table and the map before clearing the form, so
	 * all entries are discarded.
	 */
	public void reset() throws Exception {
		if (objSection.getEntryList() != null) {
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objOrganizerMap.clear();
		clearComponents();
	}
	
	/**
	 * The order of calls matters: clearComponents sets strEditId to empty, so editEntry must run
	 * after it for the new edit ID to remain. Any action other than remove or edit throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();
		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		}
		else if (strButtonAction.equals("edit")) {
			clearComponents();
			editEntry(objPushButton.getId());
		}
		else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}
	
	public void onStatusContextSelect(String strItemValue) {
	}
	
	public boolean hasContent() {
		if (!objOrganizerMap.isEmpty()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection,LanguageProperties objLanguageProperties) {		
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage,objDirection,objLanguageProperties);
		secObservation.onLanguageInitialRecieve(strSelectedLanguage,objDirection,objLanguageProperties);

		changeLanguage(objLanguageProperties);
	}
	
	/**
	 * The combo boxes are updated after changeLanguage so they receive the already translated
	 * label text.
	 */
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection,LanguageProperties objLanguageProperties) {
		tblOverview.onLanguageChange(strSelectedLanguage,objDirection,objLanguageProperties);
		secObservation.onLanguageChange(strSelectedLanguage,objDirection,objLanguageProperties);
		changeLanguage(objLanguageProperties);
		cbxRole.changeLanguage(strSelectedLanguage,objLanguageProperties.getInternalMap(),lblRole.getText());
		cbxGender.changeLanguage(strSelectedLanguage,objLanguageProperties.getInternalMap(),lblGender.getText());
	}
	
	/**
	 * Rebuilds each label from its translated key plus the required marker, replacing the
	 * key-based text set in init.
	 */
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
		
		lblRole.setText(objLanguageProperties.getString(strLabelPrefix + "role.code") + strRequiredFlag);
		lblGender.setText(objLanguageProperties.getString(strLabelPrefix + "gender") + strRequiredFlag);
		lblName.setText(objLanguageProperties.getString(strLabelPrefix + "name") + strRequiredFlag);
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}

}
