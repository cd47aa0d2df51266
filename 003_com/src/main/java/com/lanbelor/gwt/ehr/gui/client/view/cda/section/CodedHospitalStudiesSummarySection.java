/*
 * Builds a GWT form section where the user records coded procedure results, each a CodedResult
 * wrapping one Procedure, and lists them as rows in an overview table. The user fills combo boxes
 * for procedure type, status, priority, approach site and target site, a description and two
 * dates; the Add button runs getEntry, validateEntry and addEntry, and the new result is stored in
 * a map under the row id the table returns. Row buttons call back onClick with "edit" or "remove",
 * and edit loads a stored result into the fields and sets strEditId, so the next Add replaces that
 * row instead of adding one. An empty strEditId means a new entry is being entered, and several
 * steps, including the asynchronous default status, depend on that. A change of status shows or
 * hides the end date through onChange, and the language callbacks replace the message keys on
 * labels, buttons and combos with translated text.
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
import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Procedure;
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

/**
 * CodedHospitalStudiesSummarySection, an entry section.
 * 
 */
public class CodedHospitalStudiesSummarySection extends EntrySection<CodedResult> implements SpiritPushListener {
    
    /**
     * Prefix for all messages.
     */
    private static String strLabelPrefix = "section.coded.hospital.studies.summary.";
    /**
     * Appended to the labels of the two fields validateEntry requires, procedure type and status,
     * both to the initial key text and to the translated text in changeLanguage.
     */
    private static String strRequiredFlag = " *";
    
    /**
     * EntryId of the entry to edit.
     */
    private String strEditId;
    
    /**
     * The Map maps entryIds and entries.
     */
    private HashMap<String, CodedResult> objCodedResultMap = new HashMap<String, CodedResult>();
    
    /**
     * Components.
     */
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
     * Starts with an empty data section. init must run before initSectionStatus because the table
     * and fields it builds are used from then on.
     */
    public CodedHospitalStudiesSummarySection(boolean bolRequiredSection) throws Exception {
        super("section.coded.hospital.studies.summary", bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedHospitalStudiesSummarySection());
        this.strEditId = "";
        this.init();
        this.initSectionStatus();
    }
    
    /**
     * setSectionEntries is called after init because it adds rows to tblOverview, which init
     * creates; the stored entries are then shown as rows and keyed in objCodedResultMap.
     */
    public CodedHospitalStudiesSummarySection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.CodedHospitalStudiesSummarySection objCodedHospitalStudiesSummarySection) throws Exception {
        super("section.coded.hospital.studies.summary", bolRequiredSection, objCodedHospitalStudiesSummarySection);
        this.strEditId = "";
        this.init();
        this.setSectionEntries(objCodedHospitalStudiesSummarySection.getEntryList());
        this.initSectionStatus();
    }

    /**
     * Initializes the components.
     * 
     * @throws Exception
     */
    private void init() throws Exception {
        
        // The header keys come from getTableHeader, whose column order must stay in step with the
        // value order of getTableEntry.
        this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());
        // Labels first hold the raw message key; changeLanguage later replaces it with translated
        // text.
        this.lblProcedureType = new Label(strLabelPrefix + "procedureType" + strRequiredFlag);
        this.cbxProcedureType = FormsComboBoxUtilities.createProcedureTypeCombobox(true);
        this.lblStatus = new Label(strLabelPrefix + "status" + strRequiredFlag);
        // The listener added below calls onChange on every status selection, so the end-date field
        // follows the chosen status.
        this.cbxStatus = FormsComboBoxUtilities.createProcedureStatusCombobox(true);
        ((ValueSetDataProvider)cbxStatus.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {

            @Override
            public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
                // Errors are logged and shown in a popup instead of being thrown into the widget.
                try {onChange();}
                catch(Exception e) {
                    // The exception is printed and shown in an error popup rather than passed on
                    // to the combo box.
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error in component '"+CodedHospitalStudiesSummarySection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                }
            }
        });
        this.lblDescription = new Label(strLabelPrefix + "description");
        this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
        this.lblPriorityCode = new Label(strLabelPrefix + "priorityCode");
        this.cbxPriorityCode = FormsComboBoxUtilities.createPriorityCodeCombobox(false);
        this.lblDateFrom = new Label(strLabelPrefix + "dateFrom");
        this.datDateFrom = new DateBox();
        this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom);
        this.lblDateTo = new Label(strLabelPrefix + "dateTo");
        this.datDateTo = new DateBox();
        this.getDateTimeMapper().setDateTimeFormat(this.datDateTo);
        // The end date starts hidden and only becomes visible through onChange for a completed or
        // aborted status.
        this.lblDateTo.setVisible(false);
        this.datDateTo.setVisible(false);
        this.lblApproachSiteCode = new Label(strLabelPrefix + "approachSiteCode");
        this.cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);
        this.lblTargetSiteCode = new Label(strLabelPrefix + "targetSiteCode");
        this.cbxTargetSiteCode = FormsComboBoxUtilities.createTargetSiteCodeCombobox(false);
        this.htmlValidation = new HTML();
        this.htmlValidation.setStyleName("section-Validation");
        this.btnAdd = ComponentUtilities.createButton("button.add");
        this.btnAdd.addClickHandler(new ClickHandler() {

            // Both buttons are disabled at once so a second click cannot add the same entry twice
            // while this one runs. On success clearComponents enables them again; on a failed
            // validation or an exception they are enabled here.
            public void onClick(ClickEvent event) {
                try {
                    btnClear.setEnabled(false);
                    btnAdd.setEnabled(false);
                    CodedResult objCodedResult = getEntry();
                    if(validateEntry(objCodedResult)) {
                        boolean bolIsUpdate = false;
                        // A non-empty strEditId means a row was loaded by editEntry, so the entry
                        // replaces that row instead of adding one.
                        if(strEditId != null && !strEditId.equals("")) bolIsUpdate = true;
                        addEntry(objCodedResult, bolIsUpdate, true);
                        // Clearing also resets strEditId, so after an update the form returns to
                        // new-entry mode.
                        clearComponents();
                    }else{
                        btnClear.setEnabled(true);
                        btnAdd.setEnabled(true);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error adding entry for component '"+CodedHospitalStudiesSummarySection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                    btnClear.setEnabled(true);
                    btnAdd.setEnabled(true);
                }
            }
        });
        this.btnClear = ComponentUtilities.createButton("button.clear");
        this.btnClear.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                try {clearComponents();}
                catch(Exception e) {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error clearing component '"+CodedHospitalStudiesSummarySection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                }
            }
        });
        
        /*
         * Panels.
         */
        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(this.btnAdd);
        pnlButtonPanel.add(this.btnClear);
        
        /*
         * Add components.
         */
        this.pnlSection.addCenter(this.tblOverview);
        this.pnlSection.addLeft(this.lblProcedureType, cbxProcedureType);
        this.pnlSection.addRight(this.lblStatus, cbxStatus);
        this.pnlSection.addLeft(this.lblApproachSiteCode, cbxApproachSiteCode);
        this.pnlSection.addRight(this.lblTargetSiteCode, cbxTargetSiteCode);
        this.pnlSection.addLeft(this.lblPriorityCode, cbxPriorityCode);
        this.pnlSection.addRight(this.lblDescription, txtDescription, 2);
        this.pnlSection.addLeft(this.lblDateFrom, datDateFrom);
        this.pnlSection.addLeft(this.lblDateTo, datDateTo);
        this.pnlSection.addLeft(this.htmlValidation);
        this.pnlSection.addRight(pnlButtonPanel);

        // Runs last, after cbxStatus exists, because the default status is selected on it.
        this.setDefaultValues();
    }
    
    /**
     * Set the default values of various components.
     * 
     * @throws Exception
     */
    private void setDefaultValues() throws Exception {
        
        //Set default status for procedures to completed.
        VSAccessAsynch<SchemeSet> objAccess = new VSAccessAsynch<SchemeSet>() {

            // Called when the procedure status value set has been loaded, possibly after other
            // user actions.
            @Override
            public void loaded(SchemeSet obj) {
                try {
                    // The default is applied only in new-entry mode. For an edit, onClick calls
                    // clearComponents, which requests this default, and then editEntry sets
                    // strEditId, so a later callback does not overwrite the loaded status.
                    if(strEditId == null || strEditId.equals("")) ((ValueSetDataProvider)cbxStatus.getDataProvider()).setSelected("completed");
                }catch(Throwable e) {
                    e.printStackTrace();
                    MainForm.getInstance().logger.severe("CodedHospitalStudiesSummarySection: setDefaultValues: Setting procedure status value from valueSet '"+SchemeSetDefinition.ProcedureStatus+"' failed."+e.getMessage());
                }
            }

            // A loading error is ignored; status then stays unselected and validateEntry marks its
            // label when the user tries to add.
            @Override
            public void failed(Throwable loadingError) {
            }
        };
        // Requests the procedure status value set of the CDA code system and hands the result to
        // the callback above.
        VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProcedureStatus, objAccess);
    }
    
    /**
     * Returns the table header.
     * 
     * @return   Header list of the table.
     * @throws Exception
     */
    private List<String> getTableHeader() throws Exception {
        
        // One key per column in the order procedure type, status, priority, description, approach
        // site, target site, date from, date to.
        List<String> objHeaderList = new ArrayList<String>();
        objHeaderList.add(strLabelPrefix + "procedureType");
        objHeaderList.add(strLabelPrefix + "status");
        objHeaderList.add(strLabelPrefix + "priorityCode");
        objHeaderList.add(strLabelPrefix + "description");
        objHeaderList.add(strLabelPrefix + "approachSiteCode");
        objHeaderList.add(strLabelPrefix + "targetSiteCode");
        objHeaderList.add(strLabelPrefix + "dateFrom");
        objHeaderList.add(strLabelPrefix + "dateTo");
        return objHeaderList;
    }
    
    /**
     * Returns a table entry out of the given CodedResult instance.
     * 
     * @param  objCodedResult - The CodedResult to process.
     * @return    The displayed data in a List for a table entry.
     * @throws Exception
     */
    private List<String> getTableEntry(CodedResult objCodedResult) throws Exception {
        
        // Builds the cell texts of one row, in the same order as getTableHeader.
        List<String> objValueList = new ArrayList<String>();
        
        // A null result or a result without a procedure yields an empty list, so the row gets no
        // cell values.
        if(objCodedResult != null && objCodedResult.getProcedure() != null) {
            Procedure objProcedure = objCodedResult.getProcedure();
            objValueList.add(objProcedure.getProcedureType() != null ? objProcedure.getProcedureType().getDisplay() : "");
            // The stored status is an enum; its string is looked up as a key in the status combo,
            // so the cell shows that combo's display text instead of the raw code.
            objValueList.add(objProcedure.getStatusCode() != null ? ((ValueSetDataProvider)cbxStatus.getDataProvider()).textForKey(objProcedure.getStatusCode().toString()) : "");
            objValueList.add(objProcedure.getPriorityCode() != null ? objProcedure.getPriorityCode().getDisplay() : "");
            // The description is added as stored, without a null check, unlike the coded fields.
            objValueList.add(objProcedure.getDescription());
            objValueList.add(objProcedure.getApproachSiteCode() != null ? objProcedure.getApproachSiteCode().getDisplay() : "");
            objValueList.add(objProcedure.getTargetSiteCode() != null ? objProcedure.getTargetSiteCode().getDisplay() : "");
            objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEffectiveTime()));
            objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEndTime()));
        }
        return objValueList;
    }

    /**
     * Sets all section entries stored CodedResult instances.
     * 
     * @param  objCodedResultsList - List of CodedResult instances.
     * @throws Exception
     */
    @Override
    public void setSectionEntries(List<CodedResult> objCodedResultsList) throws Exception {
        
        // A null or empty list changes nothing, not even the section status.
        if(objCodedResultsList != null && !objCodedResultsList.isEmpty()) {
            for(CodedResult objCodedResult : objCodedResultsList) {
                // The id the table returns for the new row is the key under which the result is
                // kept, tying each row to its data.
                String strId = this.tblOverview.addEntry(this.getTableEntry(objCodedResult));
                this.objCodedResultMap.put(strId, objCodedResult);
            }
            // The section status is recalculated once after all rows are added.
            this.changeSectionStatus();
        }
    }
    
    /**
     * Returns an CodedResult instance out of the input field data.
     * 
     * @return   An CodedResult instance.
     * @throws Exception
     */
    @Override
    protected CodedResult getEntry() throws Exception {

        // A new result is built on each call, so the object stored for an edited row is never
        // changed in place; addEntry replaces it in the map instead.
        CodedResult objCodedResult = new CodedResult();
        Procedure objProcedure = new Procedure();
        objCodedResult.setProcedure(objProcedure);

        /*
         * Get values.
         */
        ConceptDescriptor objIntoleranceType = (ConceptDescriptor)this.cbxProcedureType.selectedCustom();
        // The status combo yields a key string, which EnumStatusCode.getStatusCode turns into the
        // stored enum below.
        String strStatusCode = this.cbxStatus.selectedKey();
        String strDescription = this.txtDescription.getText();
        // The end date is read even when hidden; onChange sets it to null whenever it hides the
        // field, so a hidden field adds no end time.
        Date objDateTo = this.datDateTo.getValue();
        Date objDateFrom = this.datDateFrom.getValue();
        ConceptDescriptor objApproachSiteCode = (ConceptDescriptor)this.cbxApproachSiteCode.selectedCustom();
        ConceptDescriptor objTargetSiteCode = (ConceptDescriptor)this.cbxTargetSiteCode.selectedCustom();
        ConceptDescriptor objPriorityCode = (ConceptDescriptor)this.cbxPriorityCode.selectedCustom();

        /*
         * Create result.
         */
        objProcedure.setStatusCode(EnumStatusCode.getStatusCode(strStatusCode));
        objProcedure.setEffectiveTime(objDateFrom);
        objProcedure.setEndTime(objDateTo);
        objProcedure.setProcedureType(objIntoleranceType);
        objProcedure.setDescription(strDescription);
        objProcedure.setApproachSiteCode(objApproachSiteCode);
        objProcedure.setTargetSiteCode(objTargetSiteCode);
        objProcedure.setPriorityCode(objPriorityCode);
        return objCodedResult;
    }
    
    /**
     * Checks the given entry for validity.
     * 
     * @param  objCodedResult - The CodedResult to check.
     * @return  TRUE if the entry is valid else FALSE.
     * @throws Exception
     */
    @Override
    public boolean validateEntry(CodedResult objCodedResult) throws Exception {

        // Each check runs even after an earlier one fails, so every invalid field is marked in one
        // pass and all messages are gathered into strValidationResult.
        boolean bolIsValid = true;
        String strValidationResult = "";
        Procedure objProcedure = objCodedResult.getProcedure();
        
        //ProcedureType:
        if(objProcedure.getProcedureType() != null && objProcedure.getProcedureType().hasValue()) this.lblProcedureType.removeStyleName("header6_invalid");
        else {
            this.lblProcedureType.addStyleName("header6_invalid");
            bolIsValid = false;
        }
        
        //Status:
        if(objProcedure.getStatusCode() != null && !objProcedure.getStatusCode().equals("")) this.lblStatus.removeStyleName("header6_invalid");
        else {
            // The status label is marked invalid when no status code was produced.
            this.lblStatus.addStyleName("header6_invalid");
            bolIsValid = false;
        }
        
        //DateFrom/To:
        boolean bolIsValidDateFrom = true;
        // The raw text is checked rather than the DateBox value, because a DateBox returns null
        // for text it cannot parse, so a typo would otherwise look like an empty date.
        if(!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false)) {
            this.lblDateFrom.addStyleName("header6_invalid");
            // Each failed date appends one line of HTML, indented with non-breaking spaces and
            // starting with an asterisk; if both dates are malformed the same message appears
            // twice.
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
            bolIsValid = false;
            bolIsValidDateFrom = false;
        }
        else this.lblDateFrom.removeStyleName("header6_invalid");
        // The format results are kept so that a passing range check below does not remove a mark
        // set by a failed format check.
        boolean bolIsValidtDateTo = true;
        if(!this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false)) {
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
            bolIsValid = false;
            bolIsValidtDateTo = false;
        }
        else this.lblDateTo.removeStyleName("header6_invalid");
        
        //Range:
        if(!this.getDateTimeMapper().validateDateRange(objProcedure.getEffectiveTime(), objProcedure.getEndTime())) {
            // A failed range marks both date labels, since either date could be the wrong one.
            this.lblDateFrom.addStyleName("header6_invalid");
            this.lblDateTo.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
            bolIsValid = false;
        }
        else {
            // For example, with an unreadable start date and a valid range, the start label keeps
            // its invalid style and only the end label is cleared.
            if(bolIsValidDateFrom) this.lblDateFrom.removeStyleName("header6_invalid");
            if(bolIsValidtDateTo) this.lblDateTo.removeStyleName("header6_invalid");
        }
        
        //Set validation output:
        this.htmlValidation.setHTML(strValidationResult);
        // The HTML area now lists the date messages; required-field errors show only as label
        // styles.
        return bolIsValid;
    }
    
    /**
     * Clears all validation styles.
     */
    private void clearStyles() throws Exception {
        
        // Removes the invalid style from the four labels validateEntry can mark, so a cleared form
        // shows no old errors.
        this.lblProcedureType.removeStyleName("header6_invalid");
        this.lblStatus.removeStyleName("header6_invalid");
        this.lblDateFrom.removeStyleName("header6_invalid");
        this.lblDateTo.removeStyleName("header6_invalid");
    }
    
    /**
     * Adds an CodedResult instance.
     * 
     * @param  objCodedResult - The instance.
     * @param  bolIsUpdate - TRUE if this is an update else FALSE.
     * @param  bolIsEditable - TRUE if the entry can be edited else FALSE.
     * @throws Exception
     */
    @Override
    protected void addEntry(CodedResult objCodedResult, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
        
        // For an update the row id stays the same: updateEntry replaces the cells and put replaces
        // the stored result under strEditId, so the number of entries does not change.
        if(bolIsUpdate) {
            this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objCodedResult));
            this.objCodedResultMap.put(this.strEditId, objCodedResult);
        }else{
            // A new entry gets a fresh id from the table, which then becomes its map key.
            String strId = this.tblOverview.addEntry(this.getTableEntry(objCodedResult), bolIsEditable);
            this.objCodedResultMap.put(strId, objCodedResult);
        }
    }
    
    /**
     * (non-Javadoc)
     * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#editEntry(java.lang.String)
     */
    @Override
    protected boolean editEntry(String strId) throws Exception {
        
        // An unknown id, or a stored result without a procedure, returns false and leaves the form
        // as it was; from onClick that is the cleared state.
        CodedResult objCodedResult = this.objCodedResultMap.get(strId);
        if(objCodedResult != null && objCodedResult.getProcedure() != null) {
            Procedure objProcedure = objCodedResult.getProcedure();
            ((ValueSetDataProvider)this.cbxStatus.getDataProvider()).setSelected(objProcedure.getStatusCode() != null ? objProcedure.getStatusCode().toString() : "");
            this.cbxProcedureType.setSelectedCustom(objProcedure.getProcedureType());
            this.txtDescription.setText(objProcedure.getDescription());
            this.cbxApproachSiteCode.setSelectedCustom(objProcedure.getApproachSiteCode());
            this.cbxTargetSiteCode.setSelectedCustom(objProcedure.getTargetSiteCode());
            this.datDateFrom.setValue(objProcedure.getEffectiveTime());
            this.datDateTo.setValue(objProcedure.getEndTime());
            this.cbxPriorityCode.setSelectedCustom(objProcedure.getPriorityCode());
            // Setting the id last switches the Add button to update mode only after all fields
            // hold the loaded values.
            this.strEditId = strId;
            return true;
        }
        return false;
    }
    
    /**
     * Removes an CodedResult instance by a given entryId.
     * 
     * @param   strId - The entryId of the instance to remove.
     * @return  TRUE if the entry was removed successfully else FALSE.
     * @throws Exception
     */
    @Override
    protected boolean removeEntry(String strId) throws Exception {
        
        // The row is removed from the table first; the map entry is dropped only if that
        // succeeded, otherwise an exception reports the id.
        boolean bolRemoved = this.tblOverview.removeEntry(strId);
        if(bolRemoved) {
            this.objCodedResultMap.remove(strId);
            // If the row being edited is removed, edit mode ends so the next Add creates a new row
            // instead of updating one that no longer exists; the field values stay as they are.
            if(strId.equals(this.strEditId)) this.strEditId = "";
            this.changeSectionStatus();
            return bolRemoved;
        }else throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
    }
    
    /**
     * Returns a List of the handled CodedResults.
     * 
     * @return   A List of the CodedResults.
     * @throws Exception
     */
    @Override
    protected List<Entry> getEntryList() throws Exception {
        
        // Returns a new list of the stored results; its order follows the HashMap, not the row
        // order of the table.
        return new ArrayList<Entry>(this.objCodedResultMap.values());
    }
    
    /**
     * Clears all form fields in various ways.
     */
    @Override
    public void clearComponents() throws Exception {
        
        ((ValueSetDataProvider)this.cbxProcedureType.getDataProvider()).clearSelection();
        // Text and dates are emptied and every combo selection is cleared, including status, which
        // setDefaultValues then sets to its default again.
        this.txtDescription.setText("");
        this.datDateTo.setValue(null);
        this.datDateFrom.setValue(null);
        ((ValueSetDataProvider)this.cbxTargetSiteCode.getDataProvider()).clearSelection();
        ((ValueSetDataProvider)this.cbxApproachSiteCode.getDataProvider()).clearSelection();
        ((ValueSetDataProvider)this.cbxStatus.getDataProvider()).clearSelection();
        ((ValueSetDataProvider)this.cbxPriorityCode.getDataProvider()).clearSelection();
        this.htmlValidation.setHTML("");
        // Returning to new-entry mode here is what makes the later default-status callback apply.
        this.strEditId = "";
        this.btnClear.setEnabled(true);
        this.btnAdd.setEnabled(true);
        // The section status is recalculated, then the validation styles are removed and the
        // default status is requested.
        this.changeSectionStatus();
        this.clearStyles();
        this.setDefaultValues();
    }
    
    /**
     * Resets the section.
     */
    @Override
    public void reset() throws Exception {
        
        // Clears the entries of the underlying data section as well as the table and the map, so
        // both views of the data start empty.
        if(this.objSection.getEntryList() != null) this.objSection.getEntryList().clear();
        this.tblOverview.clearTable();
        this.objCodedResultMap.clear();
        this.clearComponents();
    }
    
    /**
     * Shows the end date only for completed or aborted procedures.
     * 
     * @throws Exception
     */
    public void onChange() throws Exception {

        // The selected status key decides whether an end date applies.
        String strStatus = this.cbxStatus.selectedKey();
        // A completed or aborted status shows the end date field; any other status, or none, hides
        // it.
        if(strStatus != null && (strStatus.equals(EnumStatusCode.Completed.toString()) || strStatus.equals(EnumStatusCode.Aborted.toString()))) {
            this.lblDateTo.setVisible(true);
            this.datDateTo.setVisible(true);
        }else{
            this.lblDateTo.setVisible(false);
            this.datDateTo.setVisible(false);
            // The hidden value is also erased so that getEntry does not store an end date the user
            // can no longer see.
            this.datDateTo.setValue(null);
        }
    }
    
    /**
     * Action event handler.
     * 
     * @param  objPushButton - Event source.
     * @throws Exception
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
        
        // The button carries both its action and the id of the table row it belongs to.
        String strButtonAction = objPushButton.getAction();
        if(strButtonAction.equals("remove")) removeEntry(objPushButton.getId());
        else if(strButtonAction.equals("edit")) {
            // The form is cleared before loading, which drops half-entered input and old
            // validation marks and puts the form into new-entry mode until editEntry sets the id.
            this.clearComponents();
            editEntry(objPushButton.getId());
        }else throw new Exception("Button action '"+strButtonAction+"' is not supported.");
    }
    
    /**
     * (non-Javadoc)
     * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#onStatusContextSelect(java.lang.String)
     */
    @Override
    public void onStatusContextSelect(String strItemValue) {
        
        // This section offers no status context menu, so any selection only shows an error popup.
        new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"+this.getClass().toString()+"'.");
    }
    
    /**
     * Checks if this section has handled content and returns TRUE if it has else FALSE.
     */
    @Override
    public boolean hasContent() {
        
        // Content is judged by the stored results only, not by values typed into the form.
        if(!this.objCodedResultMap.isEmpty()) return true;
        else return false;
    }
    
    /**
     * Applies the initially received language to the table and the labels.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        
        // Only the table and the section's labels and buttons are translated here; the combo boxes
        // are relabeled in onLanguageChange.
        this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        this.changeLanguage(objLanguageProperties);
    }
    
    /**
     * (non-Javadoc)
     * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        
        this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        this.changeLanguage(objLanguageProperties);
        // Each combo receives its label's current text, which changeLanguage has just translated,
        // so this must run after changeLanguage; the required flag is part of that text.
        this.cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblApproachSiteCode.getText());
        this.cbxPriorityCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblPriorityCode.getText());
        this.cbxProcedureType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblProcedureType.getText());
        this.cbxStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblStatus.getText());
        this.cbxTargetSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblTargetSiteCode.getText());
    }
    
    /**
     * (non-Javadoc)
     * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#changeLanguage(com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    @Override
    protected void changeLanguage(LanguageProperties objLanguageProperties) {
        
        // The base class applies its own translations first, then each label gets its translated
        // text, with the required flag on procedure type and status.
        super.changeLanguage(objLanguageProperties);
        this.lblProcedureType.setText(objLanguageProperties.getString(strLabelPrefix + "procedureType") + strRequiredFlag);
        this.lblStatus.setText(objLanguageProperties.getString(strLabelPrefix + "status") + strRequiredFlag);
        this.lblPriorityCode.setText(objLanguageProperties.getString(strLabelPrefix + "priorityCode"));
        this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
        this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
        this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
        this.lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSiteCode"));
        this.lblTargetSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "targetSiteCode"));
        this.btnAdd.setText(objLanguageProperties.getString("button.add"));
        this.btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
