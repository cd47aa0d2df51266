/*
 * Edits the list of document authors. The user picks an organization, a user of that organization,
 * a clinical speciality and a participation function, and Add turns them into a MedicalPerson. The
 * MedicalPerson is shown as a row in the overview table and stored in a map under the row id the
 * table returns. Adding, removing, loading and resetting change the table and the map together, so
 * both always hold the same ids. strEditId holds the row being edited: when empty, Add appends a
 * row; otherwise Add replaces that row. The table's row buttons call onClick with "edit" or
 * "remove".
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.cda.base.data.AsOrganizationPartOf;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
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
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses pnlSection, initSectionStatus and changeSectionStatus from HeaderBase, and receives the
 * overview table's row buttons as its SpiritPushListener.
 */
public class AuthorSection extends HeaderBase implements SpiritPushListener
{
	/**
	 * Prefix of every language key in this section, e.g. "section.author." + "user" gives
	 * "section.author.user", which is both the initial label text and the lookup key in
	 * changeLanguage.
	 */
	private static String strLabelPrefix = "section.author.";
	/**
	 * Appended after the text of the organization and user labels, the two fields validateEntry
	 * insists on.
	 */
	private static String strRequiredFlag = " *";
	
	/**
	 * Row id currently loaded for editing; "" means none, so the next Add appends instead of
	 * updating.
	 */
	private String strEditId;
	/**
	 * Keys are the row ids returned by tblOverview, so a map entry and its table row share one id.
	 */
	private HashMap<String,MedicalPerson> objMedicalPersonMap = new HashMap<String,MedicalPerson>();
	/**
	 * Row id of the logged-in user's own entry, written only by addUserAsAuthor and read by
	 * setClinicalSpeciality.
	 */
	private String strUserEntryId;
	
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
	 * Both ids start empty, meaning nothing is being edited and no own-user row exists;
	 * initSectionStatus runs last, after all widgets and default values are set up.
	 */
	public AuthorSection(boolean bolRequiredSection) throws Exception
	{
		super("section.author", bolRequiredSection);
		
		strEditId = "";
		strUserEntryId = "";
		
		init();
		
		initSectionStatus();
	}
	
	private void init() throws Exception
	{
		// The table gets this section as its listener, so its edit and remove buttons come back
		// through onClick.
		tblOverview = new SpiritEntryTable(this, getTableHeader());
		
		// A configuration flag decides whether the organization combo shows code and text.
		boolean bolShowCodeAndText = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.BOL_AuthorSection_Organization_ShowCode);
		
		lblOrganization = new Label(strLabelPrefix + "organization" + strRequiredFlag);
		cbxOrganization = FormsComboBoxUtilities.getInstance().createOrganizationCombobox(bolShowCodeAndText, true);
		
		lblUser = new Label(strLabelPrefix + "user" + strRequiredFlag);
		cbxUser = FormsComboBoxUtilities.getInstance().createUserCombobox(true);
		
		((ValueSetDataProvider<ConceptDescriptor>)cbxUser.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {

			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal)
			{
				// When a user is picked, the user's first business category is preselected as
				// clinical speciality; clearing the user (null) or a user without categories
				// leaves the speciality as it is. Errors are shown in a popup because a listener
				// cannot pass them on.
				try{
					if(newSelected != null)
					{
						// Relies on the user combo supplying UserCodeItem codes; any other Code
						// type throws ClassCastException, which the catch below turns into a
						// popup.
						UserCodeItem objUserCodeItem = (UserCodeItem)newSelected;
						SpiritUserClientDto objUser = objUserCodeItem.getDto();
						
						String[] objBusinessCateogoryArray = objUser.getBusinessCategory();
						if(objBusinessCateogoryArray != null && objBusinessCateogoryArray.length>0)
						{
							// cbxClinicalSpeciality is assigned a few lines further down, so this
							// works only while no user gets selected before that assignment.
							cbxClinicalSpeciality.setSelected(objBusinessCateogoryArray[0]);
						}
					}
				  }catch  (Exception e)
				  {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '"+ AuthorSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				  }
				
			}
		});
		
		lblClinicalSpeciality = new Label(strLabelPrefix + "clinicalSpeciality");
		cbxClinicalSpeciality = FormsComboBoxUtilities.getInstance().createClinicalSpecialityCombobox(false);
		
		
		lblFunctionCode = new Label(strLabelPrefix + "participantFunction");
		cbxFunctionCode = FormsComboBoxUtilities.getInstance().createParticipationFunctionCombobox(false);
		
		
		// Only organizations whose attribute displayable equals "true" are offered.
		Map<String,String> objAttrFilter = new HashMap<>();
		objAttrFilter.put("displayable", "true");
		((ValueSetDataProvider<ConceptDescriptor>)cbxOrganization.getDataProvider()).setAttributeFilter(objAttrFilter);
		
		SComboMultiSelector objMultiComboSelector;
		objMultiComboSelector = new SComboMultiSelector(true);
		
		// The organization item lists the user combo as its child, and the user item lists the
		// organization in dependsOn, so the link is registered from both sides.
		SComboSelectorItem orgSelector = new SComboSelectorItem(cbxOrganization, new ArrayList<>(), null, false);
		orgSelector.childs().add(cbxUser);
		objMultiComboSelector.add(orgSelector);
		
		// users are filtered by the selected organization
		SComboSelectorItem userSelector = new SComboSelectorItem(cbxUser, null, new ArrayList<>(), false);
		// Passes the organization combo with "key" and "organizations" as the filter arguments for
		// the user list.
		userSelector.addFilter(cbxOrganization, "key", "organizations");
		userSelector.dependsOn().add(cbxOrganization);
		objMultiComboSelector.add(userSelector);
		
		// Called once, after both selector items are registered, with no triggering combo.
		objMultiComboSelector.toggleState(null);
		
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		// Add reads the form, validates it and then either stores a new row or replaces the row in
		// strEditId.
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event)
			{
				try {
					// Both buttons are disabled while the entry is processed to block a second
					// click; clearComponents re-enables them on success, the else and catch
					// branches re-enable them otherwise.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					
					MedicalPerson objMedicalPerson = getEntry();
					
					if(validateEntry(objMedicalPerson))
					{
						boolean bolIsUpdate =  false;
						
						// strEditId is non-empty only after editEntry loaded a row, e.g. "row3"
						// makes this Add replace row3 instead of adding a new one.
						if(strEditId != null && !strEditId.equals("")) 
							bolIsUpdate = true;
						
						addEntry(objMedicalPerson, bolIsUpdate);
						
						// Also resets strEditId to "", so the next Add appends again.
						clearComponents();
					}
					else
					{
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '"+ AuthorSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});
		
		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event)
			{
				try {
					clearComponents();
				} catch (Exception e) {
					
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '"+ AuthorSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		// create button panel
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		pnlSection.addCenter(tblOverview);
		
		// Fields are placed in left/right pairs in the order added: organization beside user,
		// speciality beside function, validation beside the buttons.
		pnlSection.addLeft(lblOrganization, cbxOrganization);
		pnlSection.addRight(lblUser, cbxUser);
		
		pnlSection.addLeft(lblClinicalSpeciality, cbxClinicalSpeciality);
		pnlSection.addRight(lblFunctionCode, cbxFunctionCode);
		
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
		
		// Preselects the login organization once all combos are wired, then adds the own-user row
		// when that feature is switched on.
		setDefaultValues();
		addUserAsAuthor();
	}
	
	private void addUserAsAuthor() throws Exception
	{
		// adding the logged in user as author is currently disabled
		boolean bolAddUserAsAuthor = false;
		
		if(bolAddUserAsAuthor)
		{
			// add logged in user as author
			final SpiritUserClientDto objUser = MainForm.getInstance().getUser();
			// Built from the logged-in user's DTO with a null first argument.
			final MedicalPerson objMedicalPerson = new MedicalPerson(null, objUser);
			
			// set clinical speciality associated to user
			VSAccessClient.intance().accessSchemeSet(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, new VSAccessAsynch<SchemeSet>()
			{
				@Override
				public void loaded(SchemeSet obj)
				{
					String[] objBusinessCateogoryArray = objUser.getBusinessCategory();
					if(objBusinessCateogoryArray != null && objBusinessCateogoryArray.length>0)
					{
						try
						{
							MainForm.getInstance().logger.info("AuthorSection.addUserAsAuthor: User's BusinessCategory=" + Arrays.toString(objBusinessCateogoryArray));
							
							Code objCode = ((ValueSetDataProvider<ConceptDescriptor>)cbxClinicalSpeciality.getDataProvider()).objForKey(objBusinessCateogoryArray[0]);
							if(objCode != null)
							{
								ConceptDescriptor objClinicalSpeciality = FormsMapper.mapConceptDescriptor(objCode);
								// Sets the speciality on the same MedicalPerson object that is
								// stored in the map below, so the map entry sees it once the load
								// finishes.
								objMedicalPerson.setOrganizationPart(new AsOrganizationPartOf(objClinicalSpeciality));
								
								MainForm.getInstance().logger.info("AuthorSection.addUserAsAuthor: ClinicalSpeciality=" + objClinicalSpeciality);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				
				public void failed(Throwable loadingError)
				{
					Window.alert("AuthorSection.addUserAsAuthor - failed to load ValueSet :" + loadingError);
				}
			});
			
			
			// The row and map entry are added immediately, before the value set load completes;
			// strUserEntryId keeps the row id for setClinicalSpeciality.
			strUserEntryId = tblOverview.addEntry(getTableEntry(objMedicalPerson), true, false);
			
			objMedicalPersonMap.put(strUserEntryId, objMedicalPerson);
		}
	}
	
	/**
	 * Requires the own-user row to exist under strUserEntryId, because the looked-up person is
	 * used directly. After the value set loads, the person's first business category is resolved
	 * in the speciality combo. If found, it is stored on the person, and the row is rewritten by
	 * pointing strEditId at it and calling addEntry as an update. Exceptions inside the callback
	 * are only printed. A failed load shows a browser alert.
	 */
	public void setClinicalSpeciality() throws Exception
	{
			// set clinical speciality associated to user
			VSAccessClient.intance().accessSchemeSet(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, new VSAccessAsynch<SchemeSet>()
			{
				@Override
				public void loaded(SchemeSet obj)
				{
					MedicalPerson objPerson = objMedicalPersonMap.get(strUserEntryId);
					
					String[] objBusinessCateogoryArray = objPerson.getPerson().getBusinessCategory();
					if(objBusinessCateogoryArray != null && objBusinessCateogoryArray.length>0)
					{
						try
						{
							MainForm.getInstance().logger.info("AuthorSection.setClinicalSpeciality: User's BusinessCategory=" + Arrays.toString(objBusinessCateogoryArray));
							
							Code objCode = ((ValueSetDataProvider<ConceptDescriptor>)cbxClinicalSpeciality.getDataProvider()).objForKey(objBusinessCateogoryArray[0]);
							if(objCode != null)
							{
								ConceptDescriptor objClinicalSpeciality = FormsMapper.mapConceptDescriptor(objCode);
								objPerson.setOrganizationPart(new AsOrganizationPartOf(objClinicalSpeciality));
								
								MainForm.getInstance().logger.info("AuthorSection.setClinicalSpeciality: ClinicalSpeciality=" + objClinicalSpeciality);
								
								strEditId = strUserEntryId;
								addEntry(objPerson, true);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				
				public void failed(Throwable loadingError)
				{
					Window.alert("AuthorSection.setClinicalSpeciality - failed to load ValueSet :" + loadingError);
				}
			});
	}
	
	/**
	 * Runs from init and from every clearComponents, so after each Add or Clear the organization
	 * returns to the login organization. A null user, a null organization or a null or empty OID
	 * leaves the combo unchanged.
	 */
	private void setDefaultValues() throws Exception
	{
		SpiritUserClientDto objUser = MainForm.getInstance().getUser();
		
		// set default value organization
		SpiritOrganisationClientDto objOrganization = (objUser != null ? objUser.getLoginOrganisation() : null);
		if(objOrganization != null)
		{
			String strOID = objOrganization.getOid();
			if(strOID != null && !strOID.equals(""))
				((ValueSetDataProvider<ConceptDescriptor>)cbxOrganization.getDataProvider()).setSelected(strOID);
		}
	}
	
	/**
	 * Appends each given person as a new row next to any existing rows. A null or empty list does
	 * nothing, not even a status update.
	 */
	public void setSectionEntries(List<MedicalPerson> objMedicalPersonList) throws Exception
	{
		if(objMedicalPersonList!= null && !objMedicalPersonList.isEmpty())
		{
			for(MedicalPerson objPerson: objMedicalPersonList)
			{
				String strId = tblOverview.addEntry(getTableEntry(objPerson), false, false); 
				
				objMedicalPersonMap.put(strId, objPerson);
			}
			
			changeSectionStatus();
		}
	}
	
	/**
	 * Four column keys, in the same order as the values built by getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String> objHeaderList = new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix + "organization");
		objHeaderList.add(strLabelPrefix + "user");
		objHeaderList.add(strLabelPrefix + "clinicalSpeciality");
		objHeaderList.add(strLabelPrefix + "participantFunction");
		
		return objHeaderList;
	}
	
	/**
	 * Builds one row of four display strings. Any missing part becomes "", e.g. a person without
	 * function code gives [organization name, person name, speciality display, ""]. A null
	 * MedicalPerson gives an empty list. The organization is read from the person's login
	 * organisation, which getEntry sets from the organization combo.
	 */
	private List<String> getTableEntry(MedicalPerson objMedicalPerson) throws Exception
	{
		List<String> objValueList = new ArrayList<String>();
		
		if(objMedicalPerson != null)
		{
			IPerson objPerson = objMedicalPerson.getPerson();
			IOrganization objOrganization = (objPerson != null ? objPerson.getLoginOrganisation() : null);
			
			objValueList.add(objOrganization != null ? objOrganization.getOrganisationName() : "");
			objValueList.add(objPerson != null ? objMedicalPerson.getPersonName() : "");
			objValueList.add(objMedicalPerson.getOrganizationPart() != null && objMedicalPerson.getOrganizationPart().getCode() != null ? objMedicalPerson.getOrganizationPart().getCode().getDisplay() : "");
			objValueList.add(objMedicalPerson.getFunctionCode() != null ? objMedicalPerson.getFunctionCode().getDisplay() : "");
		}
		
		return objValueList;
	}
	
	/**
	 * Builds a new MedicalPerson from the current combo selections. A person is set only when both
	 * an organization and a user are selected. The speciality is always wrapped in
	 * AsOrganizationPartOf, even when nothing is selected.
	 */
	@Override
	protected MedicalPerson getEntry() throws Exception
	{
		MedicalPerson objMedicalPerson = new MedicalPerson();
		
		Code objOrganizationCode = (Code)((ValueSetDataProvider<ConceptDescriptor>)cbxOrganization.getDataProvider()).selected();
		// set organization
		if(objOrganizationCode != null)
		{
			OrgCodeItem objOrgCodeItem = (OrgCodeItem)objOrganizationCode;
			SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();
		
			Code objUserCode = (Code)((ValueSetDataProvider<ConceptDescriptor>)cbxUser.getDataProvider()).selected();
			// set user/person
			if(objUserCode != null)
			{
				UserCodeItem objUserCodeItem = (UserCodeItem)objUserCode;
				SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
				// The chosen organization is stored on a copy of the user DTO taken from the combo
				// item, so other entries of the same user keep their organization.
				// validateEntry reads the organization back through the person, so without a user
				// the organization is flagged invalid too.
				objUser.setLoginOrganisation(objOrganization);
				
				objMedicalPerson.setPerson(objUser);
			}
		}
		
		ConceptDescriptor objClinicalSpeciality = (ConceptDescriptor)cbxClinicalSpeciality.selectedCustom();
		objMedicalPerson.setOrganizationPart(new AsOrganizationPartOf(objClinicalSpeciality));
		
		ConceptDescriptor objFunctionCode = (ConceptDescriptor)cbxFunctionCode.selectedCustom();
		
		objMedicalPerson.setFunctionCode(objFunctionCode);
		return objMedicalPerson;
	}

	/**
	 * Checks only the person: the user needs a non-empty uid array, and the organization needs an
	 * OID. Each failing field's label gets the style header6_invalid, and each passing one loses
	 * it. Speciality and function are optional. The validation text is always reset to "".
	 */
	@Override
	protected boolean validateEntry(Object object) throws Exception
	{
		MedicalPerson objMedicalPerson = (MedicalPerson)object;
		
		boolean bolIsValid = true;
		String strValidationResult = "";
		
		if(objMedicalPerson.getPerson() == null || objMedicalPerson.getPerson().getUid() == null || objMedicalPerson.getPerson().getUid().length<=0)
		{
			lblUser.addStyleName("header6_invalid");
			
			bolIsValid = false;
		}
		else
			lblUser.removeStyleName("header6_invalid");
		
		if(objMedicalPerson.getPerson() == null || objMedicalPerson.getPerson().getLoginOrganisation() == null || objMedicalPerson.getPerson().getLoginOrganisation().getOid() == null)
		{
			lblOrganization.addStyleName("header6_invalid");
			
			bolIsValid = false;
		}
		else
			lblOrganization.removeStyleName("header6_invalid");
		
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}
	
	/**
	 * Removes the invalid markers that validateEntry may have set on the two required labels.
	 */
	private void clearStyles() throws  Exception
	{
		lblUser.removeStyleName("header6_invalid");
		lblOrganization.removeStyleName("header6_invalid");
	}

	/**
	 * An update overwrites both the table row and the map value under strEditId, so strEditId must
	 * already hold a valid row id. A plain add stores the entry under the new id the table
	 * returns.
	 */
	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception
	{
		MedicalPerson objMedicalPerson = (MedicalPerson)object;
		
		if(bolIsUpdate)
		{
			tblOverview.updateEntry(strEditId, getTableEntry(objMedicalPerson));
			
			objMedicalPersonMap.put(strEditId, objMedicalPerson);
		}
		else
		{
			String strId = tblOverview.addEntry(getTableEntry(objMedicalPerson));
			
			objMedicalPersonMap.put(strId, objMedicalPerson);
		}
	}

	/**
	 * Copies a stored entry back into the combos and returns false for an unknown id, leaving
	 * strEditId untouched. The organization is selected before the user, matching the selector
	 * setup in which the user list depends on the organization. The user is selected by the first
	 * uid. strEditId is set even when the entry has no person.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		MedicalPerson objMedicalPerson = objMedicalPersonMap.get(strId);
		
		if(objMedicalPerson != null)
		{
			IPerson objPerson = objMedicalPerson.getPerson();
			
			if(objPerson != null)
			{
				IOrganization objOrganization = objPerson.getLoginOrganisation();
				
				if(objOrganization != null)
					((ValueSetDataProvider<ConceptDescriptor>)cbxOrganization.getDataProvider()).setSelected(objOrganization.getOid());
				
				String strUid = (objPerson.getUid() != null && objPerson.getUid().length>0 ? objPerson.getUid()[0] : null);
				if(strUid != null)
					((ValueSetDataProvider<ConceptDescriptor>)cbxUser.getDataProvider()).setSelected(strUid);
				
				if(objMedicalPerson.getOrganizationPart() != null)
					cbxClinicalSpeciality.setSelectedCustom(objMedicalPerson.getOrganizationPart().getCode());
				
				cbxFunctionCode.setSelectedCustom(objMedicalPerson.getFunctionCode());
			}
			
			strEditId = strId;
			
 			return true;
		}
		
		return false;
	}

	/**
	 * Drops the row and its map entry. If that row was being edited, the form is cleared, so a
	 * later Add does not update an id that no longer exists. An id the table cannot remove throws
	 * instead of returning false.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception
	{
		boolean bolRemoved = tblOverview.removeEntry(strId);
		
		if(bolRemoved)
		{
			objMedicalPersonMap.remove(strId);
			
			if(strId.equals(strEditId))
				clearComponents();
			
			changeSectionStatus();
			
			return bolRemoved;
		}
		else
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}
	
	/**
	 * Returns a new list each call, but the MedicalPerson objects are shared with the map. The
	 * order comes from the HashMap, not from the table.
	 */
	public List<MedicalPerson> getEntryList() throws Exception
	{
		return new ArrayList<MedicalPerson>(objMedicalPersonMap.values());
	}

	/**
	 * Leaves the form ready for a new entry. It ends the edit, empties all four combos and unlocks
	 * organization and user, which an edit locks. It then re-enables both buttons and removes
	 * invalid markers. Last, it reselects the login organization.
	 */
	@Override
	public void clearComponents() throws Exception
	{
		strEditId = "";
		
		((ValueSetDataProvider<ConceptDescriptor>)cbxOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>)cbxUser.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>)cbxClinicalSpeciality.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>)cbxFunctionCode.getDataProvider()).clearSelection();
		
		cbxOrganization.setEnabled(true);
		cbxUser.setEnabled(true);
		
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		
		htmlValidation.setHTML("");
		
		changeSectionStatus();
		
		clearStyles();
		
		setDefaultValues();
	}
	
	/**
	 * Drops every row and entry, clears the form and adds the own-user row again if that feature
	 * is on.
	 */
	@Override
	public void reset() throws Exception
	{
		tblOverview.clearTable();
		objMedicalPersonMap.clear();
		
		clearComponents();
		addUserAsAuthor();
	}

	/**
	 * Handles the row buttons. "remove" deletes the row. "edit" first clears the form so no values
	 * from an earlier edit remain, then loads the row. It then locks organization and user, so
	 * only speciality and function can change for an existing entry. Any other action throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();
		
		if(strButtonAction.equals("remove"))
			removeEntry(objPushButton.getId());
		else if (strButtonAction.equals("edit"))
		{
			clearComponents();
			
			editEntry(objPushButton.getId());
			
			cbxOrganization.setEnabled(false);
			cbxUser.setEnabled(false);
		}
		else
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
	}
	
	/**
	 * Every context selection shows an error popup, since this section has no context menu.
	 */
	public void onStatusContextSelect(String strItemValue)
	{
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"+this.getClass().toString()+"'.");
	}
	
	/**
	 * True as soon as at least one entry is stored, whether it came from Add, setSectionEntries or
	 * the own-user row.
	 */
	@Override
	public boolean hasContent()
	{
		if(!objMedicalPersonMap.isEmpty())
			return true;
		
		return false;
	}
	
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);

		changeLanguage(objLanguageProperties);
	}

	/**
	 * changeLanguage must run before the combo calls, because they read the label texts it has
	 * just set, e.g. the organization label already translated and ending with " *".
	 */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
		
		cbxClinicalSpeciality.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblClinicalSpeciality.getText());
		cbxFunctionCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblFunctionCode.getText());
		cbxOrganization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblOrganization.getText());
		cbxUser.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblUser.getText());
	}

	/**
	 * Looks up the same keys used as initial label texts and adds the required flag only to
	 * organization and user.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		
		lblOrganization.setText(objLanguageProperties.getString(strLabelPrefix  + "organization") + strRequiredFlag);
		lblUser.setText(objLanguageProperties.getString(strLabelPrefix + "user") + strRequiredFlag);
		lblClinicalSpeciality.setText(objLanguageProperties.getString(strLabelPrefix + "clinicalSpeciality"));
		lblFunctionCode.setText(objLanguageProperties.getString(strLabelPrefix + "participantFunction"));
		
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
