/*
 * Provides a form section for recording the participants of a document header as MedicalPerson
 * entries. The user picks an organization and a user from linked combo boxes, plus an optional
 * clinical speciality and function code. The add button turns these picks into a MedicalPerson
 * with getEntry, checks it with validateEntry and stores it with addEntry. Each entry becomes a
 * row in tblOverview and is kept in objMedicalPersonMap under the id the table returns for that
 * row. The table's edit and remove buttons call back into onClick through SpiritPushListener. The
 * shared field strEditId decides whether the next add replaces an existing row or creates a new
 * one.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.cda.base.data.AsOrganizationPartOf;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.SComboMultiSelector;
import com.lanbelor.gwt.valueset.client.SComboSelectorItem;
import com.lanbelor.gwt.valueset.client.SValueSetCombo;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticipantSection extends HeaderBase implements SpiritPushListener {
	/**
	 * The prefix builds both the initial label texts and the keys looked up in changeLanguage, so
	 * labels show the raw keys until a language is applied.
	 */
	private static String strLabelPrefix= "section.participant.";
	/**
	 * Appended only to the organization and user labels, the two fields validateEntry requires.
	 */
	private static String strRequiredFlag= " *";
	
	/**
	 * An empty string means the form holds a new entry; editEntry sets it to a row id, and
	 * clearComponents resets it.
	 */
	private String strEditId; //must be filled if an entry is edited
	
	/**
	 * Keys are the row ids handed out by tblOverview, so every table add, update or remove must be
	 * mirrored here; getEntryList and hasContent read only this map.
	 */
	private HashMap<String, MedicalPerson> objMedicalPersonMap= new HashMap<String, MedicalPerson>();
	
	private SpiritEntryTable tblOverview;
	private Label lblOrganization;
	private SValueSetCombo cbxOrganization;
	private Label lblUser;
	private SValueSetCombo cbxUser;
	private Label lblFunctionCode;
	private SValueSetComboConceptDescriptor cbxFunctionCode;
	private Label lblClinicalSpeciality;
	private SValueSetComboConceptDescriptor cbxClinicalSpeciality;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;
	
	/**
	 * init must build every widget before initSectionStatus runs, and init ends by preselecting
	 * the login organization.
	 */
	public ParticipantSection(boolean bolRequiredSection) throws Exception {
		super("section.participant", bolRequiredSection);
		
		strEditId= "";
		
		init();
		
		initSectionStatus();
	}
	
	private void init() throws Exception {
		// Passing this makes the table report its row edit and remove buttons to onClick below.
		tblOverview= new SpiritEntryTable(this, getTableHeader());
		
		//create and save components
		boolean bolShowCodeAndText= ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.BOL_ParticipantSection_Organization_ShowCode);
		lblOrganization= new Label(strLabelPrefix+"organization"+strRequiredFlag);
		cbxOrganization= FormsComboBoxUtilities.getInstance().createOrganizationCombobox(bolShowCodeAndText, true);
		lblUser= new Label(strLabelPrefix+"user"+strRequiredFlag);
		cbxUser= FormsComboBoxUtilities.getInstance().createUserCombobox(true);
		//add a DataProvider listener that updates the ClinicalSpeciality combobox in case the User DataProvider has changed
		((ValueSetDataProvider) cbxUser.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
				try {
					if (newSelected != null) {
						//get the user object from the UserCodeItem
						UserCodeItem objUserCodeItem= (UserCodeItem) newSelected;
						SpiritUserClientDto objUser= objUserCodeItem.getDto();
						
						//get the BusinessCategories from the user object and set the first value in the ClinicalSpeciality combobox
						@SuppressWarnings("deprecation")
						String[] objBusinessCateogoryArray= objUser.getBusinessCategory();
						// For example, categories {"A", "B"} select "A". A null or empty array
						// leaves the speciality combo as it was.
						if (objBusinessCateogoryArray != null && objBusinessCateogoryArray.length > 0) {
							cbxClinicalSpeciality.setSelected(objBusinessCateogoryArray[0]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '"+ParticipantSection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		lblClinicalSpeciality= new Label(strLabelPrefix+"clinicalSpeciality");
		cbxClinicalSpeciality= FormsComboBoxUtilities.getInstance().createClinicalSpecialityCombobox(false);
		
		lblFunctionCode= new Label(strLabelPrefix+"participantFunction");
		cbxFunctionCode= FormsComboBoxUtilities.getInstance().createParticipationFunctionCombobox(false);

		//show only displayable organizations
		Map<String,String> objAttrFilter= new HashMap<String, String>();
		// Only codes whose "displayable" attribute is "true" are offered in the organization
		// combo.
		objAttrFilter.put("displayable", "true");
		((ValueSetDataProvider<?>) cbxOrganization.getDataProvider()).setAttributeFilter(objAttrFilter);
		//add dependencies
		SComboMultiSelector objMultiComboSelector= new SComboMultiSelector(true);
		SComboSelectorItem orgSelector = new SComboSelectorItem(cbxOrganization, new ArrayList<SValueSetCombo>(), null, false);
		orgSelector.childs().add(cbxUser);
		objMultiComboSelector.add(orgSelector);
		SComboSelectorItem userSelector=new SComboSelectorItem(cbxUser, null, new ArrayList<SComboSelectorItem>(), false); 
		userSelector.addFilter(cbxOrganization, "key", "organizations");
		userSelector.dependsOn().add(cbxOrganization);
		objMultiComboSelector.add(userSelector);
		objMultiComboSelector.toggleState(null);
		
		htmlValidation= new HTML();
		htmlValidation.setStyleName("section-Validation");
		btnAdd= ComponentUtilities.createButton("button.add");		
		// Both buttons are disabled while an entry is processed. On success clearComponents
		// enables them again; on failed validation or an exception they are enabled directly. A
		// non-empty strEditId turns the add into an update of that row.
		btnAdd.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					//collect data from layout
					MedicalPerson objMedicalPerson= getEntry();
					//validate data and add the entry
					if (validateEntry(objMedicalPerson)) {
						boolean bolIsUpdate= false;
						if (strEditId != null && !strEditId.equals("")) bolIsUpdate= true;
						addEntry(objMedicalPerson, bolIsUpdate);
						
						clearComponents();
					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}					
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '"+ParticipantSection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
        });
		btnClear= ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '"+ParticipantSection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
        });
		//put clear- and add-button to a FlowPanel in order be able to set it floating to the right
		FlowPanel pnlButtonPanel= new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		//set components to sectionPanel
		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblOrganization, cbxOrganization);
		pnlSection.addRight(lblUser, cbxUser);
		pnlSection.addLeft(lblClinicalSpeciality, cbxClinicalSpeciality);
		pnlSection.addRight(lblFunctionCode, cbxFunctionCode);
		
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
		
		// Runs last because it needs the organization provider and the combo dependencies already
		// in place.
		setDefaultValues();
	}
	
	/**
	 * Preselects the organization the current user logged in with. Nothing is selected if there is
	 * no user, no login organisation, or its OID is null or empty. clearComponents calls this
	 * again, so clearing returns the form to the login organization rather than to an empty
	 * organization field.
	 */
	private void setDefaultValues() throws Exception {
		SpiritUserClientDto objUser= MainForm.getInstance().getUser();
		SpiritOrganisationClientDto objOrganization= objUser != null ? objUser.getLoginOrganisation() : null;
		if (objOrganization != null) {
			String strOID= objOrganization.getOid();
			if (strOID != null && !strOID.equals("")) {
				((ValueSetDataProvider<?>) cbxOrganization.getDataProvider()).setSelected(strOID);
			}
		}
	}
	
	/**
	 * Appends rows and does not remove existing ones. A null or empty list changes nothing and
	 * skips changeSectionStatus.
	 */
	public void setSectionEntries(List<MedicalPerson> objMedicalPersonList) throws Exception {
		if (objMedicalPersonList != null && !objMedicalPersonList.isEmpty()) {
			for (MedicalPerson objPerson : objMedicalPersonList) {
				String strId= tblOverview.addEntry(getTableEntry(objPerson));
				objMedicalPersonMap.put(strId, objPerson);
			}
			changeSectionStatus();
		}
	}
	
	/**
	 * The four column keys must stay in the same order as the values built in getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList= new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix+"organization");
		objHeaderList.add(strLabelPrefix+"user");
		objHeaderList.add(strLabelPrefix+"clinicalSpeciality");
		objHeaderList.add(strLabelPrefix+"participantFunction");
		
		return objHeaderList;
	}

	/**
	 * A null person gives an empty row list, and each missing part gives an empty cell. The
	 * organization column comes from the person's login organisation.
	 */
	private List<String> getTableEntry(MedicalPerson objMedicalPerson) throws Exception {
		List<String> objValueList= new ArrayList<String>();
		
		if (objMedicalPerson != null) {
			//organization
			IPerson objPerson= objMedicalPerson.getPerson();
			IOrganization objOrganization= objPerson != null ? objPerson.getLoginOrganisation() : null;
			objValueList.add(objOrganization != null ? objOrganization.getOrganisationName() : "");
			//person
			objValueList.add(objPerson != null ? objMedicalPerson.getPersonName() : "");
			//set ClinicalSpeciality
			objValueList.add(objMedicalPerson.getOrganizationPart() != null && objMedicalPerson.getOrganizationPart().getCode() != null ? objMedicalPerson.getOrganizationPart().getCode().getDisplay() : "");
			//function code
			objValueList.add(objMedicalPerson.getFunctionCode() != null ? objMedicalPerson.getFunctionCode().getDisplay() : "");
		}
		
		return objValueList;
	}

	@Override
	protected MedicalPerson getEntry() throws Exception {
		MedicalPerson objMedicalPerson= new MedicalPerson();

		//get organisation
		Code objOrganizationCode= (Code) ((ValueSetDataProvider<?>) cbxOrganization.getDataProvider()).selected();
		if (objOrganizationCode != null) {
			//convert the code to an organization object
			OrgCodeItem objOrgCodeItem= (OrgCodeItem) objOrganizationCode;
			SpiritOrganisationClientDto objOrganization= (SpiritOrganisationClientDto) objOrgCodeItem.getDto();

			//get the user
			Code objUserCode= (Code) ((ValueSetDataProvider<?>) cbxUser.getDataProvider()).selected();
			if (objUserCode != null) {
				//convert to SpiritUserClientDto
				UserCodeItem objUserCodeItem= (UserCodeItem) objUserCode;
				SpiritUserClientDto objUser= new SpiritUserClientDto(objUserCodeItem.getDto());

				//set the organization object to the user object
				objUser.setLoginOrganisation(objOrganization);
				
				//set user in MedicalPerson
				objMedicalPerson.setPerson(objUser);
			}
		}
		
		//Get the selected ClinicalSpeciality
		ConceptDescriptor objClinicalSpeciality= (ConceptDescriptor) cbxClinicalSpeciality.selectedCustom(); 
		// The speciality is always wrapped, even when nothing is selected, so the organization
		// part itself is never null here.
		objMedicalPerson.setOrganizationPart(new AsOrganizationPartOf(objClinicalSpeciality));
	
		//Get function code, which is also used to determine the type code and the class code
		ConceptDescriptor objFunctionCode= (ConceptDescriptor) cbxFunctionCode.selectedCustom(); 
		objMedicalPerson.setFunctionCode(objFunctionCode);
		
		//extract typeCode, classCode and templateId information from the FunctionCode code
		Code objCode= (Code) ((ValueSetDataProvider<?>) cbxFunctionCode.getDataProvider()).selected();
		if (objCode != null) {
			String strTypeCode= objCode.getAttrVal("typeCode");
			if (strTypeCode != null && !strTypeCode.equals("")) {
				objMedicalPerson.setTypeCode(strTypeCode);
			} else {
				objMedicalPerson.setTypeCode("IND");
			}
			String strClassCode= objCode.getAttrVal("classCode");
			if (strClassCode != null && !strClassCode.equals("")) {
				objMedicalPerson.setClassCode(strClassCode);
			} else {
				objMedicalPerson.setClassCode("PRS");
			}
			String strTemplateId= objCode.getAttrVal("templateId");
			// The template id list is set only when the attribute is non-empty; otherwise it is
			// left as the new MedicalPerson has it.
			if (strTemplateId != null && !strTemplateId.equals("")) {
				Identifier objTemplateId= new Identifier(strTemplateId);
				ArrayList<Identifier> objTemplateIdList= new ArrayList<Identifier>();
				objTemplateIdList.add(objTemplateId);
				objMedicalPerson.setTemplateIdList(objTemplateIdList);
			}
		} else { //no function code selected - use default type code and class code
			objMedicalPerson.setTypeCode("IND");
			objMedicalPerson.setClassCode("PRS");
		}
		
		return objMedicalPerson;
	}

	@Override
	protected boolean validateEntry(Object object) throws Exception {
		MedicalPerson objMedicalPerson= (MedicalPerson) object;
		
		boolean bolIsValid= true;
		String strValidationResult= "";
		
		//check user
		if (objMedicalPerson.getPerson() != null && objMedicalPerson.getPerson().getUid() != null && objMedicalPerson.getPerson().getUid().length > 0) {
			lblUser.removeStyleName("header6_invalid");
		} else {
			lblUser.addStyleName("header6_invalid");
			bolIsValid= false;
		}
		
		//check organization
		if (objMedicalPerson.getPerson() != null && objMedicalPerson.getPerson().getLoginOrganisation() != null && objMedicalPerson.getPerson().getLoginOrganisation().getOid() != null) {
			lblOrganization.removeStyleName("header6_invalid");
		} else {
			lblOrganization.addStyleName("header6_invalid");
			bolIsValid= false;
		}
		
		//set status to label & return validation result
		htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}
	
	/**
	 * Removes the invalid marks set by validateEntry.
	 */
	private void clearStyles() throws Exception {
		lblUser.removeStyleName("header6_invalid");
		lblOrganization.removeStyleName("header6_invalid");
	}

	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception {
		MedicalPerson objMedicalPerson= (MedicalPerson) object;
		
		if (bolIsUpdate) {
			tblOverview.updateEntry(strEditId, getTableEntry(objMedicalPerson));
			objMedicalPersonMap.put(strEditId, objMedicalPerson);
		} else {
			String strId= tblOverview.addEntry(getTableEntry(objMedicalPerson));
			objMedicalPersonMap.put(strId, objMedicalPerson);
		}
	}
	
	@Override
	protected boolean editEntry(String strId) throws Exception {
		MedicalPerson objMedicalPerson= objMedicalPersonMap.get(strId);
	
		if (objMedicalPerson != null) { //in case there is no match
			IPerson objPerson= objMedicalPerson.getPerson();
			if (objPerson != null) {
				//set organization
				IOrganization objOrganization= objPerson.getLoginOrganisation();
				// The organization is selected before the user because the user combo depends on
				// the organization combo.
				if (objOrganization != null) {
					((ValueSetDataProvider<?>) cbxOrganization.getDataProvider()).setSelected(objOrganization.getOid());
				}
				//set user
				String strUid= objPerson.getUid() != null && objPerson.getUid().length > 0 ? objPerson.getUid()[0] : null;
				if (strUid != null) {
					((ValueSetDataProvider<?>) cbxUser.getDataProvider()).setSelected(strUid);
				}
				//set ClinicalSpeciality
				if (objMedicalPerson.getOrganizationPart() != null) {
					cbxClinicalSpeciality.setSelectedCustom(objMedicalPerson.getOrganizationPart().getCode());
				}
				//set function code
				cbxFunctionCode.setSelectedCustom(objMedicalPerson.getFunctionCode());
			}
			strEditId= strId;
			
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected boolean removeEntry(String strId) throws Exception {
		boolean bolRemoved= tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objMedicalPersonMap.remove(strId);
			if (strId.equals(strEditId)) {
				clearComponents();
			}
			changeSectionStatus();
		} else {
			throw new Exception("Couldn't delete entry with ID '"+strId+"'.");
		}
		
		return bolRemoved;
	}

	public List<MedicalPerson> getEntryList() throws Exception {
		// A new list, in HashMap iteration order, which need not match the table's row order.
		return new ArrayList<MedicalPerson>(objMedicalPersonMap.values());
	}

	@Override
	public void clearComponents() throws Exception {
		// Leaving edit mode comes first, so the next add creates a new row. After the selections
		// are cleared, setDefaultValues at the end selects the login organization again.
		strEditId= "";
		
		((ValueSetDataProvider<?>) cbxOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider<?>) cbxUser.getDataProvider()).clearSelection();
		((ValueSetDataProvider<?>) cbxClinicalSpeciality.getDataProvider()).clearSelection();
		((ValueSetDataProvider<?>) cbxFunctionCode.getDataProvider()).clearSelection();
		
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		
		htmlValidation.setHTML("");

		changeSectionStatus();
		clearStyles();
		setDefaultValues();
	}
	
	@Override
	public void reset() throws Exception {
		// The table and the map are emptied together so they stay in step.
		tblOverview.clearTable();
		objMedicalPersonMap.clear();
		
		clearComponents();
	}

	/**
	 * Edit clears the form first so values from an earlier edit do not remain in fields the loaded
	 * entry leaves unset. Any action other than "remove" or "edit" throws, and errors from
	 * removeEntry pass through to the caller.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction= objPushButton.getAction();
		
		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			clearComponents();
			editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '"+strButtonAction+"' is not supported.");
		}		
	}

	/**
	 * This section offers no context menu, so any selection only shows an error popup.
	 */
	public void onStatusContextSelect(String strItemValue) {
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"+this.getClass().toString()+"'.");
	}

	@Override
	public boolean hasContent() {
		if (!objMedicalPersonMap.isEmpty()) return true;
		else return false;
	}
	
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		// The table is translated before the section's own labels and buttons.
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
	}
	
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
		//change the language of the views label
		lblOrganization.setText(objLanguageProperties.getString(strLabelPrefix+"organization") + strRequiredFlag);
		lblUser.setText(objLanguageProperties.getString(strLabelPrefix+"user") + strRequiredFlag);
		lblClinicalSpeciality.setText(objLanguageProperties.getString(strLabelPrefix+"clinicalSpeciality"));
		lblFunctionCode.setText(objLanguageProperties.getString(strLabelPrefix+"participantFunction"));
		
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
