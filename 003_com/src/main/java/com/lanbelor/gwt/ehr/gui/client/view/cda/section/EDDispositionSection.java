/*
 * Edits encounter dispositions in a form: disposition code, description, start and end dates,
 * performing organisation and user, receiving organisation and participant, and transport mode.
 * getEntry turns the fields into an EncounterDisposition, and validateEntry checks it while
 * marking invalid labels. In multi mode the Add button stores checked entries in an overview table
 * and in a map keyed by row id. Row buttons reach onClick to edit or remove rows, and strEditId
 * decides between update and insert. In single mode the form itself is the entry, and listeners
 * keep the title status current.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.entry.EncounterDisposition;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.TransportMode;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.SComboMultiSelector;
import com.lanbelor.gwt.valueset.client.SComboSelectorItem;
import com.lanbelor.gwt.valueset.client.SValueSetCombo;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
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

public class EDDispositionSection extends EntrySection<EncounterDisposition> implements SpiritPushListener
{
	
	//---------------------------------------------------------- Variables
	private static String strLabelPrefix = "section.ed.disposition.";    
	/**
	 * Suffix marking a required field. setPerformerLabel removes every occurrence of it with
	 * String.replace before appending it again, so any translated performer label that contains
	 * this text elsewhere would lose it there too.
	 */
	private static String strRequiredFlag = " *"; 
	/**
	 * Result of the last setPerformerLabel call. changeLanguage reads it so that translated
	 * performer labels keep the required flag while the event counts as active or finished.
	 */
	boolean bolIsActiveOrFinish = false;
	
	/**
	 * Table row id of the entry being edited, or the empty string when the form holds a new entry;
	 * the Add handler treats a non-empty value as an update.
	 */
	private String strEditId;
	
	/**
	 * Entries shown in the overview table, keyed by the row id the table returned. In multi mode
	 * this map, not the table, is what getEntryList returns.
	 */
	private HashMap<String, EncounterDisposition> objEncounterDispositionMap;
	
	/**
	 * Fixed in the constructor: true builds the table and Add button, false edits a single entry
	 * directly in the form.
	 */
	private boolean bolIsMulti;
	
	/**
	 * Overview table, created only in multi mode and null otherwise, which reset and the language
	 * methods check for.
	 */
	private SpiritEntryTable tblOverview;
	
	// Disposition code
	private Label lblDispositionCode; 
	private SValueSetComboConceptDescriptor cbxDispositionCode; 
	
	// Description
	private Label lblDescription;
	private TextArea txtDescription;
	
	// Date from
    private Label lblDateFrom;
    private DateBox datDateFrom;
    
    // Date To
    private Label lblDateTo;
    private DateBox datDateTo;
	
	// Performing Organization
	private Label lblPerformingOrganization;
    private SValueSetCombo cbxPerformingOrganization;
    
    // Performer
	private Label lblPerformer;
    private SValueSetCombo cbxPerformer;
	
	// Receiving Organization
	private Label lblReceivingOrganization;
    private SValueSetCombo cbxReceivingOrganization;
    
    // Receiving Participant
	private Label lblReceivingParticipant;
    private SValueSetCombo cbxReceivingParticipant;
    
	// Routes to
	private Label lblTransportMode;
    private SValueSetComboConceptDescriptor cbxTransportMode; 
    
	// Field for displaying the section which is highlighted due to an error
	private HTML htmlValidation;
	
	/**
	 * Created only in multi mode; it stays null in single mode, so code that touches it checks for
	 * null first.
	 */
	private Button btnAdd;
	private Button btnClear;
	//------------------------------------------------------ Constructor
	
	public EDDispositionSection(boolean bolRequiredSection, boolean bolIsMulti) throws Exception
	{		
		// objSection, pnlSection and pnlTitle used in this class are not declared here and are
		// inherited; the superclass receives the key base, the required flag and a new empty data
		// section.
		super("section.ed.disposition", bolRequiredSection, new com.lanbelor.cda.base.data.section.EDDispositionSection());
		
		objEncounterDispositionMap = new HashMap<String, EncounterDisposition>();
		strEditId = "";
		// bolIsMulti must be set before init, which branches on it to build either the table and
		// Add button or the single-entry listeners.
		this.bolIsMulti = bolIsMulti;
		
		init();
		
		initSectionStatus();
	}
		
	//---------------------------------------------------- Initialization
	private void init() throws Exception
	{

		// Disposition code
		lblDispositionCode = new Label(strLabelPrefix + "disposition" + strRequiredFlag);
		// The labels start out holding the raw language key, plus the flag for required fields;
		// changeLanguage later replaces them with translated text.
		cbxDispositionCode = FormsComboBoxUtilities.createEncounterDispositionCombobox(true);
		
		// Description
		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
		
		// Date from
		lblDateFrom = new Label(strLabelPrefix + "dateFrom" + strRequiredFlag);
		datDateFrom = new DateBox();
		// Both date boxes take their format from the section's shared date-time mapper, which
		// validateEntry also uses to check their text.
		getDateTimeMapper().setDateTimeFormat(datDateFrom);

	    // Date to
		lblDateTo = new Label(strLabelPrefix + "dateTo");
	    datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateTo);
		
		// One configuration flag under the body configuration decides whether the organisation
		// combos show code and text; the same value goes to both the performing and the receiving
		// organisation combos.
		boolean bolShowCodeAndText = ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, "EDDispositionOrganizationShowCode");
		
		// Performing Organization
		lblPerformingOrganization = new Label(strLabelPrefix + "performing.organization");
		cbxPerformingOrganization = FormsComboBoxUtilities.createOrganizationCombobox(bolShowCodeAndText, false);
		
		// Performer
		lblPerformer = new Label(strLabelPrefix + "performer");
		cbxPerformer = FormsComboBoxUtilities.createUserCombobox(false);
		
		// Routes to
		lblTransportMode = new Label(strLabelPrefix + "transportation");
		cbxTransportMode = FormsComboBoxUtilities.createTransportModeCombobox(false);
		
		/*
		 * Selector Item to filter users based on selected organisation
		 */
		Map<String,String> objPerformingAttrFilter = new HashMap<String,String>();
		// The performing organisation provider only offers organisations whose attribute filter
		// matches displayable=true.
		objPerformingAttrFilter.put("displayable", "true");
		((ValueSetDataProvider)cbxPerformingOrganization.getDataProvider()).setAttributeFilter(objPerformingAttrFilter);
		
		//Performer
		SComboMultiSelector objPerformerMultiComboSelector = new SComboMultiSelector(true);
		
		//Performer - Parent: Organisation
		SComboSelectorItem  performerOrgSelector = new SComboSelectorItem(cbxPerformingOrganization,new ArrayList<SValueSetCombo>(),null,false);
		// The organisation combo is the parent item and lists the performer combo as its child;
		// the performer item below also depends on the organisation combo, so the user list
		// follows the chosen organisation.
		performerOrgSelector.childs().add(cbxPerformer);
		
		objPerformerMultiComboSelector.add(performerOrgSelector);
		
		//Performer - Child: User
		SComboSelectorItem  performerSelector = new SComboSelectorItem(cbxPerformer,null,new ArrayList<SValueSetCombo>(),false);
		// The performer combo is filtered by the selected organisation through the "key" and
		// "organizations" names given here; the receiving pair below repeats the same wiring.
		performerSelector.addFilter(cbxPerformingOrganization, "key", "organizations");
		performerSelector.dependsOn().add(cbxPerformingOrganization);
		
		objPerformerMultiComboSelector.add(performerSelector);
		objPerformerMultiComboSelector.toggleState(null);
		
		// Receiving Organization
		lblReceivingOrganization = new Label(strLabelPrefix + "receiving.organization");
		cbxReceivingOrganization = FormsComboBoxUtilities.createOrganizationCombobox(bolShowCodeAndText, false);
		
		// Receiving Participant
		lblReceivingParticipant = new Label(strLabelPrefix + "receiving.participant");
		cbxReceivingParticipant = FormsComboBoxUtilities.createUserCombobox(false);

		/*
		 * Selector Item to filter users based on selected organisation
		 */
		Map<String,String> objReceivingAttrFilter = new HashMap<String,String>();
		// The same displayable filter and parent-child wiring are applied to the receiving
		// organisation and participant combos, using a separate multi-selector.
		objReceivingAttrFilter.put("displayable", "true");
		((ValueSetDataProvider)cbxReceivingOrganization.getDataProvider()).setAttributeFilter(objReceivingAttrFilter);
		
		//Receiving Participant
		SComboMultiSelector objParticipantMultiComboSelector = new SComboMultiSelector(true);
		
		//Receiving Participant - Parent: Organisation
		SComboSelectorItem  participantOrgSelector = new SComboSelectorItem(cbxReceivingOrganization,new ArrayList<SValueSetCombo>(),null,false);
		participantOrgSelector.childs().add(cbxReceivingParticipant);
		
		objParticipantMultiComboSelector.add(participantOrgSelector);
		
		//Receiving Participant - Child: User
		SComboSelectorItem  participantSelector = new SComboSelectorItem(cbxReceivingParticipant,null,new ArrayList<SValueSetCombo>(),false);
		participantSelector.addFilter(cbxReceivingOrganization, "key", "organizations");
		participantSelector.dependsOn().add(cbxReceivingOrganization);
		
		objParticipantMultiComboSelector.add(participantSelector);
		objParticipantMultiComboSelector.toggleState(null);
		

        // In multi mode, Add builds entries and stores them; in single mode, listeners instead
        // keep the title status in step with the fields.
        if(bolIsMulti) {
        	// Create table for overview
    		tblOverview = new SpiritEntryTable(this, getTableHeader());
    		
            btnAdd = ComponentUtilities.createButton("button.add");
            btnAdd.addClickHandler(new ClickHandler() {
        		public void onClick(ClickEvent event)
        		{
        			try
        			{
        				// Both buttons are disabled while the entry is processed. On success
        				// clearComponents enables them again, and every other path below enables
        				// them directly.
        				btnClear.setEnabled(false);
        				btnAdd.setEnabled(false);
        				
        				// get the input
        				EncounterDisposition objEncounterDisposition = getEntry();
        				
        				// add the entry if all fields are set correctly
        				if(objEncounterDisposition != null && validateEntry(objEncounterDisposition)) 
        				{
        					boolean bolIsUpdate = false;
        					// A non-empty strEditId, set by editEntry, means the form holds an
        					// existing row, so the entry replaces that row instead of adding a new
        					// one.
        					if(strEditId != null && !strEditId.equals(""))
        					{
        						bolIsUpdate = true;
        					}
        					
        					addEntry(objEncounterDisposition, bolIsUpdate, true);
        					
            				// clear fields
        					clearComponents();
        				} 
        				else
        				{
        					 // Either getEntry returned null because the entry had no value, or
        					 // validation failed; marked labels and messages stay visible and the
        					 // fields keep their input for correction.
        					 btnClear.setEnabled(true);
        					 btnAdd.setEnabled(true);
        				}				
        			}
        			catch(Exception e)
        			{
        				e.printStackTrace();
        				
        				new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
        				
        				btnClear.setEnabled(true);
        				btnAdd.setEnabled(true);
        			}
        		}
        	});
        } else {
        	
        	// Single mode: changing the start date recomputes the performer required flags and the
        	// title status.
        	datDateFrom.addValueChangeHandler(new ValueChangeHandler<Date>() {
    			
    			public void onValueChange(ValueChangeEvent<Date> event) {
    				try
    				{
    					setPerformerLabel();
    					
    					// Status rule shared with the disposition listener below. A code and a
    					// start date give complete; otherwise a required section shows required
    					// and an optional one shows optional. Example: code chosen, start date
    					// cleared, required section gives required.
    					if(cbxDispositionCode.selected() != null && datDateFrom.getValue()!= null)
        				{
    						pnlTitle.onStatusChange(EnumSectionStatus.complete);
        				}
        				else if(isRequiredSection()) 
        				{
            				pnlTitle.onStatusChange(EnumSectionStatus.required);
        				}
        				else
        				{
        					pnlTitle.onStatusChange(EnumSectionStatus.optional);
        				}
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					
    					new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
    				}
        				
    			}
    		});
    
    		// The end date only affects the performer flags, because the status rule uses just the
    		// code and the start date.
    		datDateTo.addValueChangeHandler(new ValueChangeHandler<Date>() {
    			
    			public void onValueChange(ValueChangeEvent<Date> event) {
    				try
    				{
    					setPerformerLabel();
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					
    					new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
    				}
    			}
    		});
    		
    		((ValueSetDataProvider)cbxDispositionCode.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {

    			// Applies the same status rule as the start-date handler, but uses the new
    			// selection handed to the listener instead of reading the combo.
    			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal)
    			{
    				try
    				{
    					if(newSelected != null && datDateFrom.getValue()!= null)
        				{
        					pnlTitle.onStatusChange(EnumSectionStatus.complete);
        				}
        				else if(isRequiredSection()) 
        				{
            				pnlTitle.onStatusChange(EnumSectionStatus.required);
        				}
        				else
        				{
        					pnlTitle.onStatusChange(EnumSectionStatus.optional);
        				}
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					
    					new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
    				}
    			}
    		});
    		
    		// Single mode has neither table nor Add button; the layout and language code below
    		// check both for null.
    		tblOverview = null;
    		btnAdd = null;
        }
		
		// Create HTML panel for validation
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		// Create buttons
	    btnClear = ComponentUtilities.createButton("button.clear");
	    // Clear exists in both modes. In multi mode it also abandons an edit, because
	    // clearComponents resets strEditId.
	    btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				try
				{
					clearComponents();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
	    
	    // Create panel for buttons
	    FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        // Add precedes Clear in the right-aligned button row, and it is added only when it exists.
        if(btnAdd != null) {
        	pnlButtonPanel.add(btnAdd);
        }
        pnlButtonPanel.add(btnClear);
        
        // insert components
        if(tblOverview != null)
		{
        	// The table is added before the field pairs; each addLeft call below is followed by a
        	// matching addRight.
        	pnlSection.addCenter(tblOverview);
		}
        
        pnlSection.addLeft(lblDispositionCode, cbxDispositionCode);
        pnlSection.addRight(lblDescription, txtDescription, 1);

    	pnlSection.addLeft(lblDateFrom, datDateFrom);
    	pnlSection.addRight(lblDateTo, datDateTo);
        
        pnlSection.addLeft(lblPerformingOrganization, cbxPerformingOrganization);
        pnlSection.addRight(lblPerformer, cbxPerformer);
        
        pnlSection.addLeft(lblReceivingOrganization, cbxReceivingOrganization);
        pnlSection.addRight(lblReceivingParticipant, cbxReceivingParticipant);
        
        pnlSection.addLeft(lblTransportMode, cbxTransportMode);
        // An empty panel fills the right slot beside transport mode, so the left and right calls
        // stay in pairs.
        pnlSection.addRight(new FlowPanel());
        
        pnlSection.addLeft(htmlValidation);
        pnlSection.addRight(pnlButtonPanel);

	}
	
	private List<String> getTableHeader() throws Exception
	{
		// Nine column keys. Their order must match the nine values getTableEntry builds for each
		// row.
		List<String> objHeaderList = new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix + "disposition");
		objHeaderList.add(strLabelPrefix + "description");
		
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");
		
		objHeaderList.add(strLabelPrefix + "performing.organization");
		objHeaderList.add(strLabelPrefix + "performer");
		
		objHeaderList.add(strLabelPrefix + "receiving.organization");
		objHeaderList.add(strLabelPrefix + "receiving.participant");
		
		objHeaderList.add(strLabelPrefix + "transport.mode");
		
		return objHeaderList;
	}

	@SuppressWarnings("deprecation")
	private List<String> getTableEntry(EncounterDisposition objEncounterDisposition) throws Exception
	{	
		// Returns an empty list for a null entry. Otherwise it returns exactly nine strings in
		// header order, with empty strings for missing parts.
		List<String> objValueList = new ArrayList<String>();
		
		if(objEncounterDisposition != null)
		{			
			objValueList.add(objEncounterDisposition.getDispositionCode() != null ? objEncounterDisposition.getDispositionCode().getDisplay() : "");
			objValueList.add(objEncounterDisposition.getDescription());
			
			// Both dates are formatted by the shared mapper; how a null end date is shown depends
			// on formatDate.
			objValueList.add(getDateTimeMapper().formatDate(objEncounterDisposition.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objEncounterDisposition.getEndTime()));

			if(objEncounterDisposition.getPerformer() != null)
			{	
				// The organisation column comes from the performer's login organisation, which
				// getEntry fills from the organisation combo. A performer without a person yields
				// two empty columns, even if an organisation had been picked.
				IPerson objPerformer = objEncounterDisposition.getPerformer().getPerson();
				
				IOrganization objPerformingOrganization = objPerformer != null ? objPerformer.getLoginOrganisation() : null;
				
				objValueList.add(objPerformingOrganization != null ? objPerformingOrganization.getOrganisationName() : "");
				objValueList.add(objPerformer != null ? objEncounterDisposition.getPerformer().getPersonName() : "");
			}
			else
			{
				objValueList.add("");
				objValueList.add("");
			}
			
			// The receiving side fills its two columns the same way as the performer side.
			if(objEncounterDisposition.getReceivingParticipant() != null)
			{	
				IPerson objReceivingParticipant = objEncounterDisposition.getReceivingParticipant().getPerson();
				
				IOrganization objReceivingOrganization = objReceivingParticipant != null ? objReceivingParticipant.getLoginOrganisation() : null;
				
				objValueList.add(objReceivingOrganization != null ? objReceivingOrganization.getOrganisationName(): "");
				objValueList.add(objReceivingParticipant != null ? objEncounterDisposition.getReceivingParticipant().getPersonName() : "");
			}
			else
			{
				objValueList.add("");
				objValueList.add("");
			}
			
			// The transport column needs the transport, its mode and a mode with a value; any
			// missing link gives an empty cell.
			if(objEncounterDisposition.getTransport() != null && objEncounterDisposition.getTransport().getTransportMode() != null && objEncounterDisposition.getTransport().getTransportMode().hasValue())
			{
				objValueList.add(objEncounterDisposition.getTransport().getTransportMode().getDisplay());
			}
			else
			{
				objValueList.add("");
			}
		}
		
		return objValueList;
	}
	
	@Override
	public void setSectionEntries(List<EncounterDisposition> objEncounterDispositionList) throws Exception
	{
		// Null or empty input changes nothing, not even the status.
		if(objEncounterDispositionList != null && !objEncounterDispositionList.isEmpty())
		{
			if(bolIsMulti) {
				// add the entries to the table
				for(EncounterDisposition objEncounterDisposition:objEncounterDispositionList)
				{
					// The table assigns the row id. That id then keys the map, so the edit and
					// remove buttons can find the entry.
					String strId = tblOverview.addEntry(getTableEntry(objEncounterDisposition));
					
					objEncounterDispositionMap.put(strId, objEncounterDisposition);
				}
			} else {
				if(objEncounterDispositionList.size() > 0) {
					// Single mode shows only the first entry; any further entries in the list are
					// not used.
					setValues(objEncounterDispositionList.get(0));
				}
			}
			
			// DateBox.setValue in setValues does not fire value-change events, so the date
			// listeners do not run and the status is refreshed here instead.
			changeSectionStatus();		
		}
	}
	
	@Override
	protected EncounterDisposition getEntry() throws Exception
	{	
		EncounterDisposition objEncounterDisposition = new EncounterDisposition();

		// Every field is read into a new EncounterDisposition. Performer, receiving participant
		// and transport are only set when something was chosen for them.
		ConceptDescriptor objDispositionCode = (ConceptDescriptor)cbxDispositionCode.selectedCustom();
		String strDescription = txtDescription.getText();	
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();	
		
		objEncounterDisposition.setDispositionCode(objDispositionCode);
		objEncounterDisposition.setDescription(strDescription);
		objEncounterDisposition.setEffectiveTime(objDateFrom);
		objEncounterDisposition.setEndTime(objDateTo);
		
		// Performer
		Code objPerformingOrganizationCode =  (Code) ((ValueSetDataProvider)cbxPerformingOrganization.getDataProvider()).selected();
		// A performer is only built when a performing organisation is selected; a user picked
		// without an organisation is not read.
		if(objPerformingOrganizationCode != null)
		{
			MedicalPerson objMedicalPerson = new MedicalPerson();
			
			// The casts expect the organisation provider to yield OrgCodeItem codes and the user
			// provider to yield UserCodeItem codes; any other code type throws ClassCastException.
			OrgCodeItem objOrgCodeItem = (OrgCodeItem) objPerformingOrganizationCode;
			SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();
			
			Code objPerformerCode =  (Code) ((ValueSetDataProvider)cbxPerformer.getDataProvider()).selected();
			// Without a selected user the MedicalPerson is set with no person, so getTableEntry
			// and setValues find no organisation for it.
			if(objPerformerCode != null)
			{
				UserCodeItem objUserCodeItem = (UserCodeItem) objPerformerCode;
				
				SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
				// The selected organization is written into a copy of the user DTO from the combo's
				// code item, which is how getTableEntry and setValues later find the organization.
				objUser.setLoginOrganisation(objOrganization);
				
				objMedicalPerson.setPerson(objUser);
			}
			
			objEncounterDisposition.setPerformer(objMedicalPerson);
		}
		
		// Receiving Participant
		Code objReceivingOrganizationCode =  (Code) ((ValueSetDataProvider)cbxReceivingOrganization.getDataProvider()).selected();
		// The receiving side follows the same rules as the performer block above.
		if(objReceivingOrganizationCode != null)
		{
			MedicalPerson objMedicalPerson = new MedicalPerson();
			
			OrgCodeItem objOrgCodeItem = (OrgCodeItem) objReceivingOrganizationCode;
			SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();
			
			Code objParticipantCode =  (Code) ((ValueSetDataProvider)cbxReceivingParticipant.getDataProvider()).selected();
			if(objParticipantCode != null)
			{
				UserCodeItem objUserCodeItem = (UserCodeItem) objParticipantCode;
				
				SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());
				objUser.setLoginOrganisation(objOrganization);
				
				objMedicalPerson.setPerson(objUser);
			}
			
			objEncounterDisposition.setReceivingParticipant(objMedicalPerson);
		}
		
		// Transportation
		ConceptDescriptor objTransport = (ConceptDescriptor) cbxTransportMode.selectedCustom();
		// A transport is attached only when the chosen concept has a value; otherwise getTransport
		// stays null.
		if(objTransport != null && objTransport.hasValue())
		{
			TransportMode objTransportMode = new TransportMode();
			objTransportMode.setTransportMode(objTransport);
			
			objEncounterDisposition.setTransport(objTransportMode);
		}
		
		// An entry with no value comes back as null, which callers treat as an empty form: Add
		// ignores it, getEntryList returns null and hasContent returns false.
		if(objEncounterDisposition.hasValue())
		{
			return objEncounterDisposition;
		}
		else
		{
			return null;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean validateEntry(EncounterDisposition objEncounterDisposition) throws Exception
	{
		// Each check either marks its label with header6_invalid or removes the mark. Date
		// problems also add a line to the HTML message, while the disposition code and performer
		// checks only mark labels.
		boolean bolIsValid = true;
		String strValidationResult = "";
		
		// Check the disposition CDA section
		if(objEncounterDisposition.getDispositionCode() != null && objEncounterDisposition.getDispositionCode().hasValue())
		{
			lblDispositionCode.removeStyleName("header6_invalid");
		}
		else
		{
			lblDispositionCode.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		// Validate date from
		boolean bolIsValidDateFrom = true;
		// The start date must have parsed to a Date and its text must pass validateDate with true.
		// The end date below is checked with false and needs no parsed value.
		if(objEncounterDisposition.getEffectiveTime() == null || !getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), true))
		{
			lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		}
		else
		{
			lblDateFrom.removeStyleName("header6_invalid");
		}

		// Validate date to
		boolean bolIsValidtDateTo = true;
		if(!getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(), false))
		{
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		}
		else
		{
			lblDateTo.removeStyleName("header6_invalid");
		}
		
		// check the date range
		if(!getDateTimeMapper().validateDateRange(objEncounterDisposition.getEffectiveTime(), objEncounterDisposition.getEndTime()))
		{
			lblDateFrom.addStyleName("header6_invalid");
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		}
		else
		{
			// A passing range check unmarks a label only if that label's own check above also
			// passed, so an earlier mark is not undone. Example: unreadable end text with a valid
			// range leaves lblDateTo marked.
			if(bolIsValidDateFrom) lblDateFrom.removeStyleName("header6_invalid");
			if(bolIsValidtDateTo) lblDateTo.removeStyleName("header6_invalid");
		}
		
		// check if medicalPerson is set when active or finished
		if(getDateTimeMapper().isEventActiveOrFinished(objEncounterDisposition.getEffectiveTime(), objEncounterDisposition.getEndTime()) && 
				(objEncounterDisposition.getPerformer() == null || !objEncounterDisposition.getPerformer().hasValue())) {
			
			// Reached when the mapper reports the event as active or finished for these dates and
			// no performer with a value exists; this matches the flags setPerformerLabel shows.
			lblPerformer.addStyleName("header6_invalid");
			lblPerformingOrganization.addStyleName("header6_invalid");
			
			bolIsValid = false;
		} else {
			lblPerformer.removeStyleName("header6_invalid");
			lblPerformingOrganization.removeStyleName("header6_invalid");
		}
		
		// Replaces any earlier message, so a passing validation also clears old text.
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}
	
	private void setPerformerLabel() throws Exception {
		// Caches the active-or-finished state for changeLanguage, then rebuilds both performer
		// labels by stripping the flag and adding it back only when required. Example: "Performer
		// *" becomes "Performer", then "Performer *" when active, or stays "Performer" otherwise.
		bolIsActiveOrFinish = getDateTimeMapper().isEventActiveOrFinished(datDateFrom.getValue(), datDateTo.getValue());
		
		String strPerformingOrganizationLabel = lblPerformingOrganization.getText().replace(strRequiredFlag, "");
		String strPerformerLabel = lblPerformer.getText().replace(strRequiredFlag, "");
		
		if(bolIsActiveOrFinish) {
			lblPerformingOrganization.setText(strPerformingOrganizationLabel + strRequiredFlag);
			lblPerformer.setText(strPerformerLabel + strRequiredFlag);
		} else {
			lblPerformingOrganization.setText(strPerformingOrganizationLabel);
			lblPerformer.setText(strPerformerLabel);
		}
	}
	
	private void clearStyles() throws Exception {
		// Removes every invalid mark validateEntry can set; clearComponents clears htmlValidation
		// separately.
		lblDispositionCode.removeStyleName("header6_invalid");
		
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
		
		lblPerformer.removeStyleName("header6_invalid");
		lblPerformingOrganization.removeStyleName("header6_invalid");
	}
	
	@Override
	protected void addEntry(EncounterDisposition objEncounterDisposition, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
	{
		// An update keeps the Identifier of the stored entry, so the row keeps its id; this
		// depends on strEditId being a key of the map.
		if(bolIsUpdate)
		{
			objEncounterDisposition.setId(objEncounterDispositionMap.get(strEditId).getId());
			tblOverview.updateEntry(strEditId, getTableEntry(objEncounterDisposition));
			
			objEncounterDispositionMap.put(strEditId, objEncounterDisposition);
		}
		else 
		{		
			// A new entry gets an Identifier from randomUUID, while the table assigns its own row
			// id, which keys the map.
			objEncounterDisposition.setId(new Identifier(randomUUID()));
			
			String strId = tblOverview.addEntry(getTableEntry(objEncounterDisposition), bolIsEditable);

			objEncounterDispositionMap.put(strId, objEncounterDisposition);
		}
	}
	
	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		// Returns false for an unknown row id and leaves strEditId unchanged.
		EncounterDisposition objEncounterDisposition = objEncounterDispositionMap.get(strId);
	
		if(objEncounterDisposition != null)
		{
			// set the fields from the object
			setValues(objEncounterDisposition);
			
			// Set only after the fields are loaded, so the next Add replaces this row.
			strEditId = strId;
			
			return true;
		}
		else 
		{
			return false;
		}
		
	}
	
	private void setValues(EncounterDisposition objEncounterDisposition) throws Exception
	{
		// set the fields from the object
		if(objEncounterDisposition != null)
		{
			// Only the parts present in the entry are written. A missing performer, participant or
			// transport leaves those fields as they were, which is why the edit action clears the
			// form first.
			cbxDispositionCode.setSelectedCustom(objEncounterDisposition.getDispositionCode());
			
			txtDescription.setText(objEncounterDisposition.getDescription());
			
			datDateFrom.setValue(objEncounterDisposition.getEffectiveTime());
			datDateTo.setValue(objEncounterDisposition.getEndTime());
			
			MedicalPerson objPerformer = objEncounterDisposition.getPerformer();
			if(objPerformer != null)
			{
				// Get the person
				IPerson objPerson = objPerformer.getPerson();
	            
				if(objPerson != null) 
				{
					// The organisation is selected by its oid and the user by the first uid. A
					// null or empty uid array leaves the user combo unchanged; the receiving block
					// below does the same.
					IOrganization objOrganization = objPerson.getLoginOrganisation();
					if(objOrganization != null) 
					{
						((ValueSetDataProvider)cbxPerformingOrganization.getDataProvider()).setSelected(objOrganization.getOid());
					}
					
					String strUid = objPerson.getUid() != null && objPerson.getUid().length > 0 ? objPerson.getUid()[0] : null;
					
					if(strUid != null) 
					{
						((ValueSetDataProvider)cbxPerformer.getDataProvider()).setSelected(strUid);
					}
				}
			}
			
			MedicalPerson objReceivingParticipant = objEncounterDisposition.getReceivingParticipant();
			if(objReceivingParticipant != null)
			{			
				// Get the person
				IPerson objPerson = objReceivingParticipant.getPerson();
	            
				if(objPerson != null) 
				{
					IOrganization objOrganization = objPerson.getLoginOrganisation();
					if(objOrganization != null) 
					{
						((ValueSetDataProvider)cbxReceivingOrganization.getDataProvider()).setSelected(objOrganization.getOid());
					}
					
					String strUid = objPerson.getUid() != null && objPerson.getUid().length > 0 ? objPerson.getUid()[0] : null;
					
					if(strUid != null) 
					{
						((ValueSetDataProvider)cbxReceivingParticipant.getDataProvider()).setSelected(strUid);
					}
				}
			}
			
			if(objEncounterDisposition.getTransport() != null)
			{
				cbxTransportMode.setSelectedCustom(objEncounterDisposition.getTransport().getTransportMode());
			}
		}
	}
	
	@Override
	protected boolean removeEntry(String strId) throws Exception
	{		
		// The table row is removed first. Only when that succeeds are the map entry and the status
		// updated; otherwise an exception names the id.
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if(bolRemoved)
		{
			objEncounterDispositionMap.remove(strId);
			// Dropping the edit id of a removed row keeps the next Add from taking the update path
			// with an id that is no longer in the map.
			if(strId.equals(strEditId))
				strEditId = "";
			
			changeSectionStatus();
			
			return bolRemoved;
		}
		else
		{
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
	}
	
	@Override
	protected List<Entry> getEntryList() throws Exception
	{
		
		if(bolIsMulti) {
			// Multi mode returns a new list of the map values. HashMap has no fixed order, so the
			// list need not follow the table order.
			return new ArrayList<Entry>(objEncounterDispositionMap.values());
		} else {
			// Single mode builds and validates the form. A null result means empty or invalid, and
			// validation marks labels as a side effect.
			EncounterDisposition objEncounterDisposition = getEntry();
			
			if(objEncounterDisposition != null && validateEntry(objEncounterDisposition))
			{
				ArrayList<Entry> objEDDispositionList = new ArrayList<Entry>();
				objEDDispositionList.add(objEncounterDisposition);
				return objEDDispositionList;
			} 
			else 
			{
				return null;
			}
		}
	}
	
	@Override
	public void clearComponents() throws Exception
	{				
		((ValueSetDataProvider)cbxDispositionCode.getDataProvider()).clearSelection();
		txtDescription.setText("");
		
		// DateBox.setValue(null) without the fire flag skips the value-change listeners, so
		// changeSectionStatus below refreshes the status instead.
		datDateTo.setValue(null);
		datDateFrom.setValue(null);
		
		((ValueSetDataProvider)cbxPerformingOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxPerformer.getDataProvider()).clearSelection();
		
		((ValueSetDataProvider)cbxReceivingOrganization.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxReceivingParticipant.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxTransportMode.getDataProvider()).clearSelection();
		
		htmlValidation.setHTML("");
		
		// Clearing always abandons an edit in progress.
		strEditId = "";
		
		// Enables the buttons again that the Add handler disabled.
		btnClear.setEnabled(true);
		if(btnAdd != null) {
			btnAdd.setEnabled(true);
		}
		
		changeSectionStatus();

		clearStyles();
	}
	
	@Override
	public void reset() throws Exception
	{
		// remove the contents from the section
		if(objSection.getEntryList() != null)
		{
			// The section's stored entry list, the table, the map and the fields are all emptied.
			objSection.getEntryList().clear();
		}
		if(tblOverview != null) {
			tblOverview.clearTable();
		}
		
		objEncounterDispositionMap.clear();
		
		clearComponents();
	}
	
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		// Row buttons in the overview table report their action and row id here. Only "remove" and
		// "edit" are handled; any other action throws.
		String strButtonAction = objPushButton.getAction();
		
		if(strButtonAction.equals("remove"))
		{
			removeEntry(objPushButton.getId());
		}
		else if(strButtonAction.equals("edit"))
		{
			// clear all components before adding new data
			clearComponents();
			
			// clearComponents runs first so that values and strEditId from earlier input do not
			// mix with the loaded row; editEntry then sets strEditId again.
			editEntry(objPushButton.getId());
		}
		else
		{
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	@Override
	public void onStatusContextSelect(String strItemValue)
	{
		// Nothing to do here
	}
	
	@Override
	public boolean hasContent()
	{
		// Multi mode counts any stored row. Single mode needs a non-null entry that also passes
		// validateEntry, which marks labels and fills htmlValidation as a side effect; an
		// exception counts as no content.
		if(bolIsMulti && !objEncounterDispositionMap.isEmpty()) {
			return true;
		} else if(!bolIsMulti) {
			try {
					EncounterDisposition objDisposition = getEntry();
					
					if(objDisposition == null) {
						return false;
					}
					return validateEntry(objDisposition);
					
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean validateSection() throws Exception {
		boolean bolIsValid = true;
		
		// Single mode: filled but invalid fields make the section incomplete whether or not it is
		// required, while empty fields leave bolIsValid true.
		if(!bolIsMulti) {
			// case that no values where added but there are entries in the input fields
			// if so, this input fields will be validated.
			EncounterDisposition objDisposition = getEntry();
			
			if(objDisposition != null) {
				bolIsValid = validateEntry(objDisposition);
			}
			
			if(!bolIsValid) {
				pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
				return false;
			} 
		} else {			
			// Multi mode: valid means at least one stored row, and only a required section fails
			// without one.
			bolIsValid = hasContent();
		}
		
		if(bolRequiredSection && !bolIsValid) {
			pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The first language delivery updates the table and the labels, but unlike onLanguageChange it
	 * does not pass label texts to the combos.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// change the language of the table
		if(tblOverview != null) {
			tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		}

		// change the language of the components 
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// change the language of the table
		if(tblOverview != null) {
			tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		}
		
		// change the language of the components 
		changeLanguage(objLanguageProperties);
		
		// changeLanguage runs first, so each combo receives the already translated label text.
		cbxDispositionCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblDispositionCode.getText());
		cbxPerformer.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblPerformer.getText());
		cbxPerformingOrganization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblPerformingOrganization.getText());
		cbxReceivingOrganization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblReceivingOrganization.getText());
		cbxReceivingParticipant.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblReceivingParticipant.getText());
		cbxTransportMode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblTransportMode.getText());
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		
		// Disposition code and start date always carry the required flag, as in init.
		lblDispositionCode.setText(objLanguageProperties.getString(strLabelPrefix + "disposition") + strRequiredFlag);
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom") + strRequiredFlag);
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));

		lblReceivingOrganization.setText(objLanguageProperties.getString(strLabelPrefix + "receiving.organization"));
		lblReceivingParticipant.setText(objLanguageProperties.getString(strLabelPrefix + "receiving.participant"));
		
		lblTransportMode.setText(objLanguageProperties.getString(strLabelPrefix + "transportation"));
		
		// The performer labels keep the required flag according to the state cached by
		// setPerformerLabel.
		lblPerformingOrganization.setText(objLanguageProperties.getString(strLabelPrefix + "performing.organization") + (bolIsActiveOrFinish ? strRequiredFlag : ""));
		lblPerformer.setText(objLanguageProperties.getString(strLabelPrefix + "performer") + (bolIsActiveOrFinish ? strRequiredFlag : ""));
		

        if(btnAdd != null) {
        	btnAdd.setText(objLanguageProperties.getString("button.add"));
        }
        
        btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
