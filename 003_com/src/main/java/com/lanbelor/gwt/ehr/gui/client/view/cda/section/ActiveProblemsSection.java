/*
 * Builds and runs the GWT editing panel for a clinical document's active-problems section: a table
 * of recorded problems above a form for one problem. The Add button reads the form into a Problem
 * (getEntry), checks it (validateEntry) and stores it (addEntry). The table's edit and remove push
 * buttons come back through onClick to editEntry and removeEntry. objProblemMap, keyed by the
 * table's row ids, holds the Problem behind each row and feeds getEntryList, while strEditId names
 * the row being edited, with an empty string meaning a new entry.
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
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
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
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Form-and-table editor for Problem entries; as a SpiritPushListener it receives the table's row
 * buttons, and EntrySection supplies pnlSection, the date mapper and the section status handling
 * used throughout.
 */
public class ActiveProblemsSection extends EntrySection<Problem> implements SpiritPushListener {

    /**
     * Prefix of every language key used by the labels and table headers here, e.g.
     * "section.active.problems." + "problem".
     */
    private static String strLabelPrefix = "section.active.problems.";

    /**
     * Appended to the observation label both at creation and on every language change, since
     * observation is the only field validateEntry requires.
     */
    private static String strRequiredFlag = " *";

    // ** Attributes ** //
    private String strEditId = "";
    /**
     * Maps each table row id, as returned by tblOverview.addEntry, to the Problem shown in that
     * row; row and map entry are added, replaced and removed together.
     */
    private HashMap<String, Problem> objProblemMap = new HashMap<String, Problem>();

    // ** Components ** //
    private SpiritEntryTable    tblOverview;
    private Label               lblProblem;
    private SValueSetComboConceptDescriptor     cbxProblem;
    private Label               lblObservation;
    private SValueSetComboValue cbxObservation;
    private Label               lblDescription;
    private TextArea            txtDescription;
    private Label               lblSeverity;
    private SValueSetComboValue     cbxSeverity;
    private Label               lblClinicalStatus;
    private SValueSetComboValue cbxClinicalStatus;
    private Label               lblDateFrom;
    private DateBox             datDateFrom;
    private HTML                htmlValidation;
    private Button              btnAdd;
    private Button              btnClear;

    public ActiveProblemsSection(boolean bolRequiredSection) throws Exception {
        // Passes the section's language key, the required flag and a new CDA section model to
        // EntrySection.
        super("section.active.problems", bolRequiredSection, new com.lanbelor.cda.base.data.section.ActiveProblemsSection());

        init();
        // Registers the UnknownActiveProblemCode scheme set with the section status;
        // isEditableEntry and onStatusContextSelect look codes up in the same set.
        initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownActiveProblemCode);
    }

    /**
     * Creates all widgets, wires the buttons and lays out the section; labels start with their raw
     * language keys as text until changeLanguage replaces them.
     */
    private void init() throws Exception {
        // design table
        tblOverview = new SpiritEntryTable(this, getTableHeader());

        // design problem
        lblProblem = new Label(strLabelPrefix + "problem");
        cbxProblem = FormsComboBoxUtilities.createProblemCombobox(false);

        // design observation
        lblObservation = new Label(strLabelPrefix + "observation" + strRequiredFlag);
        cbxObservation = FormsComboBoxUtilities.createObservationCombobox(true);

        // design description
        lblDescription = new Label(strLabelPrefix + "description");
        txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

        // design date from
        lblDateFrom = new Label(strLabelPrefix + "dateFrom");
        datDateFrom = new DateBox();
        // Gives the date box the same date format the mapper later parses in validateEntry and
        // prints in getTableEntry.
        getDateTimeMapper().setDateTimeFormat(datDateFrom);

        // design severity
        lblSeverity = new Label(strLabelPrefix + "severity");
        cbxSeverity = FormsComboBoxUtilities.createSeverityCombobox(false);


        // design clinical status
        lblClinicalStatus = new Label(strLabelPrefix + "clinical.status");
        cbxClinicalStatus = FormsComboBoxUtilities.createClinicalStatusCombobox(false);

        // design validation
        htmlValidation = new HTML();
        htmlValidation.setStyleName("section-Validation");

        // design button
        btnAdd = ComponentUtilities.createButton("button.add");
        btnAdd.addClickHandler(
                new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        try {
                            // Both buttons are disabled for the duration of the add so a second
                            // click cannot store the same form twice; each path below re-enables
                            // them.
                            btnClear.setEnabled(false);
                            btnAdd.setEnabled(false);

                            Problem objProblem = getEntry();
                            // An invalid entry is neither stored nor cleared, so the user can
                            // correct the form in place.
                            if (validateEntry(objProblem)) {
                                boolean bolIsUpdate = false;
                                // A non-empty strEditId means the form was filled by editEntry, so
                                // the row it names is replaced instead of a new row being added.
                                if (strEditId != null && !strEditId.equals("")) {
                                    bolIsUpdate = true;
                                }

                                // New rows added from the form are always editable;
                                // clearComponents then empties the form, leaves edit mode and
                                // re-enables the buttons.
                                addEntry(objProblem, bolIsUpdate, true);
                                clearComponents();

                            } else {
                                btnClear.setEnabled(true);
                                btnAdd.setEnabled(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure is reported in a popup with the stack trace, and the
                            // buttons are released so the form stays usable.
                            new SpiritMessagePopup(true).showError("Error adding entry for component '" +ActiveProblemsSection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));

                            btnClear.setEnabled(true);
                            btnAdd.setEnabled(true);
                        }
                    }
                });
        btnClear = ComponentUtilities.createButton("button.clear");
        btnClear.addClickHandler(
                new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        try {
                            // Clearing drops edit mode as well, so a half-edited row keeps its
                            // stored values.
                            clearComponents();
                        } catch (Exception e) {
                            e.printStackTrace();
                            new SpiritMessagePopup(true).showError("Error clearing component '" +ActiveProblemsSection.this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
                        }
                    }
                });

        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(btnAdd);
        pnlButtonPanel.add(btnClear);

        // add components
        pnlSection.addCenter(tblOverview);

        // Left and right calls appear to fill the two columns row by row, which is why an empty
        // panel is placed on the right before the validation message.
        pnlSection.addLeft(lblProblem, cbxProblem);
        pnlSection.addRight(lblDescription, txtDescription, 2);
        pnlSection.addLeft(lblObservation, cbxObservation);
        pnlSection.addLeft(lblSeverity, cbxSeverity);
        pnlSection.addRight(lblClinicalStatus, cbxClinicalStatus);
        pnlSection.addLeft(lblDateFrom, datDateFrom);

        // empty placeholder on the right of this row
        pnlSection.addRight(new FlowPanel());

        // Validation text sits left of the buttons; validateEntry writes to it and clearComponents
        // empties it.
        pnlSection.addLeft(htmlValidation);

        pnlSection.addRight(pnlButtonPanel);

        // Preselects the default problem once the scheme set has loaded.
        setDefaultValues();
    }

    /**
     * Loads the ProblemCode scheme set asynchronously and, when it arrives, selects a fixed
     * default code in the problem combo.
     */
    private void setDefaultValues() throws Exception {
        VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProblemCode, new VSAccessAsynch<SchemeSet>() {
            @Override
            public void loaded(SchemeSet obj) {
                try {
                    // The callback can run after editEntry has filled the form, because onClick
                    // clears (which calls this method) and then edits; the check keeps the default
                    // from overwriting the edited problem.
                    if (strEditId == null || strEditId.equals(""))
                        ((ValueSetDataProvider<ConceptDescriptor>)cbxProblem.getDataProvider()).setSelected("282291009");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Failures are only logged; the combo simply keeps its current selection.
                    MainForm.getInstance().logger.severe("ActiveProblemsSection: setDefaultValues: Setting diagnosis value from valueSet '" + SchemeSetDefinition.ProblemCode + "' failed." + e.getMessage());
                }
            }
            @Override
            public void failed(Throwable loadingError) { // empty method
            }
        });
    }

    /**
     * Column order here must match the value order built in getTableEntry, since rows are plain
     * string lists.
     */
    private List<String> getTableHeader() throws Exception {
        List<String> objHeaderList = new ArrayList<String>();
        objHeaderList.add(strLabelPrefix + "observation");
        objHeaderList.add(strLabelPrefix + "problem");
        objHeaderList.add(strLabelPrefix + "description");
        objHeaderList.add(strLabelPrefix + "severity");
        objHeaderList.add(strLabelPrefix + "clinical.status");
        objHeaderList.add(strLabelPrefix + "dateFrom");
        return objHeaderList;
    }

    /**
     * Turns a Problem into one row of display strings in header order; coded fields fall back to
     * an empty string when the value or its inner Value is missing, and a null Problem gives an
     * empty list.
     */
    private List<String> getTableEntry(Problem objProblem) throws Exception {
        List<String> objValueList = new ArrayList<String>();
        if (objProblem != null) {
            objValueList.add(objProblem.getObservation()!=null && objProblem.getObservation().getValue() != null ? objProblem.getObservation().getValue().getDisplay() : "");
            objValueList.add(objProblem.getProblem() != null ? objProblem.getProblem().getDisplay() : "");
            objValueList.add(objProblem.getDescription());
            objValueList.add(objProblem.getSeverity()!=null && objProblem.getSeverity().getValue() != null ? objProblem.getSeverity().getValue().getDisplay() : "");
            objValueList.add(objProblem.getStatus()!=null && objProblem.getStatus().getValue() != null ? objProblem.getStatus().getValue().getDisplay() : "");
            // An unset effective time is handed to formatDate as null.
            objValueList.add(getDateTimeMapper().formatDate(objProblem.getEffectiveTime()));
        }

        return objValueList;
    }

    /**
     * Loads existing problems into the table and map; a null or empty list leaves both untouched
     * and skips the status update.
     */
    public void setSectionEntries(List<Problem> objProblemList) throws Exception {
        if (objProblemList != null && !objProblemList.isEmpty()) {
            for (Problem objProblem: objProblemList) {
                // Rows whose observation is one of the unknown-problem codes are shown read-only.
                boolean bolIsEditable = isEditableEntry(objProblem);
                String strId = tblOverview.addEntry(getTableEntry(objProblem), bolIsEditable);
                objProblemMap.put(strId, objProblem);
            }

            changeSectionStatus();
        }
    }

    /**
     * Returns false only when the observation code is found in the UnknownActiveProblemCode scheme
     * set; a missing or empty code, an unknown code or a CodeSystemException all leave the entry
     * editable.
     */
    private boolean isEditableEntry(Problem objProblem) throws Exception {
        boolean bolIsEditable = true;

        if (objProblem!=null && objProblem.getObservation() != null && objProblem.getObservation().getValue() != null && objProblem.getObservation().getValue().getCode() != null && !objProblem.getObservation().getValue().getCode().equals("")) {
            String  strCode = objProblem.getObservation().getValue().getCode();

            try {
                // The NN lookups run synchronously, so this relies on the scheme set being
                // available to the value-set client.
                Code objCode = VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownActiveProblemCode).getCodeNN(strCode);
                if (objCode == null) {
                    bolIsEditable = true;
                } else {
                    bolIsEditable = false;
                }
            } catch (CodeSystemException e) {
                // A lookup failure falls back to editable rather than hiding the row's edit
                // button.
                bolIsEditable = true;
            }
        }

        return bolIsEditable;
    }

    /**
     * Builds a fresh Problem from the current form values; id and status code are left unset here
     * and filled in by addEntry.
     */
    protected Problem getEntry() throws Exception {
        Problem objProblem = new Problem();

        // Each combo returns its selection as a custom CDA value; an unselected combo's result is
        // passed through as is.
        ConceptDescriptor objProblemCode = cbxProblem.selectedCustom();
        Value objObservation = cbxObservation.selectedCustom();
        String strDescription = txtDescription.getText();
        Date objDateFrom = datDateFrom.getValue();
        Value objSeverity = cbxSeverity.selectedCustom();
        Value objClinicalStatus = cbxClinicalStatus.selectedCustom();

        objProblem.setProblem(objProblemCode);
        objProblem.setObservation(objObservation);
        objProblem.setDescription(strDescription);
        objProblem.setSeverity(objSeverity);
        objProblem.setStatus(objClinicalStatus);
        objProblem.setEffectiveTime(objDateFrom);

        return objProblem;
    }

    /**
     * Marks invalid fields by adding header6_invalid to their labels and writes any messages into
     * htmlValidation, returning false if any check fails.
     */
    public boolean validateEntry(Problem objProblem) throws Exception {
        boolean bolIsValid = true;
        String  strValidationResult = "";

        // Observation is required: a missing value only turns its label invalid and adds no
        // message text.
        if (objProblem.getObservation() != null && objProblem.getObservation().hasValue()) {
            lblObservation.removeStyleName("header6_invalid");
        } else {
            lblObservation.addStyleName("header6_invalid");
            bolIsValid = false;
        }

        // check valid date from
        if (!getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false)) {
            // The date check works on the raw text, so typed text the date box could not parse is
            // caught here too.
            lblDateFrom.addStyleName("header6_invalid");
            strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
            bolIsValid = false;
        } else {
            lblDateFrom.removeStyleName("header6_invalid");
        }

        // Overwriting the HTML each time also removes messages left from an earlier failed
        // attempt.
        htmlValidation.setHTML(strValidationResult);

        return bolIsValid;
    }

    /**
     * Removes the invalid marker from exactly the two labels validateEntry can mark.
     */
    private void clearStyles() throws Exception {
        lblObservation.removeStyleName("header6_invalid");
        lblDateFrom.removeStyleName("header6_invalid");
    }

    /**
     * A new entry gets a random UUID id and the Active status code before it enters the table. An
     * update keeps the stored entry's id and status code and replaces the row text and the map
     * value under strEditId.
     */
    protected void addEntry(Problem objProblem, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {

        // Keeping the stored id and status code means editing changes the content of an entry
        // without making it a new document entry.
        if (bolIsUpdate) {
            // If the map has no entry under strEditId, the edited Problem is still written to that
            // row with its id and status code unset.
            Problem objStored = objProblemMap.get(strEditId);
            if (objStored != null) {
                objProblem.setId(objStored.getId());
                objProblem.setStatusCode(objStored.getStatusCode());
            }
            tblOverview.updateEntry(strEditId, getTableEntry(objProblem));
            objProblemMap.put(strEditId, objProblem);
        } else {
            String  strId;
            // randomUUID comes from EntrySection and gives each new entry its own identifier.
            objProblem.setId(new Identifier(randomUUID()));
            objProblem.setStatusCode(EnumStatusCode.Active);

            // add new entry to table
            strId = tblOverview.addEntry(getTableEntry(objProblem), bolIsEditable);

            // The id returned by the table becomes the map key, so the table row and its Problem
            // share one key.
            objProblemMap.put(strId, objProblem);
        }
    }

    /**
     * Copies the stored Problem back into the form and enters edit mode; returns false and leaves
     * the form as it is when no entry has that row id.
     */
    protected boolean editEntry(String strId) throws Exception {
        Problem objProblem = objProblemMap.get(strId);
        if(objProblem!= null) {
            cbxProblem.setSelectedCustom(objProblem.getProblem());
            cbxObservation.setSelectedCustom(objProblem.getObservation());
            txtDescription.setText(objProblem.getDescription());
            cbxSeverity.setSelectedCustom(objProblem.getSeverity());
            cbxClinicalStatus.setSelectedCustom(objProblem.getStatus());
            // Setting a null effective time empties the date box.
            datDateFrom.setValue(objProblem.getEffectiveTime());

            // set edit id
            strEditId = strId;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the row from the table and then from the map; if the table reports no removal an
     * Exception is thrown and the map is left unchanged.
     */
    protected boolean removeEntry(String strId) throws Exception {
        boolean bolRemoved = tblOverview.removeEntry(strId);

        if (bolRemoved) {
            // delete entry
            objProblemMap.remove(strId);
            // Removing the row under edit ends edit mode, so a later Add creates a new entry from
            // whatever is still in the form.
            if (strId != null && strId.equals(strEditId)) {
                strEditId = "";
            }
            changeSectionStatus();
            return bolRemoved;
        } else {
            throw new Exception("Couldn't delete entry with ID '"+strId+"'.");
        }
    }

    /**
     * Returns a new list of the stored Problems in HashMap iteration order, which need not match
     * the table's row order.
     */
    protected List<Entry> getEntryList() throws Exception {
        return new ArrayList<Entry>(objProblemMap.values());
    }

    /**
     * Returns the form to its new-entry state: selections, text, date, messages, edit mode, button
     * state and label styles are reset, then the section status is recomputed and the default
     * problem requested again.
     */
    public void clearComponents() throws Exception {
        ((ValueSetDataProvider<Value>) cbxObservation.getDataProvider()).clearSelection();
        ((ValueSetDataProvider<ConceptDescriptor>) cbxProblem.getDataProvider()).clearSelection();
        txtDescription.setText("");
        datDateFrom.setValue(null);
        ((ValueSetDataProvider<Value>) cbxClinicalStatus.getDataProvider()).clearSelection();
        ((ValueSetDataProvider<Value>) cbxSeverity.getDataProvider()).clearSelection();
        htmlValidation.setHTML("");
        // Leaving edit mode here is what makes the next Add create a new row.
        strEditId = "";
        btnClear.setEnabled(true);
        btnAdd.setEnabled(true);
        changeSectionStatus();
        clearStyles();
        setDefaultValues();
    }

    /**
     * Empties both the table and the map before clearing the form, leaving the section with no
     * entries.
     */
    public void reset() throws Exception {
        tblOverview.clearTable();
        objProblemMap.clear();
        clearComponents();
    }

    /**
     * Dispatches the table's push buttons by their action string; the button id is the table row
     * id used as the map key.
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
        String  strButtonAction = objPushButton.getAction();
        if (strButtonAction.equals("remove")) {
            removeEntry(objPushButton.getId());
        } else if (strButtonAction.equals("edit")) {
            // The form is cleared first so fields the stored entry leaves empty do not keep values
            // from earlier input.
            clearComponents();
            editEntry(objPushButton.getId());
        } else {
            // Any action other than remove or edit is rejected with an Exception.
            throw new Exception("Button action '"+strButtonAction+"' is not supported.");
        }
    }

    /**
     * Replaces all entries with one read-only Problem whose observation is the selected code from
     * the UnknownActiveProblemCode scheme set and whose problem is a fixed ProblemCode code; a
     * null selection does nothing.
     */
    public void onStatusContextSelect(String strItemValue) {
        if (strItemValue != null) {
            try {
                Problem objProblem = new Problem();
                // Both codes are looked up synchronously and converted to CDA types by the
                // FormsMapper converters before anything is cleared.
                objProblem.setProblem((ConceptDescriptor)FormsMapper.codeConceptDescriptorConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.ProblemCode).getCodeNN("404684003")));
                objProblem.setObservation((Value) FormsMapper.codeValueConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownActiveProblemCode).getCodeNN(strItemValue)));

                // Reset comes after both lookups, so a failing lookup reaches the catch below with
                // the existing entries intact.
                reset();
                // Added as a new, non-editable entry; when reloaded through setSectionEntries,
                // isEditableEntry makes it read-only again because its code is in the same scheme
                // set.
                addEntry(objProblem, false, false);

                changeSectionStatus();
            } catch (Throwable e) {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" +this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
    }

    /**
     * True as soon as one entry is stored, whether added from the form, loaded or set through the
     * status selection.
     */
    public boolean hasContent() {
        if (!objProblemMap.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On the first language delivery only the table and the labels are translated.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        changeLanguage(objLanguageProperties);
    }

    /**
     * A language change also retranslates the value-set combos after the labels.
     */
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        changeLanguage(objLanguageProperties);

        // Runs after changeLanguage, so each combo receives its label's newly translated text as
        // caption, including the required marker for observation.
        cbxClinicalStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblClinicalStatus.getText());
        cbxObservation.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblObservation.getText());
        cbxProblem.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblProblem.getText());
        cbxSeverity.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblSeverity.getText());
    }

    /**
     * Sets every label and button text from the language properties after the base section has
     * updated its own texts.
     */
    protected void changeLanguage(LanguageProperties objLanguageProperties) {
        super.changeLanguage(objLanguageProperties);

        // set labels and buttons
        lblProblem.setText(objLanguageProperties.getString(strLabelPrefix + "problem"));
        // The required marker is appended again because the language text replaces the whole
        // label.
        lblObservation.setText(objLanguageProperties.getString(strLabelPrefix + "observation") + strRequiredFlag);

        lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));

        lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));

        lblSeverity.setText(objLanguageProperties.getString(strLabelPrefix + "severity"));

        lblClinicalStatus.setText(objLanguageProperties.getString(strLabelPrefix + "clinical.status"));

        btnAdd.setText(objLanguageProperties.getString("button.add"));
        btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
