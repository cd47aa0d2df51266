/*
 * Edits the acuity assessment section of a clinical document through a form and an overview table.
 * The user picks a triage acuity level, types a description and two dates, and Add turns these
 * into an Observation. Each Observation is stored in a map keyed by the row id the table returns,
 * which keeps table rows and stored entries paired through add, edit, remove and reset. The shared
 * strEditId decides whether Add inserts a new row or overwrites the row being edited: editEntry
 * sets it, and clearComponents or removing that row empties it. Edit and remove requests arrive
 * through onClick from the table's push buttons, and changeLanguage swaps label keys for
 * translated text.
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
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Section widget for acuity assessments, holding Observation entries and listening for the table's
 * row buttons.
 */
public class AcuityAssessmentSection extends EntrySection<Observation>
    implements SpiritPushListener
{
    //Private class variables
    private static String strLabelPrefix       = "section.acuity.assessment.";
    /**
     * Appended to the acuity label to mark the one field that validateEntry requires.
     */
    private static String strRequiredFlag      = " *";
    
    /**
     * Row id of the entry loaded for editing; an empty string means Add inserts a new row instead
     * of updating one.
     */
    private String                                strEditId                     = "";
    /**
     * Observations keyed by the id string returned from tblOverview, so a row id from a push
     * button finds its entry here.
     */
    private HashMap<String, Observation>        objAcuityAssessmentMap          = new HashMap<String, Observation>();
    
    //Private class components
    private SpiritEntryTable            tblOverview                             = null;
    /**
     * Starts out with the label key as its text until changeLanguage supplies a translation.
     */
    private Label										lblTriageAcuityScale		= null;
    private SValueSetComboConceptDescriptor				cbxTriageAcuityScale	= null;
    private Label										lblDescription				= null;
    private TextArea									txtDescription				= null;
    private Label                                       lblDateFrom                 = null;
    private DateBox                                     datDateFrom                 = null;
    private Label                                       lblDateTo                   = null;
    private DateBox                                     datDateTo                   = null;
    private HTML                                        htmlValidation              = null;
    private Button                                      btnAdd                      = null;
    private Button                                      btnClear                    = null;
    
    public AcuityAssessmentSection(boolean bolRequiredSection) throws Exception
    {
        // Starts from a new, empty CDA section object; the other constructor takes an existing
        // one.
        super("section.acuity.assessment", bolRequiredSection, new com.lanbelor.cda.base.data.section.AcuityAssessmentSection());
        
        // init must run first, because it creates tblOverview, and initSectionStatus may rely on
        // the finished components.
        init();
        
        this.initSectionStatus();
    }
    
    public AcuityAssessmentSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.AcuityAssessmentSection objAcuityAssessmentSection) throws Exception
    {
        super("section.acuity.assessment", bolRequiredSection, objAcuityAssessmentSection);
        
        init();
        
        // Fills the table and map from the given section's entries; this needs init to have
        // created tblOverview.
        this.setSectionEntries(objAcuityAssessmentSection.getEntryList());
        
        this.initSectionStatus();
    }
    
    private void init() throws Exception
    {
        //Init components
        this.tblOverview        = new SpiritEntryTable(this, getTableHeader());
        
        this.lblTriageAcuityScale			= new Label(strLabelPrefix + "acuity" + strRequiredFlag);
    	this.cbxTriageAcuityScale			= FormsComboBoxUtilities.createTriageAcuityLevelCombobox(true);
    	this.lblDescription					= new Label(strLabelPrefix + "description");
    	this.txtDescription					= ComponentUtilities.createTextArea(strLabelPrefix + "description");
        this.lblDateFrom                    = new Label(strLabelPrefix + "dateFrom");
        this.datDateFrom                    = new DateBox();
        // Both DateBoxes take their display format from the shared mapper, the same one used for
        // table cells and validation.
        this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom);
        this.lblDateTo                      = new Label(strLabelPrefix + "dateTo");
        this.datDateTo                      = new DateBox();
        this.getDateTimeMapper().setDateTimeFormat(this.datDateTo);
        this.htmlValidation                 = new HTML();
        this.htmlValidation.setStyleName("section-Validation");
        this.btnAdd                         = ComponentUtilities.createButton("button.add");
        this.btnAdd.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                try
                {
                    // Both buttons stay disabled while the entry is processed, which blocks a
                    // second click from adding it twice.
                    btnClear.setEnabled(false);
                    btnAdd.setEnabled(false);
                    
                    //Get acuity
                    Observation objAcuity   = getEntry();
                    
                    //Check for validation errors
                    if(validateEntry(objAcuity))
                    {
                        //Check add or edit mode
                        boolean bolIsUpdate = false;
                        // A non-empty strEditId means a row is loaded for editing, so the entry
                        // replaces that row.
                        if(strEditId != null && !strEditId.equals(""))
                            bolIsUpdate = true;
                        
                        //Add new entry to table
                        addEntry(objAcuity, bolIsUpdate, true);
                        
                        //Clear components
                        clearComponents();
                    }
                    else
                    {
                        // On failure the form keeps its values and the buttons are re-enabled so
                        // the user can correct and retry.
                        btnClear.setEnabled(true);
                        btnAdd.setEnabled(true);
                    }
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                    // Shows the error with its stack trace and re-enables the buttons, because
                    // clearComponents was not reached.
                    new SpiritMessagePopup(true).showError("Error adding entry for component '" + AcuityAssessmentSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(exc));
                    btnClear.setEnabled(true);
                    btnAdd.setEnabled(true);
                }
            }
        });
        this.btnClear   = ComponentUtilities.createButton("button.clear");
        this.btnClear.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                try
                {
                    clearComponents();
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error clearing component '" + AcuityAssessmentSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(exc));
                }
            }
        });
        
        //Create button panel
        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(this.btnAdd);
        pnlButtonPanel.add(this.btnClear);
        
        //Add components to panel 
        pnlSection.addCenter(this.tblOverview);
        // Left and right calls pair the fields in rows: acuity with description, date from with
        // date to, then validation text with buttons.
        pnlSection.addLeft(this.lblTriageAcuityScale, this.cbxTriageAcuityScale);
        pnlSection.addRight(this.lblDescription, this.txtDescription);
        pnlSection.addLeft(this.lblDateFrom, this.datDateFrom);
        pnlSection.addRight(this.lblDateTo, this.datDateTo);
        pnlSection.addLeft(this.htmlValidation);
        pnlSection.addRight(pnlButtonPanel);
    }
    
    /**
     * Column keys in the same order as the cells built by getTableEntry; a change here must be
     * mirrored there.
     */
    private List<String> getTableHeader() throws Exception
    {
        List<String> objHeaderList  = new ArrayList<String>();
        objHeaderList.add(strLabelPrefix + "acuity");
        objHeaderList.add(strLabelPrefix + "description");
        objHeaderList.add(strLabelPrefix + "dateFrom");
        objHeaderList.add(strLabelPrefix + "dateTo");
        return objHeaderList;
    }
    
    /**
     * Builds the four cells for one row: acuity display name, comment, and the two formatted
     * dates. A null observation gives an empty list, and a null type or comment becomes an empty
     * cell.
     */
    private List<String> getTableEntry(Observation objAcuity) throws Exception
    {
        List<String> objValueList	= new ArrayList<String>();
        if(objAcuity != null)
        {
        	objValueList.add((objAcuity.getObservationType() != null)					? objAcuity.getObservationType().getDisplay()     					: "");
            objValueList.add((objAcuity.getComment() != null)         					? objAcuity.getComment()        									: "");
            objValueList.add(this.getDateTimeMapper().formatDate(objAcuity.getEffectiveTime()));
            objValueList.add(this.getDateTimeMapper().formatDate(objAcuity.getEndTime()));
        }
        return objValueList;
    }
    
    /**
     * Loads existing entries into the table and map, keyed by the returned row id. Loaded entries
     * keep their ids. A null or empty list leaves the section untouched, including its status.
     */
    @Override
    public void setSectionEntries(List<Observation> objAcuityList) throws Exception
    {
        if(objAcuityList != null && !objAcuityList.isEmpty())
        {
            for(Observation objAcuity : objAcuityList)
            {
                // Uses the one-argument addEntry, unlike addEntry below, which passes the editable
                // flag explicitly.
                String strId    = tblOverview.addEntry(getTableEntry(objAcuity));
                objAcuityAssessmentMap.put(strId, objAcuity);
            }
            
            changeSectionStatus();
        }        
    }
    
    /**
     * Builds a fresh Observation from the current form values; it has no id yet, and addEntry
     * assigns one.
     */
    @Override
    protected Observation getEntry() throws Exception
    {
        Observation objAcuity                       = new Observation();
        // Whatever the combo returns becomes the observation type; validateEntry rejects a missing
        // or valueless one.
        ConceptDescriptor objAcuityCode				= (ConceptDescriptor)((SValueSetComboConceptDescriptor)this.cbxTriageAcuityScale).selectedCustom();
        String strDescription						= this.txtDescription.getText();
        Date objDateTo                            	= this.datDateTo.getValue();
        Date objDateFrom                          	= this.datDateFrom.getValue();
        
        objAcuity.setObservationType((ConceptDescriptor)objAcuityCode);
        objAcuity.setComment(strDescription);
        objAcuity.setEffectiveTime(objDateFrom);
        objAcuity.setEndTime(objDateTo);
       
        return objAcuity;
    }

    /**
     * Checks the entry and the raw date fields together, marking each failing label with
     * header6_invalid. A missing acuity level only marks its label; the date errors also add a
     * line of text to htmlValidation. For example, a bad from-date plus a bad range yields two
     * message lines and a marked from-label.
     */
    @Override
    public boolean validateEntry(Observation objAcuity) throws Exception
    {
        boolean bolIsValid              = true;
        String strValidationResult      = "";
        
        //Check acuity
        if(objAcuity.getObservationType() != null && objAcuity.getObservationType().hasValue())
        {
        	this.lblTriageAcuityScale.removeStyleName("header6_invalid");
        }
        else
        {
            this.lblTriageAcuityScale.addStyleName("header6_invalid");
            bolIsValid           = false;
        }
        
        //Check dates
        boolean bolIsValidDateFrom = true;
        // Checks the typed text in the box rather than the parsed Date, so malformed input the
        // DateBox could not convert is still reported.
        if(!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false))
        {
            this.lblDateFrom.addStyleName("header6_invalid");
            strValidationResult     += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
            bolIsValid               = false;
            bolIsValidDateFrom       = false;
        }
        else
            this.lblDateFrom.removeStyleName("header6_invalid");
        
        boolean bolIsValidtDateTo = true;       
        if(!this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false))
        {
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult     += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
            bolIsValid               = false;
            bolIsValidtDateTo        = false;
        }
        else
            this.lblDateTo.removeStyleName("header6_invalid");
        
        // Compares the parsed Date values that getEntry copied into the observation.
        if(!this.getDateTimeMapper().validateDateRange(objAcuity.getEffectiveTime(), objAcuity.getEndTime()))
        {
            this.lblDateFrom.addStyleName("header6_invalid");
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult     += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
            bolIsValid               = false;
        }
        else
        {
            // A valid range only clears a label whose own date check passed, so it does not erase
            // a mark set just above.
            if(bolIsValidDateFrom)
                this.lblDateFrom.removeStyleName("header6_invalid");
            
            if(bolIsValidtDateTo)
                this.lblDateTo.removeStyleName("header6_invalid");
        }
        
        //Set validation warnings/errors
        this.htmlValidation.setHTML(strValidationResult);
        
        return bolIsValid;
    }
    
    /**
     * Removes the invalid marking from the three labels that validateEntry can mark.
     */
    private void clearStyles() throws Exception
    {
    	this.lblTriageAcuityScale.removeStyleName("header6_invalid");
        this.lblDateFrom.removeStyleName("header6_invalid");
        this.lblDateTo.removeStyleName("header6_invalid");
    }
    
    /**
     * In update mode the new observation takes over the stored entry's id, keeping its identity,
     * and replaces it under the same row id. In add mode it gets a fresh random UUID and a new
     * row.
     */
    @Override
    protected void addEntry(Observation objAcuity, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
    {
        if(bolIsUpdate)
        {
            // If the map has no entry for strEditId, the row is still updated, but the observation
            // keeps whatever id it already has.
            Observation objStored = objAcuityAssessmentMap.get(strEditId);
            if(objStored != null)
                objAcuity.setId(objStored.getId());
            tblOverview.updateEntry(strEditId, getTableEntry(objAcuity));
            objAcuityAssessmentMap.put(strEditId, objAcuity);
        }
        else
        {
            objAcuity.setId(new Identifier(this.randomUUID()));
            String strId = tblOverview.addEntry(getTableEntry(objAcuity), bolIsEditable);
            objAcuityAssessmentMap.put(strId, objAcuity);
        }
    }

    /**
     * Copies the stored entry into the form and enters edit mode; an unknown id changes nothing
     * and returns false.
     */
    @Override
    protected boolean editEntry(String strId) throws Exception
    {
        Observation objAcuity = objAcuityAssessmentMap.get(strId);
        if(objAcuity != null)
        {
        	((SValueSetComboConceptDescriptor)this.cbxTriageAcuityScale).setSelectedCustom(((objAcuity.getObservationType() != null)?(ConceptDescriptor)objAcuity.getObservationType():null));
        	this.txtDescription.setText(objAcuity.getComment());
            this.datDateFrom.setValue(objAcuity.getEffectiveTime());
            this.datDateTo.setValue(objAcuity.getEndTime());
            
            strEditId = strId;
            return true;
        }
        else
            return false;
    }

    /**
     * Removes the row first and updates the map only if the table reports success; otherwise it
     * throws with the id.
     */
    @Override
    protected boolean removeEntry(String strId) throws Exception
    {
        boolean bolRemoved = tblOverview.removeEntry(strId);
        if(bolRemoved)
        {
        	objAcuityAssessmentMap.remove(strId);
            // If the removed row was being edited, edit mode ends, so a later Add inserts a new
            // row instead of targeting a deleted id.
            if(strId != null && strId.equals(strEditId))
                strEditId = "";
            changeSectionStatus();
            return bolRemoved;
        }
        else
            throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
    }
    
    /**
     * Returns a new list, so callers can change it without touching the map. Its order follows the
     * HashMap, not the table rows.
     */
    @Override
    protected List<Entry> getEntryList() throws Exception
    {
        return new ArrayList<Entry>(objAcuityAssessmentMap.values());
    }
    
    /**
     * Resets every input, the validation text and edit mode, re-enables both buttons, refreshes
     * the section status and removes invalid markings.
     */
    @Override
    public void clearComponents() throws Exception
    {
    	//Clear combo boxes
    	((ValueSetDataProvider)this.cbxTriageAcuityScale.getDataProvider()).clearSelection();
    	
        //Clear text
        this.txtDescription.setText("");
        
        //Clear dates
        this.datDateTo.setValue(null);
        this.datDateFrom.setValue(null);
        
        //Clear validation text
        this.htmlValidation.setHTML("");

        //Clear Edit ID
        this.strEditId = "";
        
        //Enable buttons
        this.btnClear.setEnabled(true);
        this.btnAdd.setEnabled(true);
        
        //Clear section status color
        this.changeSectionStatus();
        
        //Clear all styles
        this.clearStyles();
    }
    
    /**
     * Empties the underlying section's entry list, the table and the map, then clears the form,
     * leaving the section with no content.
     */
    @Override
    public void reset() throws Exception
    {
        if(objSection.getEntryList() != null)
            objSection.getEntryList().clear();
        tblOverview.clearTable();
        objAcuityAssessmentMap.clear();
        this.clearComponents();
    }
    
    /**
     * Handles the row buttons by their action string; any action other than remove or edit throws.
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
    {
        String strButtonAction = objPushButton.getAction();
        if(strButtonAction.equals("remove"))
        {
            removeEntry(objPushButton.getId());
        }
        else if(strButtonAction.equals("edit"))
        {
            // The form is cleared before editEntry loads the row, because clearComponents also
            // empties strEditId; the reverse order would wipe the loaded values and edit mode.
            clearComponents();
            editEntry(objPushButton.getId());
        }
        else
            throw new Exception("Button action '" + strButtonAction + "' is not supported.");
    }
    
    @Override
    public void onStatusContextSelect(String strItemValue)
    {}
    
    @Override
    public boolean hasContent()
    {
        // Content means at least one stored entry; text typed into the form but not added does not
        // count.
        if(!this.objAcuityAssessmentMap.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Gives the table the initial language first, then translates this section's own labels.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
    {
        this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        this.changeLanguage(objLanguageProperties);
        
    }

    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
    {
        this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        // Runs before the combo update below so that the combo gets the acuity label text already
        // translated.
        this.changeLanguage(objLanguageProperties);
        ((SValueSetComboConceptDescriptor)this.cbxTriageAcuityScale).changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblTriageAcuityScale.getText());	
    }
    
    /**
     * Calls the base class first, then replaces each label key with its translated text. The
     * acuity label keeps its required-field flag.
     */
    @Override
    protected void changeLanguage(LanguageProperties objLanguageProperties)
    {
        super.changeLanguage(objLanguageProperties);
        
        //Section specific language elements
        this.lblTriageAcuityScale.setText(objLanguageProperties.getString(AcuityAssessmentSection.strLabelPrefix + "acuity") + AcuityAssessmentSection.strRequiredFlag);
        this.lblDescription.setText(objLanguageProperties.getString(AcuityAssessmentSection.strLabelPrefix + "description"));
        this.lblDateFrom.setText(objLanguageProperties.getString(AcuityAssessmentSection.strLabelPrefix + "dateFrom"));
        this.lblDateTo.setText(objLanguageProperties.getString(AcuityAssessmentSection.strLabelPrefix + "dateTo"));
        this.btnAdd.setText(objLanguageProperties.getString("button.add"));
        this.btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
