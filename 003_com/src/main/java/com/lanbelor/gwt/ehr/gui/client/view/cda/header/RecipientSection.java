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

/**
 * Section component for recipient mix as part of EHR header
 */
public class RecipientSection extends HeaderBase implements SpiritPushListener
{
	/**
	 * Section language property prefix
	 */
	private static String strLabelPrefix = "section.informationRecipient.";
	
	/**
	 * The '*' flag for required fields
	 */
	private static String strRequiredFlag = " *";
	
	/**
	 * Entry edit id
	 */
	private String strEditId = "";
	
	/**
	 * List of medical persons related to table entry
	 */
	private HashMap<String, MedicalPerson> objMedicalPersonMap = new HashMap<String, MedicalPerson>();
	
	/**
	 * Table to overview added entries
	 */
	private SpiritEntryTable tblOverview;
	
	/**
	 * Label for recipient category
	 */
	private Label lblCategory;
	
	/**
	 * Combo box for recipient Category
	 */
	private SValueSetCombo cbxCategory;
	
	/**
	 * Label for recipient organization
	 */
	private Label lblOrganization;
	
	/**
	 * Combo box for recipient organization
	 */
	private SValueSetCombo cbxOrganization;
	
	/**
	 * Label for recipient person
	 */
	private Label lblUser;
	
	/**
	 * Combo box for recipient person
	 */
	private SValueSetCombo cbxUser;
	
	/**
	 * Label for clinical speciality
	 */
	private Label lblClinicalSpeciality;
	
	/**
	 * Combo box for clinical speciality
	 */
	private SValueSetComboConceptDescriptor cbxClinicalSpeciality;
	
	/**
	 * HTML widget to display validation errors
	 */
	private HTML htmlValidation;
	
	/**
	 * Button to add an entry
	 */
	private Button btnAdd;
	
	/**
	 * Button to clear form fields
	 */
	private Button btnClear;

	/**
	 * Constructor
	 * 
	 * @param bolRequiredSection Indicates if entry is required or not
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	public RecipientSection(boolean bolRequiredSection) throws Exception
	{
		super("section.informationRecipient", bolRequiredSection);
		
		init();
		
		initSectionStatus();
	}

	/**
	 * Initialization of section components
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	private void init() throws Exception
	{
		// These configuration flags decide whether the organization and category combos show the
		// code alongside the text.
		boolean bolShowCodeAndText = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.BOL_RecipientSection_Organization_ShowCode);
		boolean bolOrgCategoryShowCodeAndText = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.BOL_RecipientSection_OrganizationCategory_ShowCode);

		// The label starts with the property key as its text. changeLanguage replaces it with the
		// translated text and keeps the " *" required flag.
		lblOrganization = new Label(strLabelPrefix + "organization" + strRequiredFlag);
		cbxOrganization = FormsComboBoxUtilities.getInstance().createOrganizationCombobox(bolShowCodeAndText, true);

		// The section is passed as the push listener, so the table's edit and remove buttons come
		// back through onClick(SpiritTooltipPushButton).
		tblOverview = new SpiritEntryTable(this, getTableHeader());
		
		lblCategory = new Label(strLabelPrefix + "category");
		cbxCategory = FormsComboBoxUtilities.getInstance().createCategoryCombobox(bolOrgCategoryShowCodeAndText, false);
		
		lblUser = new Label(strLabelPrefix + "user" + strRequiredFlag);
		cbxUser = FormsComboBoxUtilities.getInstance().createUserCombobox(true);
		((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
				try {
					// Selecting a user preselects the clinical speciality with the user's first
					// business category. A null or empty category array leaves the speciality
					// unchanged.
					if (newSelected != null) {
						UserCodeItem objUserCodeItem = (UserCodeItem)newSelected;
						SpiritUserClientDto objUser = objUserCodeItem.getDto();
						
						String[] objBusinessCateogoryArray = objUser.getBusinessCategory();
						if (objBusinessCateogoryArray != null && objBusinessCateogoryArray.length > 0) {
							cbxClinicalSpeciality.setSelected(objBusinessCateogoryArray[0]);
						}
					}
				}
				catch (Exception e) {
					// Errors are reported in a popup here because a selection listener has no
					// caller to pass an exception to.
					e.printStackTrace();
					
					new SpiritMessagePopup(true).showError("Error in component '" + getClass().toString() + "'!", 
							                               SpiritMessagePopup.convertStackTraceToString(e));
				}			
	          }
		});
		
		lblClinicalSpeciality = new Label(strLabelPrefix + "clinicalSpeciality");
		cbxClinicalSpeciality = FormsComboBoxUtilities.getInstance().createClinicalSpecialityCombobox(false);
		
		{
			Map<String, String> objAttrFilter = new HashMap<String, String>();
			// Only organizations whose "displayable" attribute is "true" are offered in the
			// organization combo.
			objAttrFilter.put("displayable","true");
			((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization.getDataProvider()).setAttributeFilter(objAttrFilter);
		}
		
		// The category combo drives both the organization and the user combos. The organization
		// combo is filtered on the category's "key" under "categories", and the user combo is
		// filtered on the organization's "key" under "organizations". The user combo also depends
		// on the organization combo.
		SComboMultiSelector objMultiComboSelector = new SComboMultiSelector(true);
		
		SComboSelectorItem categorySelector = new SComboSelectorItem(cbxCategory, new ArrayList<Code>(), null, false);
		categorySelector.childs().add(cbxOrganization);
		categorySelector.childs().add(cbxUser);
		objMultiComboSelector.add(categorySelector);
		
		SComboSelectorItem orgSelector = new SComboSelectorItem(cbxOrganization, new ArrayList<Code>(), null, false);
		orgSelector.addFilter(cbxCategory, "key", "categories");
		orgSelector.childs().add(cbxUser);
		objMultiComboSelector.add(orgSelector);
		
		SComboSelectorItem userSelector = new SComboSelectorItem(cbxUser, null, new ArrayList<Code>(), false);
		userSelector.addFilter(cbxOrganization, "key", "organizations");
		userSelector.dependsOn().add(cbxOrganization);
		objMultiComboSelector.add(userSelector);
		
		// Puts the chained combos into their starting state once all selector items are
		// registered.
		objMultiComboSelector.toggleState(null);
		
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons are disabled before the entry is read so a second click cannot
					// add the same entry twice. They are enabled again on invalid input or on an
					// exception, and after a successful add by clearComponents.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					
					MedicalPerson objMedicalPerson = getEntry();
					
			        if (validateEntry(objMedicalPerson)) {
			        	boolean bolIsUpdate = false;
			        	
			        	// A non-empty edit id means editEntry loaded a table row into the form, so
			        	// this add replaces that row and its map entry under the same id instead
			        	// of adding a new one.
			        	if (strEditId != null && strEditId.equals("") == false) {
			        		bolIsUpdate = true;
			        	}
			        	
			        	addEntry(objMedicalPerson, bolIsUpdate);
			        	
			            clearComponents();
			        }
			        else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
			        }
				}
				catch (Exception e) {
					e.printStackTrace();
					
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + getClass().toString() + "'!", 
							                               SpiritMessagePopup.convertStackTraceToString(e));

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
					
					new SpiritMessagePopup(true).showError("Error clearing component '" + getClass().toString() + "'!", 
														   SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblCategory, cbxCategory);
		pnlSection.addRight(lblOrganization, cbxOrganization);
		pnlSection.addLeft(lblUser, cbxUser);
		pnlSection.addRight(lblClinicalSpeciality, cbxClinicalSpeciality);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);		
	}
	
	/**
	 * Sets the section entries with am other component
	 *	
	 * @param objMedicalPersonList The list of medical persons
	 * 
	 * @exception Exception Thrown if an error occurs
	 */
	public void setSectionEntries(List<MedicalPerson> objMedicalPersonList) throws Exception
	{
		// A null or empty list leaves the table, the map and the section status untouched.
		if (objMedicalPersonList != null && objMedicalPersonList.isEmpty() == false) {
			for (MedicalPerson objPerson : objMedicalPersonList) {
				// The id returned by the table is used as the map key, so table rows and map
				// entries stay paired by id.
				String strId = tblOverview.addEntry(getTableEntry(objPerson));
				objMedicalPersonMap.put(strId, objPerson);
			}
			
			changeSectionStatus();
		}
	}
	
	/**
	 * Get the table header for complete table view
	 * 
	 * @return The list of header entries
	 * 
	 * @exception Exception Thrown if an error occurs
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String> objHeaderList = new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix + "category");
		objHeaderList.add(strLabelPrefix + "organization");
		objHeaderList.add(strLabelPrefix + "user");
		objHeaderList.add(strLabelPrefix + "clinicalSpeciality");
		
		return objHeaderList;
	}

	/**
	 * Fetch and return the table value entry based on the entry
	 * 
	 * @param objMedicalPerson The entry to get the table string value from
	 * 
	 * @return The list with the table values
	 */
	private List<String> getTableEntry(MedicalPerson objMedicalPerson) throws Exception
	{
		List<String> objValueList = new ArrayList<String>();
		
		if (objMedicalPerson != null) {
			String strCategory = null;
			
			IPerson objPerson = objMedicalPerson.getPerson();
			
			// An entry without a person or organization still produces a row, with empty text in
			// those columns.
			IOrganization objOrganization = (objPerson != null) ? objPerson.getLoginOrganisation() : null;
			
			if (objOrganization != null && objOrganization.getBusinessCategory() != null && objOrganization.getBusinessCategory().length > 0) {
				strCategory = objOrganization.getBusinessCategory()[0];
			}
			else {
				// An empty category is still passed to textForKey, so the category column shows
				// whatever the provider returns for an empty key.
				strCategory = "";
			}
			
			objValueList.add(((ValueSetDataProvider<ConceptDescriptor>) cbxCategory.getDataProvider()).textForKey(strCategory));
			
			objValueList.add((objOrganization != null) ? objOrganization.getOrganisationName() : "");
			
			objValueList.add((objPerson != null) ? objMedicalPerson.getPersonName() : "");
			
			// The speciality column stays empty when there is no organization part or it has no
			// code.
			objValueList.add((objMedicalPerson.getOrganizationPart() != null && objMedicalPerson.getOrganizationPart().getCode() != null) 
					          ? objMedicalPerson.getOrganizationPart().getCode().getDisplay() : "");
		}
		
		return objValueList;
	}

	/**
	 * Get the table entry values from page form fields
	 * 
	 * @return The medical person entry
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	protected MedicalPerson getEntry() throws Exception
	{
		MedicalPerson objMedicalPerson = new MedicalPerson();
		
		Code objCategory = (Code)((ValueSetDataProvider<ConceptDescriptor>) cbxCategory.getDataProvider()).selected();
		
		Code objOrganizationCode = (Code)((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization.getDataProvider()).selected();
		if (objOrganizationCode != null) {
			OrgCodeItem objOrgCodeItem= (OrgCodeItem)objOrganizationCode;
			SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();
			
			// The chosen category is written onto the organization DTO taken from the selected
			// item, replacing its business category array with this single code.
			if (objCategory != null) {
				objOrganization.setBusinessCategory(new String[] {objCategory.getCode()});
			}
			
			Code objUserCode = (Code)((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider()).selected();
			// A person is only attached when both an organization and a user are selected.
			// Otherwise the entry has no person and validateEntry rejects it.
			if (objUserCode != null) {
				UserCodeItem objUserCodeItem= (UserCodeItem)objUserCode;
				SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
				
				objUser.setLoginOrganisation(objOrganization);
				objMedicalPerson.setPerson(objUser);
			}
		}
		
		ConceptDescriptor objClinicalSpeciality = (ConceptDescriptor)cbxClinicalSpeciality.selectedCustom();		
		// The organization part is always set, even when no clinical speciality is selected.
		objMedicalPerson.setOrganizationPart(new AsOrganizationPartOf(objClinicalSpeciality));
		
		return objMedicalPerson;
	}
	
	/**
	 * Checks that all required section fields are filed
	 * 
	 * @param object The entry to process validation on
	 * 
	 * @return True if all required field are set, else false.
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	protected boolean validateEntry(Object object) throws Exception
	{
		MedicalPerson objMedicalPerson = (MedicalPerson)object;
		
		boolean bolIsValid = true;
		String strValidationResult = "";

		if (objMedicalPerson.getPerson() != null && objMedicalPerson.getPerson().getUid() != null && objMedicalPerson.getPerson().getUid().length > 0) {
			lblUser.removeStyleName("header6_invalid");
		} else {
			// addStyleName keeps the label's other style names, and the valid branch removes only
			// "header6_invalid".
			lblUser.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		// The organization is only reachable through the person, so a missing user marks both the
		// user and the organization labels as invalid.
		if (objMedicalPerson.getPerson() != null && objMedicalPerson.getPerson().getLoginOrganisation() != null && objMedicalPerson.getPerson().getLoginOrganisation().getOid() != null) {
			lblOrganization.removeStyleName("header6_invalid");
		} else {
			lblOrganization.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}
	
	/**
	 * Clears all styles
	 * 
	 * @exception Exception Thrown, if any errors occurs
	 */
	private void clearStyles() throws Exception
	{
		lblUser.removeStyleName("header6_invalid");
		lblOrganization.removeStyleName("header6_invalid");
	}	
	
	/**
	 * Adds the entry to the section
	 * 
	 * @param object The entry to add
	 * @param bolIsUpdate Indicates, if this is an add or an update
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception
	{
		MedicalPerson objMedicalPerson = (MedicalPerson)object;
		
		if (bolIsUpdate) {
			tblOverview.updateEntry(strEditId, getTableEntry(objMedicalPerson));
			
			objMedicalPersonMap.put(strEditId, objMedicalPerson);
		}
		else {
			String strId = tblOverview.addEntry(getTableEntry(objMedicalPerson));
			
			objMedicalPersonMap.put(strId, objMedicalPerson);
		}
	}	
	
	/**
	 * Initiates the entry edit process
	 *
	 * @param strId The Id of the entry to edit
	 * 
	 * @return True if success, else false
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	protected boolean editEntry(String strId) throws Exception
	{
		MedicalPerson objMedicalPerson = objMedicalPersonMap.get(strId);
		if (objMedicalPerson != null) {
			IPerson objPerson = objMedicalPerson.getPerson(); 
			
			if (objPerson != null) {
				IOrganization objOrganization = objPerson.getLoginOrganisation();
				
				if (objOrganization != null) {
					String strBusinessCategory = null; 
					
					// Only the first business category is used to select the category combo. None
					// is selected when the array is null or empty.
					if (objOrganization.getBusinessCategory() != null && objOrganization.getBusinessCategory().length > 0) {
						strBusinessCategory = objOrganization.getBusinessCategory()[0];
					}
					
					if (strBusinessCategory != null) {
						((ValueSetDataProvider<ConceptDescriptor>) cbxCategory.getDataProvider()).setSelected(strBusinessCategory);			
					}
					
					((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization.getDataProvider()).setSelected(objOrganization.getOid());
				}
				
				String strUid = null; 
				// The user combo is selected by the first uid only. A null or empty uid array
				// leaves it unselected.
				if (objPerson.getUid() != null && objPerson.getUid().length > 0) {
					strUid = objPerson.getUid()[0];
				}
				
				if (strUid != null) {
					((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider()).setSelected(strUid);
				}
				
				if (objMedicalPerson.getOrganizationPart() != null) {
					cbxClinicalSpeciality.setSelectedCustom(objMedicalPerson.getOrganizationPart().getCode());
				}
			}
			
			// The edit id is set even when the stored entry has no person, so the next valid Add
			// replaces this row.
			strEditId = strId;
			
			return true;
		}
		else {
			// False for an id that has no stored entry. The form then stays cleared.
			return false;
		}
	}	
	
	/**
	 * Removes the entry with the indicated ID
	 *
	 * @param strId The Id of the entry to remove
	 * 
	 * @return True if success, else false
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	protected boolean removeEntry(String strId) throws Exception
	{
		// The map entry is only dropped after the table confirms the removal. A failed removal
		// throws, so this method never returns false.
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objMedicalPersonMap.remove(strId);
			
			if (strId.equals(strEditId)) {
				clearComponents();
			}
			
			changeSectionStatus();
		}
		else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
		
		return bolRemoved;
	}	
	
	/**
	 * Gets the list of medical persons
	 * 
	 * @return The list of medical person entries from complete section
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	public List<MedicalPerson> getEntryList() throws Exception
	{
		// A new list is returned, in HashMap iteration order, which need not match the table's row
		// order.
		return new ArrayList<MedicalPerson>(objMedicalPersonMap.values());
	}
	
	/**
	 * Clears the page components for section
	 * 
	 * @exception Exception Thrown, if any error occurs
	 */
	public void clearComponents() throws Exception
	{				
		// Resetting the edit id makes the next Add create a new entry rather than overwrite the
		// row that was being edited.
		strEditId = "";
		
		((ValueSetDataProvider<ConceptDescriptor>) cbxCategory.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxUser.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxClinicalSpeciality.getDataProvider()).clearSelection();

		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		
		htmlValidation.setHTML("");
		
		changeSectionStatus();
		
		clearStyles();
	}
	
	/**
	 * Cleans up the complete section and sets all components back to initial state
	 */
	public void reset() throws Exception
	{
		// Table rows and the entry map are both emptied before the form is cleared, so hasContent
		// is false afterwards.
		tblOverview.clearTable();		
		
		objMedicalPersonMap.clear();
		
		clearComponents();
	}

	/**
	 * The onClick() event for all Push Button within section
	 * 
	 * @param objPushButton The pushed button
	 * 
	 * @exception Exception Thrown, if any errors occurs
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception 
	{
		String strButtonAction = objPushButton.getAction();
		
		// Any action other than "remove" or "edit" is rejected with an exception.
		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		}
		else if (strButtonAction.equals("edit")) {
			// The form is cleared first because editEntry only sets the fields the stored entry
			// has values for. Without this, selections from the previous entry would stay in the
			// empty fields.
			clearComponents();
			
			editEntry(objPushButton.getId());
		}
		else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	/**
	 * It is forbidden to use Context Menu for this section
	 * 
	 * @see com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener#onStatusContextSelect(java.lang.String)
	 */
	public void onStatusContextSelect(String strItemValue) 
	{
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + getClass().toString() + "'."); 
	}

	/**
	 * Returns the status of the section. If there exists at lest one person
	 * 
	 * @return The section status. True if persons exists, else false.
	 */
	public boolean hasContent() 
	{
		// Content is judged by the entry map, so rows are counted only when they were added
		// through this section.
		if (objMedicalPersonMap.isEmpty() == false) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Handles the initial recieve of the language properties
	 * 
	 * @param strSelectedLanguage Name of the choosen language
	 * @param objDirection Text direction
	 * @param objLanguageProperties The language file content
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// The table's headers are translated along with the section labels.
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
	}
	
	/**
	 * Handles the change of the language properties
	 * 
	 * @param strSelectedLanguage Name of the choosen language
	 * @param objDirection Text direction
	 * @param objLanguageProperties The language file content
	 */
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
	}
	
	/**
	 * Changes the language text for all components
	 * 
	 * @param objLanguageProperties The language file content
	 */
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		
		lblCategory.setText(objLanguageProperties.getString(strLabelPrefix + "category"));
		
		// The required flag is appended after translation, so only organization and user are
		// marked as required.
		lblOrganization.setText(objLanguageProperties.getString(strLabelPrefix + "organization") + strRequiredFlag);

		lblUser.setText(objLanguageProperties.getString(strLabelPrefix + "user") + strRequiredFlag);
		
		lblClinicalSpeciality.setText(objLanguageProperties.getString(strLabelPrefix + "clinicalSpeciality"));
		
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
