/*
 * A GWT form section that edits a list of documentationOf entries, each holding a service event
 * code, a from/to date and an optional performer built from an organization and a user. getEntry
 * reads the input controls into a DocumentationOf, and the Add handler runs validateEntry on it
 * before addEntry stores it. addEntry puts the entry both into the overview table and into a map
 * keyed by the row id that the table returns. Edit and remove buttons in the table call back into
 * onClick, and the strEditId field decides whether the next Add replaces a row or appends one. The
 * organization combo drives the user combo through a multi selector, and the user's login
 * organization is reselected after every clear.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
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
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SpiritPushListener because the overview table is constructed with this section as its
 * listener, so the table's row buttons arrive in onClick.
 */
public class DocumentationOfSection extends HeaderBase implements SpiritPushListener
{
	/**
	 * Shared key prefix for labels, table headers and translations; labels start out showing the
	 * raw key until changeLanguage replaces it with the translated text.
	 */
	private static String			strLabelPrefix		= "section.documentationOf.";
	
	/**
	 * Row id of the entry currently loaded for editing, or empty when Add should create a new row;
	 * editEntry sets it and clearComponents resets it.
	 */
	private String						strEditId					= "";

	/**
	 * Entries keyed by the row id that tblOverview returns, kept in step with the table rows;
	 * being a HashMap, it does not keep the table's row order.
	 */
	private HashMap<String, DocumentationOf>	objDocumentationOfMap	= new HashMap<String, DocumentationOf>();

	// Components
	private SpiritEntryTable		tblOverview			= null;
	private Label								lblServiceEvent	= null;
	private SValueSetComboConceptDescriptor	cbxServiceEvent			= null;
	private Label								lblDateFrom	= null;
	private DateBox								datDateFrom	= null;
	private Label								lblDateTo		= null;
	private DateBox								datDateTo		= null;
	private Label								lblOrganization		= null;
	private SValueSetCombo					cbxOrganization			= null;
	private Label								lblUser		    = null;
	private SValueSetCombo					cbxUser					= null;
	private HTML								htmlValidation		= null;
	private Button							btnAdd						= null;
	private Button							btnClear					= null;

	/**
	 * The controls and layout must exist before initSectionStatus runs, since the section status
	 * is derived from them.
	 */
	public DocumentationOfSection(boolean bolRequiredSection) throws Exception
	{
		super("section.documentationOf", bolRequiredSection);

		init();
		initSectionStatus();
	}

	private void init() throws Exception
	{
		// Initialize the entry table
		this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());

		// Initialize the user controls
		this.lblServiceEvent = new Label(strLabelPrefix + "serviceEvent");
		this.cbxServiceEvent = FormsComboBoxUtilities.getInstance().createServiceEventCombobox(false);
    this.lblDateFrom = new Label(strLabelPrefix + "dateFrom");
    this.datDateFrom = new DateBox();
    DateTimeMapper.getInstance().setDateTimeFormat(this.datDateFrom);

    this.lblDateTo = new Label(strLabelPrefix + "dateTo");
    this.datDateTo = new DateBox();
    DateTimeMapper.getInstance().setDateTimeFormat(this.datDateTo);

    // Configuration flag handed to the organization combo to choose whether items show their code
    // together with their text.
    boolean bolShowCodeAndText = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, ConstConfiguration.BOL_DocumentationOfSection_Organization_ShowCode);

    this.lblOrganization = new Label(strLabelPrefix + "organization");
    this.cbxOrganization = FormsComboBoxUtilities.getInstance().createOrganizationCombobox(bolShowCodeAndText, false);
    
    this.lblUser = new Label(strLabelPrefix + "user");
    this.cbxUser = FormsComboBoxUtilities.getInstance().createUserCombobox(false);

    //
    // FILTER ONLY THOSE ORGANIZATION ITEMS WHICH ARE DISPLAYABLE IN THE DROP DOWN
    //
    Map<String, String> objAttrFilter = new HashMap<String, String>();
    // Limits the organization value set to items whose "displayable" attribute equals "true".
    objAttrFilter.put("displayable", "true");
    ((ValueSetDataProvider) this.cbxOrganization.getDataProvider()).setAttributeFilter(objAttrFilter);
    
    //
    // INITIALIZE MULTI COMBO SELECTOR TO SET DEPENDENCY BETWEEN ORGANIZATIONS AND USERS
    //
    SComboMultiSelector objMultiComboSelector = new SComboMultiSelector(true);
    
    //ORGANISATION SELECTOR
    SComboSelectorItem orgSelector = new SComboSelectorItem(this.cbxOrganization, new ArrayList<>(), null, false);
    // The organization item lists the user combo as its child, and the user item below declares
    // the reverse dependency, so the two combos are wired in both directions.
    orgSelector.childs().add(this.cbxUser);
    objMultiComboSelector.add(orgSelector);

    //USER SELECTOR
    SComboSelectorItem userSelector = new SComboSelectorItem(this.cbxUser, null, new ArrayList<>(), false);
    //ORGANIZATION COMBOBOX IS MASTER OF USER COMBOBOX
    //THEREFORE THE USER COMBOBOX IS FILTERED BY THE ORGANIZATION SELECTED IN THE ORGANIZATION COMBOBOX
    userSelector.addFilter(this.cbxOrganization, "key", "organizations");
    //USER COMBOBOX DEPENDS ON ORGANIZATION COMBOBOX
    userSelector.dependsOn().add(this.cbxOrganization);
    objMultiComboSelector.add(userSelector);
    
    // Called once both items are registered, with no triggering combo, to set the initial state of
    // the linked combos.
    objMultiComboSelector.toggleState(null);
    
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");
		
    // Initialize the buttons
		this.btnAdd = ComponentUtilities.createButton("button.add");
		// Both buttons are disabled while an Add is processed so it cannot be triggered again; on
		// success clearComponents enables them again, while the invalid and exception paths enable
		// them here.
		this.btnAdd.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try 
				{
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					
					DocumentationOf objDocumentationOf = getEntry();
					
					if(validateEntry(objDocumentationOf) == true)
					{
						// Add the entry to the table
						boolean bolIsUpdate = false;
						// A non-empty edit id means the form was filled by editEntry, so the row
						// with that id is replaced instead of a new one being added.
						if((strEditId != null) && (strEditId.equals("") == false))
							bolIsUpdate = true;
						
						addEntry(objDocumentationOf, bolIsUpdate);
						
						// Clear all components
						clearComponents();
					}
					else
					{
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					// Failures are not rethrown; they are shown in an error popup with the stack
					// trace, and the buttons are enabled again so the user can retry.
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + DocumentationOfSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});
		
		this.btnClear = ComponentUtilities.createButton("button.clear");
		this.btnClear.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try 
				{
					// Clear all components
					clearComponents();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + DocumentationOfSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		// The Add and Clear buttons share one right-aligned panel that sits next to the validation
		// messages.
		FlowPanel	pnlButtonPanel	= new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(this.btnAdd);
		pnlButtonPanel.add(this.btnClear);
		
		// Add the components to the panel
		this.pnlSection.addCenter(this.tblOverview);
		// Controls are placed as left/right pairs; the empty FlowPanel fills the right cell beside
		// the service event, so the from and to dates share the next row.
		this.pnlSection.addLeft(this.lblServiceEvent, this.cbxServiceEvent);
		this.pnlSection.addRight(new FlowPanel());
		this.pnlSection.addLeft(this.lblDateFrom, this.datDateFrom);
		this.pnlSection.addRight(this.lblDateTo, this.datDateTo);
		this.pnlSection.addLeft(this.lblOrganization, this.cbxOrganization);
		this.pnlSection.addRight(this.lblUser, this.cbxUser);
		this.pnlSection.addLeft(this.htmlValidation);
		this.pnlSection.addRight(pnlButtonPanel);
		
		//Default Values
		setDefaultValues();
	}
	
	/**
	 * Preselects the current user's login organization by its OID and does nothing when there is
	 * no user, no organization or an empty OID; it runs after init and after every clear, so
	 * clearing restores this default rather than leaving the organization combo empty.
	 */
	private void setDefaultValues() throws Exception
	{
	  //Preselect the login organization of the current user in the combobox
	  SpiritUserClientDto objUser = MainForm.getInstance().getUser();
	  SpiritOrganisationClientDto objOrganization = (objUser != null ? objUser.getLoginOrganisation() : null);
	  
	  if(objOrganization != null)
	  {
	    String strOID = objOrganization.getOid();
	    if(strOID != null && strOID.equals("") == false)
	      ((ValueSetDataProvider) this.cbxOrganization.getDataProvider()).setSelected(strOID);
	  }
	}

	/**
	 * Appends the given entries to any rows already present without clearing them first; a null or
	 * empty list changes nothing, and the section status is not refreshed in that case.
	 */
	public void setSectionEntries(List<DocumentationOf> objDocumentationOfList) throws Exception
	{
		if((objDocumentationOfList != null) && (objDocumentationOfList.isEmpty() == false))
		{
			for(DocumentationOf objDocumentationOf : objDocumentationOfList)
			{
				String	strId	= this.tblOverview.addEntry(getTableEntry(objDocumentationOf));
				this.objDocumentationOfMap.put(strId, objDocumentationOf);
			}
			this.changeSectionStatus();
		}
	}
	
	/**
	 * The column order here must match the order of the values built in getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String>	objHeaderList	= new ArrayList<String>();
    objHeaderList.add(strLabelPrefix + "serviceEvent");
    objHeaderList.add(strLabelPrefix + "dateFrom");
    objHeaderList.add(strLabelPrefix + "dateTo");
    objHeaderList.add(strLabelPrefix + "organization");
    objHeaderList.add(strLabelPrefix + "user");
    return objHeaderList;
	}

	/**
	 * Builds the five display cells for one entry, or an empty list for null. Only the first
	 * performer is shown, for example an entry with no performers gives [event display, from, to,
	 * "", ""].
	 */
	private List<String> getTableEntry(DocumentationOf objDocumentationOf) throws Exception
	{
		List<String>	objValueList	= new ArrayList<String>();
		if(objDocumentationOf != null)
		{
			objValueList.add((objDocumentationOf.getServiceEventCode() != null) ? objDocumentationOf.getServiceEventCode().getDisplay() : "");
			objValueList.add(DateTimeMapper.getInstance().formatDate(objDocumentationOf.getEffectiveTime()));
			objValueList.add(DateTimeMapper.getInstance().formatDate(objDocumentationOf.getEndTime()));
			
			if((objDocumentationOf.getPerformerList() != null) && (objDocumentationOf.getPerformerList().isEmpty() == false))
			{
			  MedicalPerson objMedicalPerson = objDocumentationOf.getPerformerList().get(0);
			  
        IPerson objPerson = objMedicalPerson.getPerson();
        
	      // The organization cell comes from the performer's login organization, which getEntry
	      // sets to the organization selected in the combo.
	      IOrganization objOrganization = (objPerson != null ? objPerson.getLoginOrganisation() : null);
	      objValueList.add(objOrganization != null ? objOrganization.getOrganisationName() : "");
	      
	      // The user cell uses the MedicalPerson's name and is empty when the performer has no
	      // person.
	      objValueList.add(objPerson != null ? objMedicalPerson.getPersonName() : "");
			}
			else
			{
			  objValueList.add("");
        objValueList.add("");
			}
		}
		return objValueList;
		
	}

	/**
	 * Builds a new DocumentationOf on every call from the current control values. A performer is
	 * added only when both an organization and a user are selected. The selected user's DTO is
	 * wrapped in a new SpiritUserClientDto whose login organization is set to the selected
	 * organization, and getTableEntry and editEntry later read the organization back from there.
	 * The performer is stamped with the current time and the "PRF" code.
	 */
	@Override
	protected DocumentationOf getEntry() throws Exception
	{
		DocumentationOf objDocumentationOf = new DocumentationOf();
		ConceptDescriptor objServiceEventCode = (ConceptDescriptor) this.cbxServiceEvent.selectedCustom();
		Date dateTo = this.datDateTo.getValue();
		Date dateFrom = this.datDateFrom.getValue();

		objDocumentationOf.setServiceEventCode(objServiceEventCode);
		objDocumentationOf.setEffectiveTime(dateFrom);
		objDocumentationOf.setEndTime(dateTo);

    // Medical Person
    Code objOrganizationCode = (Code) ((ValueSetDataProvider) this.cbxOrganization.getDataProvider()).selected();
    if(objOrganizationCode != null)
    {
      // The cast relies on the organization combo's data provider returning OrgCodeItem codes; the
      // user combo below relies on UserCodeItem in the same way.
      OrgCodeItem objOrgCodeItem = (OrgCodeItem) objOrganizationCode;
      SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();
      
      Code objUserCode = (Code) ((ValueSetDataProvider) this.cbxUser.getDataProvider()).selected();
      if(objUserCode != null)
      {
        UserCodeItem objUserCodeItem = (UserCodeItem) objUserCode;
        SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
        objUser.setLoginOrganisation(objOrganization);

        objDocumentationOf.getPerformerList().add(new MedicalPerson(new Date(), objUser, "PRF"));
      }
    }

		return objDocumentationOf;
	}

	/**
	 * This method perform specific validations for the current section.<br>
	 * Any empty fields (not being "requiered") are not validated!
	 */
	@Override
	protected boolean validateEntry(Object object) throws Exception
	{
		// A null entry, or one whose hasValue is false, is rejected with the "no input" message.
		// Otherwise each failed check adds one HTML bullet, and all messages are shown together.
		DocumentationOf objDocumentationOf = (DocumentationOf) object;
		
		boolean	bolIsValid				= true;
		String	strValidationResult	= "";
		
		if((objDocumentationOf != null) && (objDocumentationOf.hasValue() == true))
		{
			//
			// Validate date from
			//
			boolean bolIsValidDateFrom = true;
			// The typed text is checked, not the Date stored in the entry, so text that did not
			// turn into a Date is still reported.
			if(DateTimeMapper.getInstance().validateDate(this.datDateFrom.getTextBox().getText(), false) == false)
			{
				this.lblDateFrom.addStyleName("header6_invalid");
				strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
				bolIsValid = false;
				bolIsValidDateFrom = false;
			}
			else
			{
				this.lblDateFrom.removeStyleName("header6_invalid");
			}
			
			//
			// Validate date to
			//
			boolean bolIsValidtDateTo = true;
			if(DateTimeMapper.getInstance().validateDate(this.datDateTo.getTextBox().getText(), false) == false)
			{
				this.lblDateTo.addStyleName("header6_invalid");
				strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
				bolIsValid = false;
				bolIsValidtDateTo = false;
			}
			else
			{
				this.lblDateTo.removeStyleName("header6_invalid");
			}
			
			//
			// Validate date range;
			//
			if(DateTimeMapper.getInstance().validateDateRange(objDocumentationOf.getEffectiveTime(), objDocumentationOf.getEndTime()) == false)
			{
				this.lblDateFrom.addStyleName("header6_invalid");
				this.lblDateTo.addStyleName("header6_invalid");
				strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
				bolIsValid = false;
			}
			else
			{
				if(bolIsValidDateFrom == true)
					this.lblDateFrom.removeStyleName("header6_invalid");
				if(bolIsValidtDateTo == true)
					this.lblDateTo.removeStyleName("header6_invalid");
			}
		}
		 
		else
		{
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.no.input") + "<br/>";
			bolIsValid = false;
		}
		
		// Replaces the previous messages; after a fully valid entry this sets an empty string and
		// clears them.
		this.htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}
	
	/**
	 * Clears any invalidation style
	 */
	private void clearStyles() throws Exception
	{
		this.lblDateFrom.removeStyleName("header6_invalid");
		this.lblDateTo.removeStyleName("header6_invalid");
	}

	/**
	 * An update keeps the same row id and replaces both the table cells and the map value; a new
	 * entry is stored under whatever id the table hands back.
	 */
	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception
	{
		DocumentationOf objDocumentationOf = (DocumentationOf) object;

		if(bolIsUpdate == true)
		{
			this.tblOverview.updateEntry(this.strEditId, getTableEntry(objDocumentationOf));
			this.objDocumentationOfMap.put(this.strEditId, objDocumentationOf);
		}
		else
		{
			String strId = this.tblOverview.addEntry(getTableEntry(objDocumentationOf));
			this.objDocumentationOfMap.put(strId, objDocumentationOf);
		}
	}

	/**
	 * Loads a stored entry back into the controls and returns false, leaving the edit id
	 * unchanged, if the id is unknown. The organization is selected by its OID and the user by the
	 * first value of the person's uid array.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		DocumentationOf optionExists = this.objDocumentationOfMap.get(strId);

		if(optionExists != null)
		{
			// Set the correct user controls
			this.cbxServiceEvent.setSelectedCustom(optionExists.getServiceEventCode());
			this.datDateFrom.setValue(optionExists.getEffectiveTime());
			this.datDateTo.setValue(optionExists.getEndTime());
			
			if((optionExists.getPerformerList() != null) && (optionExists.getPerformerList().isEmpty() == false))
			{
        MedicalPerson objPerformer = optionExists.getPerformerList().get(0);
        
        IPerson objPerson = (objPerformer != null ? objPerformer.getPerson() : null);
        if(objPerson != null)
        {
          //Organization
          IOrganization objOrganization = objPerson.getLoginOrganisation();
          if(objOrganization != null)
          {
            ((ValueSetDataProvider) this.cbxOrganization.getDataProvider()).setSelected(objOrganization.getOid());
          }
          
          //User
          String strUid = (objPerson.getUid() != null && objPerson.getUid().length > 0 ? objPerson.getUid()[0] : null);
          if(strUid != null)
          {
            ((ValueSetDataProvider) this.cbxUser.getDataProvider()).setSelected(strUid);
          }
        }
    }
			
			// Set only after the controls are filled, so the next Add is treated as an update of
			// this row.
			this.strEditId = strId;
			
			return true;
		}
		return false;
	}

	/**
	 * If the table cannot remove the row, an exception is thrown and the map is left untouched.
	 * When the removed row is the one being edited, the form is cleared so that a later Add does
	 * not try to update a deleted id.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception
	{
		boolean bolRemoved = this.tblOverview.removeEntry(strId);
		if(bolRemoved == true)
		{
			this.objDocumentationOfMap.remove(strId);
			
			if(strId.equals(this.strEditId))
				this.clearComponents();
			
			this.changeSectionStatus();
			
			return bolRemoved;
		}
		throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}

	/**
	 * Returns a new list, so the caller can change it without affecting the section; its order
	 * follows the HashMap and not the table.
	 */
	public List<DocumentationOf> getEntryList() throws Exception
	{
		return new ArrayList<DocumentationOf>(this.objDocumentationOfMap.values());
	}

	/**
	 * Leaves edit mode and empties every control, the messages and the invalid styles. It enables
	 * both buttons again and refreshes the section status before the default organization is
	 * reselected.
	 */
	@Override
	public void clearComponents() throws Exception
	{
		this.strEditId = "";

		((ValueSetDataProvider) this.cbxServiceEvent.getDataProvider()).clearSelection();
		((ValueSetDataProvider) this.cbxOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider) this.cbxUser.getDataProvider()).clearSelection();
		this.datDateFrom.setValue(null);
		this.datDateTo.setValue(null);
		
		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);
		this.htmlValidation.setHTML("");
		
		this.changeSectionStatus();
		this.clearStyles();
		
		//Default Values
		setDefaultValues();
	}

	/**
	 * Removes every row and stored entry, then resets the form the same way as Clear.
	 */
	@Override
	public void reset() throws Exception
	{
		this.tblOverview.clearTable();
		this.objDocumentationOfMap.clear();
		this.clearComponents();
	}

	/**
	 * Dispatches table row buttons by their action string; any action other than "remove" or
	 * "edit" throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();
		if(strButtonAction.equals("remove") == true)
		{
			this.removeEntry(objPushButton.getId());
		}
		else if(strButtonAction.equals("edit") == true)
		{
			// The form is cleared first, so values that the edited entry lacks fall back to blanks
			// or to the default organization and do not carry over from earlier input.
			this.clearComponents();
			
			this.editEntry(objPushButton.getId());
		}
		else
		{
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	/**
	 * Context menus are not supported here, so any selection only shows an error popup.
	 */
	public void onStatusContextSelect(String strItemValue)
	{
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
	}

	/**
	 * Content is judged from the entry map, not from the table rows.
	 */
	public boolean hasContent()
	{
		if(this.objDocumentationOfMap.isEmpty() == false)
		{
			return true;
		}
		return false;
	}
	
	/**************************************************************************
	 * 																					GLOBALIZATION
	 **************************************************************************/
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// Localize table
		this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		
		// Localize section labels
		this.changeLanguage(objLanguageProperties);
	}
	
	/**
	 * Unlike the initial language callback, this also relabels the three combos. It passes them
	 * the label texts, so changeLanguage has to run first for those labels to carry the new
	 * language.
	 */
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// Localize table
		this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		// Localize section labels
		this.changeLanguage(objLanguageProperties);
		this.cbxOrganization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblOrganization.getText());
		this.cbxServiceEvent.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblServiceEvent.getText());
		this.cbxUser.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblUser.getText());
	}
	
	/**
	 * Sets each label and button from the same keys used at creation, after the base class updates
	 * the section title.
	 */
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		// Change title
		super.changeLanguage(objLanguageProperties);
		
		// Change labels
		this.lblServiceEvent.setText(objLanguageProperties.getString(strLabelPrefix + "serviceEvent"));
		this.lblOrganization.setText(objLanguageProperties.getString(strLabelPrefix + "organization"));
		this.lblUser.setText(objLanguageProperties.getString(strLabelPrefix + "user"));
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));

		// Change buttons
		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
