/*
 * Builds the editing form for the procedures section of a clinical document: an overview table of
 * recorded procedures plus coded combo boxes, a description box, start and end date boxes,
 * validation output and Add/Clear buttons. Each table row id is the key into objProcedureMap,
 * which holds the Procedure shown in that row, and strEditId records which row, if any, the form
 * is editing. Add reads the form into a new Procedure with getEntry, checks it with validateEntry,
 * then stores it through addEntry as a new row or as a replacement for the edited one. Edit and
 * remove actions come back from the table through onClick. The end date is shown only for
 * completed or aborted statuses, and the status defaults to completed after a value set loads
 * asynchronously.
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
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.section.procedures.ProceduresBaseSection;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProceduresSection
extends EntrySection<Procedure>
implements SpiritPushListener
{
    /**
     * Prefix for every label, header and text key of this section; the same keys are later
     * resolved through the language properties.
     */
    private static String strLabelPrefix = "section.procedures.";
    
    /**
     * Appended to the labels of the two fields that validateEntry requires, and appended again on
     * every language change.
     */
    private static String strRequiredFlag = " *"; 
    
    /**
     * Row id of the entry loaded into the form for editing; the empty string means the form
     * describes a new entry.
     */
    private String strEditId = "";
    
    /**
     * Maps the ids returned by tblOverview.addEntry to the Procedure objects shown in those rows;
     * getEntryList and hasContent are based only on this map.
     */
    private HashMap<String, Procedure> objProcedureMap = new HashMap<String, Procedure>();
    private SpiritEntryTable tblOverview;
    
    private Label lblProcedureType;
    private SValueSetComboConceptDescriptor cbxProcedureType;
    
    private Label lblStatus;
    private SValueSetComboConceptDescriptor cbxStatus;
    
    private Label lblDescription;
    private TextArea txtDescription;
    
    private Label lblPriorityCode;
    private SValueSetComboConceptDescriptor cbxPriorityCode;
    
    private Label lblApproachSiteCode;
    private SValueSetComboConceptDescriptor cbxApproachSiteCode;
    
    private Label lblTargetSiteCode;
    private SValueSetComboConceptDescriptor cbxTargetSiteCode;
    
    private Label lblDateFrom;
    private DateBox datDateFrom;
    
    private Label lblDateTo;
    private DateBox datDateTo;
    
    private HTML htmlValidation;
    
    private Button btnAdd;
    private Button btnClear;
    
    /**
     * init must run before setSectionEntries, because building table rows needs tblOverview and
     * the status combo's data provider.
     */
    public ProceduresSection(String strName, boolean bolRequiredSection, ProceduresBaseSection objProceduresSection) throws Exception
    {        
        super(strName, bolRequiredSection, objProceduresSection);
        
        init();

        setSectionEntries(objProceduresSection.getEntryList());
        initSectionStatus();
    }
    
    private void init()
    throws Exception
    {
        // The section itself is passed as the table's listener, so the row buttons for edit and
        // remove arrive in onClick.
        this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());
        
        // Labels start with their raw text keys and only get readable text once changeLanguage
        // runs.
        this.lblProcedureType = new Label(strLabelPrefix+"procedureType"+strRequiredFlag);
        this.cbxProcedureType = FormsComboBoxUtilities.createProcedureTypeCombobox(true);
        
        this.lblStatus = new Label(strLabelPrefix+"status"+strRequiredFlag);
        // The status combo's selection listener drives onChange, which shows or hides the end
        // date; any error is printed and shown in a popup rather than thrown.
        this.cbxStatus = FormsComboBoxUtilities.createProcedureStatusCombobox(true);
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxStatus.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>(){
        	public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean bChangedExternal) {
				try {
					onChange();
				} catch (Exception e) {
					e.printStackTrace();
		            new SpiritMessagePopup(true).showError("Error in component '"+getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));   
				}
        	}
        });
        
        this.lblDescription= new Label(strLabelPrefix+"description");
        this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix+"description");
        
        this.lblPriorityCode = new Label(strLabelPrefix+"priorityCode");
        this.cbxPriorityCode = FormsComboBoxUtilities.createPriorityCodeCombobox(false);
        
        this.lblDateFrom = new Label(strLabelPrefix+"dateFrom");
        this.datDateFrom = new DateBox();
        this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom);

        this.lblDateTo = new Label(strLabelPrefix+"dateTo");
        this.datDateTo = new DateBox();
        this.getDateTimeMapper().setDateTimeFormat(this.datDateTo);
        
        // The end date stays hidden until a completed or aborted status is selected.
        this.lblDateTo.setVisible(false);
        this.datDateTo.setVisible(false);
        
        this.lblApproachSiteCode = new Label(strLabelPrefix+"approachSiteCode");
        this.cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);
        
        this.lblTargetSiteCode = new Label(strLabelPrefix+"targetSiteCode");
        this.cbxTargetSiteCode = FormsComboBoxUtilities.createTargetSiteCodeCombobox(false);
        
        this.htmlValidation = new HTML();
        this.htmlValidation.setStyleName("section-Validation");
        
        this.btnAdd = ComponentUtilities.createButton("button.add");
        // Both buttons are disabled while an entry is processed so a second click cannot submit it
        // twice; clearComponents re-enables them on success, and the other branches re-enable them
        // directly.
        this.btnAdd.addClickHandler(new ClickHandler() {
        	
            public void onClick(ClickEvent event)
            {
                try
                {
                	btnClear.setEnabled(false);
                	btnAdd.setEnabled(false);
                	
                    Procedure objProcedure = getEntry();
                    
                    if (validateEntry(objProcedure))   
                    {
                    	boolean bolIsUpdate = false;
                    	// A non-empty edit id turns the Add into an update of the row being
                    	// edited.
                    	if (strEditId != null && ! strEditId.equals(""))
                    	{
                    		bolIsUpdate = true;
                    	}
                    	
                        addEntry(objProcedure, bolIsUpdate, true);
                        clearComponents();
                    }
                    else
                    {
                    	btnClear.setEnabled(true);
                    	btnAdd.setEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error adding entry for component '"+getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                    
                    btnClear.setEnabled(true);
                	btnAdd.setEnabled(true);
                }
            }
        });
        
        this.btnClear = ComponentUtilities.createButton("button.clear");
        this.btnClear.addClickHandler(new ClickHandler() {
        	
            public void onClick(ClickEvent event)
            {
                try
                {        
                    clearComponents();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error clearing component '"+getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                }
            }
        });

        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(this.btnAdd);
        pnlButtonPanel.add(this.btnClear);
        
        // Left and right columns are filled pairwise, so the order of these calls fixes the form
        // layout; the description box is given an extra argument of 2.
        this.pnlSection.addCenter(this.tblOverview);
        this.pnlSection.addLeft(this.lblProcedureType, this.cbxProcedureType);
        this.pnlSection.addRight(this.lblStatus, this.cbxStatus);
        
        this.pnlSection.addLeft(this.lblApproachSiteCode, this.cbxApproachSiteCode);
        this.pnlSection.addRight(this.lblTargetSiteCode, this.cbxTargetSiteCode);
        
        this.pnlSection.addLeft(this.lblPriorityCode, this.cbxPriorityCode);
        this.pnlSection.addRight(this.lblDescription, this.txtDescription, 2);
        
        this.pnlSection.addLeft(this.lblDateFrom, this.datDateFrom);
        this.pnlSection.addLeft(this.lblDateTo, this.datDateTo);
        
        this.pnlSection.addLeft(this.htmlValidation);
        this.pnlSection.addRight(pnlButtonPanel);
        
        setDefaultValues();
    }
    
    /**
     * Loads the procedure status value set and then selects "completed". The failure callback is
     * empty, so if loading fails the status simply stays unselected.
     */
    private void setDefaultValues() 
    throws Exception 
    {

		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProcedureStatus, new VSAccessAsynch<SchemeSet>() {
			
			@Override
			public void loaded(SchemeSet obj) {
				try {
					// The default is applied only while no entry is being edited. Because onClick
					// calls clearComponents and then editEntry, a callback that arrives after
					// editEntry has set strEditId leaves the edited status untouched.
					if (strEditId == null || strEditId.equals(""))
						((ValueSetDataProvider<ConceptDescriptor>)cbxStatus.getDataProvider()).setSelected("completed");
				} catch(Throwable e) {
					e.printStackTrace();
					MainForm.getInstance().logger.severe("ProceduresSection: setDefaultValues: Setting procedure status value from valueSet '" + SchemeSetDefinition.ProcedureStatus + "' failed." + e.getMessage());
				}	
			}
			
			@Override
			public void failed(Throwable loadingError) {
			}
		});

		
    }
    
    /**
     * The column order here must match the value order built in getTableEntry.
     */
    private List<String> getTableHeader()
    throws Exception
    {
        List<String> objHeaderList = new ArrayList<String>();
        objHeaderList.add(this.strLabelPrefix+"procedureType");
        objHeaderList.add(this.strLabelPrefix+"status");
        objHeaderList.add(this.strLabelPrefix+"priorityCode");
        objHeaderList.add(this.strLabelPrefix+"description");
        objHeaderList.add(this.strLabelPrefix+"approachSiteCode");
        objHeaderList.add(this.strLabelPrefix+"targetSiteCode");
        objHeaderList.add(this.strLabelPrefix+"dateFrom");
        objHeaderList.add(this.strLabelPrefix+"dateTo");
        
        return objHeaderList;
    }    
    
    /**
     * Builds one table row in header order. Coded values show their display text, and the status
     * shows the status combo's text for the status key. A null procedure yields an empty list.
     */
    private List<String> getTableEntry(Procedure objProcedure)
    throws Exception
    {
        List<String> objValueList = new ArrayList<String>();
        
        if (objProcedure != null)
        {             
            objValueList.add(objProcedure.getProcedureType() != null ? objProcedure.getProcedureType().getDisplay() : "");
            objValueList.add(objProcedure.getStatusCode() != null ? ((ValueSetDataProvider<ConceptDescriptor>)this.cbxStatus.getDataProvider()).textForKey(objProcedure.getStatusCode().toString()) : "");
            objValueList.add(objProcedure.getPriorityCode() != null ? objProcedure.getPriorityCode().getDisplay() : "");
            objValueList.add(objProcedure.getDescription());            
            objValueList.add(objProcedure.getApproachSiteCode() != null ? objProcedure.getApproachSiteCode().getDisplay() : "");
            objValueList.add(objProcedure.getTargetSiteCode() != null ? objProcedure.getTargetSiteCode().getDisplay() : "");
            objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEffectiveTime()));
            objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEndTime()));
        } 
        
        return objValueList;        
    }
    
    /**
     * Adds one row per procedure and maps each returned row id to its procedure. The section
     * status is recomputed only when the list is non-empty.
     */
    public void setSectionEntries(List<Procedure> objProcedureList) 
    throws Exception
    {
        String strId;
        if (objProcedureList != null && ! objProcedureList.isEmpty())
        {
            for (Procedure objProcedure: objProcedureList)
            {
                strId = this.tblOverview.addEntry(getTableEntry(objProcedure));
                this.objProcedureMap.put(strId, objProcedure);
            }
            
            this.changeSectionStatus();
        }
    }
    
    /**
     * Reads the current form into a new Procedure that has no id yet; addEntry assigns one. Coded
     * fields come from each combo's selected concept, and the status key is converted through
     * EnumStatusCode.
     */
    protected Procedure getEntry()
    throws Exception
    {
        Procedure objProcedure = new Procedure();
        ConceptDescriptor objIntoleranceType = (ConceptDescriptor)this.cbxProcedureType.selectedCustom();
        String strStatusCode = this.cbxStatus.selectedKey();
        String strDescription = this.txtDescription.getText();
        // A hidden end date is already null here, because onChange clears it when it hides it.
        Date objDateTo = this.datDateTo.getValue();
        Date objDateFrom = this.datDateFrom.getValue(); 
        ConceptDescriptor objApproachSiteCode = (ConceptDescriptor)this.cbxApproachSiteCode.selectedCustom();
        ConceptDescriptor objTargetSiteCode = (ConceptDescriptor)this.cbxTargetSiteCode.selectedCustom();
        ConceptDescriptor objPriorityCode = (ConceptDescriptor)this.cbxPriorityCode.selectedCustom();
        
        objProcedure.setStatusCode(EnumStatusCode.getStatusCode(strStatusCode));
        objProcedure.setEffectiveTime(objDateFrom);
        objProcedure.setEndTime(objDateTo); 
        objProcedure.setProcedureType(objIntoleranceType);
        objProcedure.setDescription(strDescription);
        objProcedure.setApproachSiteCode(objApproachSiteCode);
        objProcedure.setTargetSiteCode(objTargetSiteCode);
        objProcedure.setPriorityCode(objPriorityCode);
        
        return objProcedure;
    }

	/**
	 * Marks each failing field's label with the header6_invalid style and collects date messages
	 * as HTML lines in htmlValidation. Missing procedure type or status only marks the label and
	 * adds no message. All checks run even after one fails, so every problem is shown at once.
	 */
	public boolean validateEntry(Procedure objProcedure)
    throws Exception
    {
        boolean bolIsValid = true;
        String strValidationResult = "";
        
        if (objProcedure.getProcedureType() == null || ! objProcedure.getProcedureType().hasValue())
        {
            bolIsValid = false;
            this.lblProcedureType.addStyleName("header6_invalid");
        }
        else
            this.lblProcedureType.removeStyleName("header6_invalid");
        
        if (objProcedure.getStatusCode() == null || objProcedure.getStatusCode().equals(""))
        {
            bolIsValid = false;
            this.lblStatus.addStyleName("header6_invalid");
        }
        else
            this.lblStatus.removeStyleName("header6_invalid");

        boolean bolIsValidDateFrom = true;
        // The date boxes are checked through their raw text rather than getValue, which lets typed
        // text that cannot be parsed be reported.
        if (! this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false))
        {
            this.lblDateFrom.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>"; 
            bolIsValid = false;
            bolIsValidDateFrom = false;
        }
        else
            this.lblDateFrom.removeStyleName("header6_invalid");
        
        boolean bolIsValidtDateTo = true;
        if (! this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false))
        {
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>"; 
            bolIsValid = false;
            bolIsValidtDateTo = false;
        }
        else
            this.lblDateTo.removeStyleName("header6_invalid");
        
        // The range check compares the Date values already read into the procedure and flags both
        // date labels when it fails.
        if (! this.getDateTimeMapper().validateDateRange(objProcedure.getEffectiveTime(), objProcedure.getEndTime()))
        {
            this.lblDateFrom.addStyleName("header6_invalid");
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>"; 
            bolIsValid = false;
        }
        else
        {
            // A passing range check removes a label's mark only if that date's own check passed.
            // For example, if the start text is invalid but the range is accepted, lblDateFrom
            // stays marked.
            if (bolIsValidDateFrom)
                this.lblDateFrom.removeStyleName("header6_invalid");
            if (bolIsValidtDateTo)
                this.lblDateTo.removeStyleName("header6_invalid");
        }
        
        this.htmlValidation.setHTML(strValidationResult);
        
        return bolIsValid;
    } 
    
    /**
     * Drops the invalid marks from every label that validateEntry can mark.
     */
    private void clearStyles() 
    throws Exception
    {
    	this.lblProcedureType.removeStyleName("header6_invalid");
        this.lblStatus.removeStyleName("header6_invalid");
        this.lblDateFrom.removeStyleName("header6_invalid");
        this.lblDateTo.removeStyleName("header6_invalid");
    }
    
    /**
     * For an update, strEditId must still be a key in the map. The new object takes over the old
     * procedure's id and replaces it under the same row id. A new entry gets a random UUID
     * identifier and a fresh table row.
     */
    protected void addEntry(Procedure objProcedure, boolean bolIsUpdate, boolean bolIsEditable)
    throws Exception
    {
    	if (bolIsUpdate)
    	{
    		objProcedure.setId(this.objProcedureMap.get(this.strEditId).getId());
    		this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objProcedure));
    		this.objProcedureMap.put(this.strEditId, objProcedure);
    	}
    	else
    	{
    		objProcedure.setId(new Identifier(randomUUID()));
    		String strId = this.tblOverview.addEntry(getTableEntry(objProcedure), bolIsEditable);
    		this.objProcedureMap.put(strId, objProcedure);
    	}
    }
    
    /**
     * Copies a stored procedure back into the form and remembers its row id so that the next Add
     * updates it; an unknown id returns false and changes nothing.
     */
    protected boolean editEntry(String strId)
    throws Exception
    {
        Procedure objProcedure = this.objProcedureMap.get(strId);
        if (objProcedure != null)
        {
            ((ValueSetDataProvider<ConceptDescriptor>)this.cbxStatus.getDataProvider()).setSelected(objProcedure.getStatusCode() != null ? objProcedure.getStatusCode().toString() : "");
            this.cbxProcedureType.setSelectedCustom(objProcedure.getProcedureType());
            this.txtDescription.setText(objProcedure.getDescription());
            this.cbxApproachSiteCode.setSelectedCustom(objProcedure.getApproachSiteCode());
            this.cbxTargetSiteCode.setSelectedCustom(objProcedure.getTargetSiteCode());
            this.datDateFrom.setValue(objProcedure.getEffectiveTime());
            this.datDateTo.setValue(objProcedure.getEndTime());
            this.cbxPriorityCode.setSelectedCustom(objProcedure.getPriorityCode());

            this.strEditId = strId;
            
            return true;
        }
        return false;
    }
    
    /**
     * The map entry is dropped only after the table confirms the removal; a failed removal is
     * reported as an exception.
     */
    protected boolean removeEntry(String strId)
    throws Exception
    {       
        boolean bolRemoved = this.tblOverview.removeEntry(strId);
        if (bolRemoved)
        {        
            this.objProcedureMap.remove(strId);
            // Leaves edit mode when the edited row is removed, so a later Add creates a new entry
            // instead of updating a key that is gone.
            if (strId.equals(this.strEditId)) this.strEditId = "";
            this.changeSectionStatus();
            return bolRemoved;
        }
        else
            throw new Exception("Couldn't delete entry with ID '"+strId+"'.");
    }
    
    /**
     * Returns a new list of the mapped procedures, in HashMap iteration order rather than table
     * order.
     */
    protected List<Entry> getEntryList()
    throws Exception
    {
    	return new ArrayList<Entry>(objProcedureMap.values());
    }
    
    /**
     * Returns the form to its new-entry state: it empties every input, message and edit id,
     * re-enables the buttons, recomputes the section status and removes invalid marks.
     */
    public void clearComponents()
    throws Exception
    {    
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxProcedureType.getDataProvider()).clearSelection();
        this.txtDescription.setText("");
        this.datDateTo.setValue(null);
        this.datDateFrom.setValue(null);
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxTargetSiteCode.getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxApproachSiteCode.getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxStatus.getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>)this.cbxPriorityCode.getDataProvider()).clearSelection();
        this.htmlValidation.setHTML("");
        
        this.strEditId = "";
        
        this.btnClear.setEnabled(true);
        this.btnAdd.setEnabled(true);
        
        this.changeSectionStatus();
        this.clearStyles();
        // The status is cleared above and then reselected as completed once the value set is
        // available.
        this.setDefaultValues(); // set default procedure status value
    }
    
    /**
     * Empties the list held by the section model, the table and the map, and then clears the form,
     * leaving the section with no entries.
     */
    public void reset()
    throws Exception
    {
    	if(objSection.getEntryList() != null)
        	objSection.getEntryList().clear();
        this.tblOverview.clearTable();
        this.objProcedureMap.clear();
        this.clearComponents();
    }
    
    /**
     * When the end date is hidden, its value is also set to null so that getEntry never stores an
     * end time the user cannot see.
     */
    public void onChange()
    throws Exception
    {
        // the end date is only shown for completed or aborted procedures
        String strStatus = this.cbxStatus.selectedKey();
        if(strStatus != null && (strStatus.equals(EnumStatusCode.Completed.toString()) || strStatus.equals(EnumStatusCode.Aborted.toString())))
        {
        	this.lblDateTo.setVisible(true);
        	this.datDateTo.setVisible(true);
        }
        else
        {
        	this.lblDateTo.setVisible(false);
        	this.datDateTo.setVisible(false);
        	this.datDateTo.setValue(null);
        }
    }

    /**
     * Handles the table's row buttons, whose ids are the row ids used as map keys. Any action
     * other than remove or edit is rejected with an exception.
     */
    public void onClick(SpiritTooltipPushButton objPushButton)
    throws Exception
    {
        String strButtonAction = objPushButton.getAction();
        if (strButtonAction.equals("remove"))
            this.removeEntry(objPushButton.getId());
        else if (strButtonAction.equals("edit"))
        {
            // Clearing first resets the edit id, validation output and marks before the selected
            // entry is loaded.
            this.clearComponents();
            this.editEntry(objPushButton.getId());
        }
        else
            throw new Exception("Button action '"+strButtonAction+"' is not supported.");
    }

	/**
	 * Context menu selections are not handled here and only produce an error popup.
	 */
	public void onStatusContextSelect(String strItemValue) 
	{
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"+getClass().toString()+"'.");
	}
	
    /**
     * Reports content only when at least one procedure is mapped; values typed into the form but
     * not added do not count.
     */
    public boolean hasContent()
    {
        if (! this.objProcedureMap.isEmpty())
            return true;
        else
            return false;
    }
    
    /**
     * The first language delivery relabels the table and this section's labels but does not pass
     * the language to the combo boxes.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
    {
        this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        this.changeLanguage(objLanguageProperties);
        
    }

    /**
     * Labels are relabeled first, so each combo receives the new label text, including the
     * required marker where present.
     */
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
    {
        this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        this.changeLanguage(objLanguageProperties);
        
        this.cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblApproachSiteCode.getText());
        this.cbxPriorityCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblPriorityCode.getText()); 
        this.cbxProcedureType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblProcedureType.getText());
        this.cbxStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblStatus.getText()); 
        this.cbxTargetSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblTargetSiteCode.getText()); 
    }
    
    /**
     * Resolves each label key in the given properties and appends the required marker only to
     * procedure type and status, matching the fields that validateEntry checks.
     */
    protected void changeLanguage(LanguageProperties objLanguageProperties)
    {
        super.changeLanguage(objLanguageProperties);        
        
        this.lblProcedureType.setText(objLanguageProperties.getString(strLabelPrefix+"procedureType")+strRequiredFlag);
        this.lblStatus.setText(objLanguageProperties.getString(strLabelPrefix+"status")+strRequiredFlag);
        this.lblPriorityCode.setText(objLanguageProperties.getString(strLabelPrefix+"priorityCode"));
        this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix+"description"));
        this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix+"dateFrom"));
        this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix+"dateTo"));
        this.lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix+"approachSiteCode"));
        this.lblTargetSiteCode.setText(objLanguageProperties.getString(strLabelPrefix+"targetSiteCode")); 
        this.btnAdd.setText(objLanguageProperties.getString("button.add"));
        this.btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
