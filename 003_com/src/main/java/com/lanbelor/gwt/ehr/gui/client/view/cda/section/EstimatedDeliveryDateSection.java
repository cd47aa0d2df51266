/*
 * Builds and runs the form section for estimated delivery date observations. Each observation
 * holds an estimation method, an estimated date, and optionally a reference event with a derived
 * value. In single-entry mode the fields are the data: getEntry builds an observation from them
 * whenever one is needed. In multi-entry mode an overview table and a map from table row id to
 * observation hold the stored entries, and the add, edit, remove and clear actions move data
 * between the fields, the map and the table. The derived-value editor is swapped between a date
 * box and a numeric item, depending on the selected event's type or the stored value's data type.
 * The strEditId field links an edit click to the next add click, which then updates that row
 * instead of creating a new one.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.EDDObservation;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritNumericItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the gui for the estimated delivery date section, which describes the due date, encompassing the estimation method, date and reference event.
 */
public class EstimatedDeliveryDateSection extends EntrySection<EDDObservation> implements SpiritPushListener
{
    /**
     * Prefix of the language keys for all field labels and table headers. Until changeLanguage
     * runs, the labels show the raw key text.
     */
    private static String strLabelPrefix = "section.edd.";
    /**
     * Appended to the labels of fields that validateEntry can mark invalid.
     */
    private static String strRequiredFlag = " *";

    /**
     * Table row id of the entry now loaded into the fields for editing. An empty string means the
     * next add creates a new row. It is set by editEntry and reset by clearComponents, and also by
     * removeEntry when that row is deleted.
     */
    private String strEditId = "";
    /**
     * Stored entries keyed by the row id that tblOverview returns. In multi-entry mode this map,
     * not the table, is what getEntryList and hasContent read.
     */
    private HashMap<String, EDDObservation> objEstimatedDeliveryMap = new HashMap<String, EDDObservation>();
    /**
     * Fixed once the constructor has run. It decides whether tblOverview and btnAdd exist at all,
     * so every use of them is guarded by this flag or by a null check.
     */
    private boolean bolIsMulti;
    
    private SpiritEntryTable tblOverview;
    private Label lblEstimationMethod;
    private SValueSetComboConceptDescriptor cbxEstimationMethod;
    private Label lblEstimatedDate;
    private DateBox datEstimatedDate;
    private Label lblDerivedEvent;
    private SValueSetComboConceptDescriptor cbxDerivedEvent;
    private Label lblDerivedValue;
    /**
     * Holds at most one derived-value editor, either datDate or itmNumeration, and is rebuilt each
     * time the event type changes or an entry is loaded.
     */
    private VerticalPanel pnlDerivedValue;
    /**
     * At most one of datDate and itmNumeration is non-null at a time. getEntry reads whichever one
     * exists.
     */
    private DateBox datDate;
    private SpiritNumericItem itmNumeration;
    private HTML htmlValidation;

    private Button btnAdd, btnClear;
    
    /**
     * Standard constructor for the estimated delivery date section.
     * 
     * @param boolRequiredSection Indicates whether the section is required
     * @param boolIsMulti Indicates whether the section is multi-entry
     * @throws Exception
     */
    public EstimatedDeliveryDateSection(boolean boolRequiredSection, boolean boolIsMulti) throws Exception
    {
        // Starts with a new, empty data section; the caller chooses single or multi mode.
        super("section.estimated.delivery.date", boolRequiredSection, new com.lanbelor.cda.base.data.section.EstimatedDeliveryDateSection());
        
        this.bolIsMulti = boolIsMulti;
    	
    	// init must run first, because it creates the widgets and, in multi mode, the table that
    	// later calls use.
    	init();
    	
        initSectionStatus();
    }
    
    /**
     * Constructor for the estimated delivery date section with provided CDA data
     * 
     * @param boolRequiredSection Indicates whether the section is required
     * @param objEstimatedDeliveryDateSection The provided CDA data
     * @throws Exception
     */
    public EstimatedDeliveryDateSection(boolean boolRequiredSection, com.lanbelor.cda.base.data.section.EstimatedDeliveryDateSection objEstimatedDeliveryDateSection) throws Exception 
    {
        super("section.estimated.delivery.date", boolRequiredSection, objEstimatedDeliveryDateSection);
        
        List<EDDObservation> objEstimatedDeliveryList = objEstimatedDeliveryDateSection.getEntryList();
        
        // Multi mode is chosen only when more than one entry is loaded. For example, a list of one
        // entry gives single mode with its values placed in the fields, and a null or empty list
        // gives an empty single-mode form.
        if(objEstimatedDeliveryList != null && objEstimatedDeliveryList.size() > 1)
        {
            this.bolIsMulti = true;
        }
        else
        {
            this.bolIsMulti = false;
        }
        
    	// init must precede setSectionEntries, which writes into the combos, date boxes and table
    	// that init creates.
    	init();
    	
        setSectionEntries(objEstimatedDeliveryDateSection.getEntryList());
        initSectionStatus();
    }
	
    /**
     * Create the gui components for the estimated delivery date section.
     */
    private void init() throws Exception
    {
        lblEstimationMethod = new Label(strLabelPrefix + "method" + strRequiredFlag);
        cbxEstimationMethod = FormsComboBoxUtilities.createEDMethodCombobox(true);

        lblDerivedEvent = new Label(strLabelPrefix + "event");
        cbxDerivedEvent = FormsComboBoxUtilities.createEDEventCombobox(false);
        ((ValueSetDataProvider)cbxDerivedEvent.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>()
        {
          @Override
          public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected,String newDisplay, boolean changedExternal)
          {
              try
              {
                  onChange(newSelected);
              }
              catch (Exception e)
              {
                  e.printStackTrace();

                  // this.getClass() here is the anonymous listener class, so the message names
                  // that class rather than the section.
                  new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
              }
          }
        });

        // The derived-value label and panel stay hidden until an event is selected.
        lblDerivedValue = new Label(strLabelPrefix + "derive" + strRequiredFlag);
        lblDerivedValue.setVisible(false);
        pnlDerivedValue = new VerticalPanel();
        pnlDerivedValue.setVisible(false);

        // No derived-value editor exists until onChange, editEntry or setValues creates one for a
        // type.
        datDate = null;
        itmNumeration = null;

        lblEstimatedDate = new Label(strLabelPrefix + "date");
        datEstimatedDate = new DateBox();
        // The date box gets its display format from the shared date-time mapper, which also
        // converts to and from CDA date strings.
        getDateTimeMapper().setDateTimeFormat(datEstimatedDate);
        
        htmlValidation = new HTML();
        htmlValidation.setStyleName("section-Validation");

        if(bolIsMulti)
        {
            // Multi mode only: the table reports edit and remove clicks back to this section
            // through the SpiritPushListener onClick method.
            this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());
            this.btnAdd = ComponentUtilities.createButton("button.add");
            this.btnAdd.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    try
                    {
                        // Both buttons are disabled while the entry is processed. They are
                        // re-enabled here on a validation failure or an exception, or by
                        // clearComponents after a successful add.
                        btnClear.setEnabled(false);
                        btnAdd.setEnabled(false);

		                // Builds a new observation from the current field values. Nothing is
		                // stored yet.
		                EDDObservation objEDDObservation = getEntry();

		                if(validateEntry(objEDDObservation))
                        {
                            boolean bolIsUpdate = false;

		                    // A non-empty edit id means the fields hold an entry loaded by
		                    // editEntry, so addEntry replaces that row instead of appending one.
		                    if(strEditId != null && !strEditId.equals(""))
                            {
                                bolIsUpdate = true;
                            }

		                    addEntry(objEDDObservation, bolIsUpdate, true);

		                    // Resets the fields, clears strEditId and re-enables both buttons, so
		                    // the next add starts fresh.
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
                        new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));

                        btnClear.setEnabled(true);
                        btnAdd.setEnabled(true);
                    }
                }
            });
        }
        else
        {
            ((ValueSetDataProvider)cbxEstimationMethod.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>()
            {
                @Override
                public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal)
                {
                    try
                    {
                        // In single mode the title status follows only the estimation method. A
                        // selection gives complete; a cleared selection gives required or
                        // optional, depending on the section's required flag.
                        if(newSelected != null)
                        {
                            pnlTitle.onStatusChange(EnumSectionStatus.complete);
                        }
                        else
                        {
                            if(isRequiredSection())
                            {
                                pnlTitle.onStatusChange(EnumSectionStatus.required);
                            }
                            else
                            {
                                pnlTitle.onStatusChange(EnumSectionStatus.optional);
                            }                            
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
                    }
                }
            });

            // Single mode has neither table nor add button; code below checks for null before
            // adding them to panels.
            tblOverview = null;
            btnAdd = null;
        }

        btnClear = ComponentUtilities.createButton("button.clear");
        btnClear.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                try
                {
                    clearComponents();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
                }
            }
        });
        
        // Creation of button panel
        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");

        // btnAdd is null in single mode, so only the clear button is placed then.
        if(btnAdd != null)
        {
            pnlButtonPanel.add(btnAdd);
        }

        pnlButtonPanel.add(btnClear);

        // Adding gui widgets to the panels
        if(tblOverview != null)
        {
            // In multi mode the overview table sits above the input fields.
            pnlSection.addCenter(tblOverview);
        }

        // Each addLeft or addRight call places a label beside its widget, and the calls are
        // ordered so the rows pair up left and right.
        pnlSection.addLeft(lblEstimationMethod, cbxEstimationMethod);
        pnlSection.addRight(lblEstimatedDate, datEstimatedDate);
        pnlSection.addLeft(lblDerivedEvent, cbxDerivedEvent);
        pnlSection.addRight(lblDerivedValue, pnlDerivedValue);
        // The derived-value panel fills its cell so that the swapped editor takes the full width.
        pnlDerivedValue.setSize("100%", "100%");
        pnlSection.addLeft(htmlValidation);
        pnlSection.addRight(pnlButtonPanel);
    }

    /**
     * Method that handles on change events.
     * 
     * @param objNewSelected Selected code
     */
    public void onChange(Code objNewSelected) throws Exception
    {
        // A null code hides the derived-value editor. The old editor object is kept until the next
        // change or clear.
        if(objNewSelected != null)
        {
            // The "type" attribute of the selected code decides the editor. "TS" gives a date box,
            // "PQ" gives a numeric item with time units, and any other type leaves the panel
            // empty. A null type leaves the current editor unchanged.
            String strType = objNewSelected.getAttrVal("type");

            if(strType != null)
            {
                if(strType.equals("TS"))
                {
                    // Clearing first discards any value typed into the previous editor, so
                    // switching events loses the old derived value.
                    pnlDerivedValue.clear();
                    datDate = new DateBox();
                    getDateTimeMapper().setDateTimeFormat(datDate);
                    itmNumeration = null;
                    pnlDerivedValue.add(datDate);
                }
                else if(strType.equals("PQ"))
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    itmNumeration = new SpiritNumericItem("numeration", false, SchemeSetDefinition.TimeUnits);
                    pnlDerivedValue.add(itmNumeration);
                }
                else
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    itmNumeration = null;
                }
            }

            // The panel is shown even when no editor was created for the type.
            lblDerivedValue.setVisible(true);
            pnlDerivedValue.setVisible(true);
        }
        else
        {
            lblDerivedValue.setVisible(false);
            pnlDerivedValue.setVisible(false);
        }
    }

    /**
     * Returns the list of labels serving as header in the overview table, if the entry section consists of multiple entries.
     * 
     * @return List of headers
     * @throws Exception
     */
    private List<String> getTableHeader() throws Exception
    {
        // The order of these headers must match the column order that getTableEntry produces.
        List<String> objHeaderList = new ArrayList<String>();
        objHeaderList.add(strLabelPrefix + "method");
        objHeaderList.add(strLabelPrefix + "date");
        objHeaderList.add(strLabelPrefix + "event");
        objHeaderList.add(strLabelPrefix + "derive");

        return objHeaderList;
    }

    /**
     * Returns a line of a multi-entry estimated delivery date section.
     * 
     * @param objEDD The entry
     * @return The line
     */
    private List<String> getTableEntry(EDDObservation objEDD) throws Exception
    {
        List<String> objValueList = new ArrayList<String>();

        if(objEDD != null)
        {
            // Any field that is absent becomes an empty string, so every row has the same four
            // columns as the header.
            objValueList.add(objEDD.getEstimationMethod() != null ? objEDD.getEstimationMethod().getDisplay() : "");

            // The CDA date string is parsed to a Date and then formatted for display.
            // formatCdaDate is used both to parse a String into a Date and to format a Date into a
            // String.
            String strEstimatedDate = objEDD.getEstimatedDate().getValue() != null ? objEDD.getEstimatedDate().getValue().getCode() : null;
            objValueList.add(getDateTimeMapper().formatDate(getDateTimeMapper().formatCdaDate(strEstimatedDate)));

            objValueList.add(objEDD.getDerivedEvent() != null ? objEDD.getDerivedEvent().getDisplay() : "");

            // A TS derived value is shown as a formatted date. Any other value is shown as its
            // display text plus the unit display; for example, value display 3 with unit display d
            // gives "3 d".
            String strType = objEDD.getDerivedValue() != null ? objEDD.getDerivedValue().getDataType() : null;

            if(strType != null && strType.equals("TS"))
            {
                String strValue = objEDD.getDerivedValue().getValue() != null ? objEDD.getDerivedValue().getValue().getCode() : null;
                objValueList.add(getDateTimeMapper().formatDate(getDateTimeMapper().formatCdaDate(strValue)));
            }
            else
            {
                objValueList.add((objEDD.getDerivedValue() != null && objEDD.getDerivedValue().getValue() != null ? objEDD.getDerivedValue().getValue().getDisplay() : "") +
                        (objEDD.getDerivedValue() != null && objEDD.getDerivedValue().getUnit() != null ? " " + objEDD.getDerivedValue().getUnit().getDisplay() : ""));
            }
        }

        return objValueList;
    }

    /**
     * Sets the provided entries in the list to the components of the gui.
     * 
     * @param objEDDList List of entries
     * @throws Exception
     */
    @Override
    public void setSectionEntries(List<EDDObservation> objEDDList) throws Exception
    {
        // A null or empty list leaves the section and its status untouched.
        if(objEDDList != null && !objEDDList.isEmpty())
        {
            if(bolIsMulti)
            {
                for(EDDObservation objEDD : objEDDList)
                {
                    // Each loaded entry gets a new row id from the table. Loaded entries keep
                    // their own identifiers, unlike those created through addEntry.
                    String strId = tblOverview.addEntry(getTableEntry(objEDD));
                    objEstimatedDeliveryMap.put(strId, objEDD);
                }
            }
            else
            {
                // Single mode shows only the first entry. The constructor chooses single mode only
                // for at most one entry.
                setValues(objEDDList.get(0));
            }

            // The status is recomputed only after all entries are in place.
            changeSectionStatus();
        }
    }

    /**
     * Retrieves the entered data of the section and builds an entry object with it.
     * 
     * @return The entry
     * @throws Exception
     */
    @Override
    protected EDDObservation getEntry() throws Exception
    {
        // A new observation is returned on each call, built from whatever the fields hold at that
        // moment.
        EDDObservation objEDDObservation = new EDDObservation();

        MedicalPerson objAuthorPerson = new MedicalPerson();
        // The author is the current user of the main form, not the author of any loaded entry.
        objAuthorPerson.setPerson(MainForm.getInstance().getUser());
        objEDDObservation.setAuthorPerson(objAuthorPerson);

        ConceptDescriptor objEstimationMethod = (ConceptDescriptor)cbxEstimationMethod.selectedCustom();
        objEDDObservation.setEstimationMethod(objEstimationMethod);

        String strEstimatedDate = getDateTimeMapper().formatCdaDate(datEstimatedDate.getValue());
        // The estimated date is always wrapped in a TS value, even when the box is empty;
        // validateEntry then checks the code inside it.
        objEDDObservation.setEstimatedDate(new Value("TS", strEstimatedDate));

        ConceptDescriptor objDerivedEvent = (ConceptDescriptor)cbxDerivedEvent.selectedCustom();
        objEDDObservation.setDerivedEvent(objDerivedEvent);

        Value objDerivedValue = null;

        // A derived value comes only from the editor that exists. An empty date box gives a null
        // derived value, while the numeric item's value is taken as is.
        if(datDate != null)
        {
            String strDate = getDateTimeMapper().formatCdaDate(datDate.getValue());

            if(strDate != null && !strDate.equals(""))
            {
                objDerivedValue = new Value("TS", strDate);
            }
        }
        else if(itmNumeration != null)
        {
            objDerivedValue = itmNumeration.getValue();
        }

        objEDDObservation.setDerivedValue(objDerivedValue);

        return objEDDObservation;
    }

    /**
     * Checks, whether the entry retrieved by the section fulfills all requirements (not empty, correct values ...)
     * 
     * @param objEDDObservation Entry that should be validated. Can be provided or retrieved via getEntry()
     * @return TRUE - All validation checks successful (does not mean that all fields have to be set !!!)
     * @throws Exception
     */
    @Override
    public boolean validateEntry(EDDObservation objEDDObservation) throws Exception
    {
        // Each check both decides validity and sets or removes the invalid style on its label, so
        // the marks always reflect the most recent validation.
        boolean bolIsValid = true;
        String strValidationResult = "";

        // Check for estimation method
        if(objEDDObservation.getEstimationMethod() == null)
        {
	        lblEstimationMethod.addStyleName("header6_invalid");
            bolIsValid = false;
        }
        else
        {
            lblEstimationMethod.removeStyleName("header6_invalid");
        }
        
        // Check for estimated date
        if(objEDDObservation.getEstimatedDate() == null || objEDDObservation.getEstimatedDate().getValue() == null || objEDDObservation.getEstimatedDate().getValue().getCode() == null || objEDDObservation.getEstimatedDate().getValue().getCode().equals(""))
        {
	        lblEstimatedDate.addStyleName("header6_invalid");
            bolIsValid = false;
        }
        else
        {
            lblEstimatedDate.removeStyleName("header6_invalid");
        }
        
        // Check for derived value (event and value)
        if(objEDDObservation.getDerivedEvent() != null)
        {
            if(objEDDObservation.getDerivedValue() == null || objEDDObservation.getDerivedValue().getValue().getCode() == null || objEDDObservation.getDerivedValue().getValue().getCode().equals(""))
            {
	            lblDerivedValue.addStyleName("header6_invalid");
                bolIsValid = false;
            }
            else
            {
                lblDerivedValue.removeStyleName("header6_invalid");
            }
        }
        else
        {
            lblDerivedValue.removeStyleName("header6_invalid");
        }

        // The validation message area is set to strValidationResult on every run, replacing any
        // earlier text.
        htmlValidation.setHTML(strValidationResult);
        
        return bolIsValid;
    }

    /**
     * Method for clearing the styles of the section after validation.
     * 
     * @throws Exception
     */
    private void clearStyles() throws Exception
    {
        // Removes the invalid marks from all three labels that validateEntry can mark.
        lblEstimationMethod.removeStyleName("header6_invalid");
	    lblEstimatedDate.removeStyleName("header6_invalid");
	    lblDerivedValue.removeStyleName("header6_invalid");
    }

    /**
     * Adds the provided entry to the gui components.
     * 
     * @param objEDDObservation The entry
     * @param bolIsUpdate TRUE - The provided entry is an edit result and needs to be updated
     * @param bolIsEditable TRUE - The user can delete this entry after creation
     * @throws Exception
     */
    @Override
    protected void addEntry(EDDObservation objEDDObservation, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
    {
        // Only used in multi mode, because both branches write to tblOverview.
        if(bolIsUpdate)
        {
            // An update keeps the identifier of the stored observation, so the edited entry stays
            // the same entry and is not a new one.
            EDDObservation objStoredObservation = objEstimatedDeliveryMap.get(strEditId);

            if(objStoredObservation != null)
            {
                objEDDObservation.setId(objStoredObservation.getId());
            }

            // The row keeps its id, and the map entry under that id is replaced by the new
            // observation.
            tblOverview.updateEntry(strEditId, getTableEntry(objEDDObservation));
            objEstimatedDeliveryMap.put(strEditId, objEDDObservation);
        }
        else
        {
            // New entries get a random UUID identifier. The table's row id is separate and serves
            // only as the map key.
            objEDDObservation.setId(new Identifier(randomUUID()));

            String strId = tblOverview.addEntry(getTableEntry(objEDDObservation), bolIsEditable);
            objEstimatedDeliveryMap.put(strId, objEDDObservation);
        }
    }

    /**
     * Edits the entry in the section.
     *
     * @param strId The id of the entry
     * @return TRUE - Edit was successful, FALSE - No entry could be found
     * @throws Exception
     */
    @Override
    protected boolean editEntry(String strId) throws Exception
    {
        // Loads a stored entry into the fields. It returns false, and changes nothing, when the id
        // is not in the map.
        EDDObservation objEDDObservation = objEstimatedDeliveryMap.get(strId);

        if(objEDDObservation != null)
        {
            cbxEstimationMethod.setSelectedCustom(objEDDObservation.getEstimationMethod());

            datEstimatedDate.setValue(getDateTimeMapper().formatCdaDate(objEDDObservation.getEstimatedDate().getValue().getCode()));

            cbxDerivedEvent.setSelectedCustom(objEDDObservation.getDerivedEvent());

            // The derived-value editor is rebuilt from the stored value's data type after the
            // event combo is set. That way the editor holding the stored value is the one left in
            // the panel.
            String strType = objEDDObservation.getDerivedValue() != null ? objEDDObservation.getDerivedValue().getDataType() : null;

            if(strType != null)
            {
                String strValue = objEDDObservation.getDerivedValue().getValue() != null ? objEDDObservation.getDerivedValue().getValue().getCode() : null;

                if(strType.equals("TS"))
                {
                    pnlDerivedValue.clear();
                    datDate = new DateBox();
                    getDateTimeMapper().setDateTimeFormat(datDate);
                    Date objDate = getDateTimeMapper().formatCdaDate(strValue);
                    datDate.setValue(objDate);
                    itmNumeration = null;
                    pnlDerivedValue.add(datDate);
                }
                else if(strType.equals("PQ"))
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    // Unlike onChange, the numeric item here is created with true as its second
                    // argument before the stored value is set.
                    itmNumeration = new SpiritNumericItem("numeration", true, SchemeSetDefinition.TimeUnits);
                    itmNumeration.setValue(objEDDObservation.getDerivedValue());
                    pnlDerivedValue.add(itmNumeration);
                }
                else
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    itmNumeration = null;
                }

                lblDerivedValue.setVisible(true);
                pnlDerivedValue.setVisible(true);
            }
            else
            {
                lblDerivedValue.setVisible(false);
                pnlDerivedValue.setVisible(false);
            }

            // Set last and only on success; the next add click then updates this row.
            strEditId = strId;

            return true;
        }

        return false;
    }

    /**
     * Sets the provided entry data to the gui components (used when re-creating formulars).
     * 
     * @param objEDDObservation The entry
     * @throws Exception
     */
    private void setValues(EDDObservation objEDDObservation) throws Exception
    {
        // Fills the fields the same way editEntry does, but leaves strEditId alone;
        // setSectionEntries uses it in single mode.
        if(objEDDObservation != null)
        {
             // Both branches of this conditional pass the same value, so null is passed through
             // when no method is stored.
             cbxEstimationMethod.setSelectedCustom(objEDDObservation.getEstimationMethod() != null ? objEDDObservation.getEstimationMethod() : null);

            datEstimatedDate.setValue(getDateTimeMapper().formatCdaDate(objEDDObservation.getEstimatedDate().getValue().getCode()));

            cbxDerivedEvent.setSelectedCustom(objEDDObservation.getDerivedEvent() != null ? objEDDObservation.getDerivedEvent() : null);
            
            String strType = objEDDObservation.getDerivedValue() != null ? objEDDObservation.getDerivedValue().getDataType() : null;

            if(strType != null)
            {
                String strValue = objEDDObservation.getDerivedValue().getValue() != null ? objEDDObservation.getDerivedValue().getValue().getCode() : null;

                if(strType.equals("TS"))
                {
                    pnlDerivedValue.clear();
                    datDate = new DateBox();
                    getDateTimeMapper().setDateTimeFormat(datDate);
                    Date objDate = getDateTimeMapper().formatCdaDate(strValue);
                    datDate.setValue(objDate);
                    itmNumeration = null;
                    pnlDerivedValue.add(datDate);
                }
                else if(strType.equals("PQ"))
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    itmNumeration = new SpiritNumericItem("numeration", true, SchemeSetDefinition.TimeUnits);
                    itmNumeration.setValue(objEDDObservation.getDerivedValue());
                    pnlDerivedValue.add(itmNumeration);
                }
                else
                {
                    pnlDerivedValue.clear();
                    datDate = null;
                    itmNumeration = null;
                }

                lblDerivedValue.setVisible(true);
                pnlDerivedValue.setVisible(true);
            }
            else
            {
                lblDerivedValue.setVisible(false);
                pnlDerivedValue.setVisible(false);
            }
        }
    }

    /**
     * Removes the entry with the provided id.
     *
     * @param strId The id of the entry
     * @return TRUE - Entry was removed; if no entry could be removed, an exception is thrown
     * @throws Exception
     */
    @Override
    protected boolean removeEntry(String strId) throws Exception
    {
        // The row is removed from the table first, and the map is changed only if that succeeds.
        boolean bolRemoved = tblOverview.removeEntry(strId);

        if(bolRemoved)
        {
            objEstimatedDeliveryMap.remove(strId);

            // If the entry being edited is deleted, the edit id is reset so the next add creates a
            // new row. The fields keep the loaded values.
            if(strId.equals(strEditId))
            {
                strEditId = "";
            }

            changeSectionStatus();

            return bolRemoved;
        }
        else
        {
            // A failed table removal is reported as an exception, so a true return is the only
            // normal outcome.
            throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
        }
    }

    /**
     * Returns the entries entered into this section: all stored entries in multi-entry mode, else the entered entry if it is valid (null otherwise).
     *
     * @return List of entries
     */
    @Override
    protected List<Entry> getEntryList() throws Exception
    {
        // In multi mode the stored map is returned. In single mode the current fields are built,
        // validated, and returned only if valid.
        MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: IsMulti=" + bolIsMulti);

        if(bolIsMulti)
        {
            MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: EstimatedDelivery map=" + objEstimatedDeliveryMap.size());
            
            // Returns a new list of the map's values, in the HashMap's iteration order, which is
            // not the order of the table rows.
            return new ArrayList<Entry>(objEstimatedDeliveryMap.values());
        }
        else
        {
            EDDObservation objEDDObservation = getEntry();

            MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: EstimatedDelivery entry=" + objEDDObservation);
            
            // Validate entered information
            boolean bolIsValid = validateEntry(objEDDObservation);

            MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: IsValid=" + bolIsValid);

            if(objEDDObservation != null && bolIsValid)
            {
                // A one-element list holding the entry built from the fields.
                ArrayList<Entry> objTransportModeList = new ArrayList<Entry>();
                objTransportModeList.add(objEDDObservation);

                MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: return entry");

                return objTransportModeList;
            }
            else
            {
                MainForm.getInstance().logger.info("EstimatedDeliveryDateSection.getEntryList: return null");

                // Null, not an empty list, signals that the single-mode fields are not valid.
                return null;
            }
        }
    }

    /**
     * Clears the gui components. Stored entries are cleared via reset() !!!
     */
    @Override
    public void clearComponents() throws Exception
    {
        ((ValueSetDataProvider)cbxEstimationMethod.getDataProvider()).clearSelection();

        // Clearing the combo selections goes through their data providers. In single mode this can
        // fire the method listener, which resets the title status.
        datEstimatedDate.setValue(null);

        ((ValueSetDataProvider)cbxDerivedEvent.getDataProvider()).clearSelection();

        // Removes the derived-value editor along with its references, so getEntry yields no
        // derived value until a new event is selected.
        lblDerivedValue.setVisible(false);
        pnlDerivedValue.clear();
        datDate = null;
        itmNumeration = null;
        pnlDerivedValue.setVisible(false);

        htmlValidation.setHTML("");

        // Resetting the edit id makes the next add a new entry instead of an update.
        strEditId = "";

        // Re-enables the buttons that the add handler disabled; btnAdd exists only in multi mode.
        btnClear.setEnabled(true);

        if(bolIsMulti)
        {
            btnAdd.setEnabled(true);
        }

        // The status is recomputed after the fields are empty, and the invalid marks are removed
        // last.
        changeSectionStatus();

        clearStyles();
    }

    /**
     * Fully clears the section, removing all contents.
     */
    @Override
    public void reset() throws Exception
    {
        // Also empties the entry list of the underlying data section, then the table and map, and
        // finally the fields through clearComponents.
        if(this.objSection.getEntryList() != null)
        {
            this.objSection.getEntryList().clear();
        }

        if(bolIsMulti)
        {
            tblOverview.clearTable();
        }

        objEstimatedDeliveryMap.clear();
        
        clearComponents();   
    }

    /**
     * Handles button click events on the SpiritPushButton.
     * 
     * @param objPushButton Reference to the button that was clicked
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
    {
        // Table row buttons carry an action name and the row id of their entry.
        String strButtonAction = objPushButton.getAction();

        if (strButtonAction.equals("remove"))
        {
            removeEntry(objPushButton.getId());
        }
        else if (strButtonAction.equals("edit"))
        {
            // The fields are cleared first, which also resets strEditId. editEntry then sets the
            // new edit id and loads the entry.
            clearComponents();
            editEntry(objPushButton.getId());
        }
        else
        {
            // Any action other than remove or edit is rejected with an exception.
            throw new Exception("Button action '" + strButtonAction + "' is not supported.");
        }
    }

    /**
     * Method for the handling of the context menu event.
     */
    @Override
    public void onStatusContextSelect(String strItemValue)
    { }
    
    /**
     * Checks, whether the section has content: stored entries in multi-entry mode, else an entered entry that passes validation.
     * 
     * @return TRUE - The section has content, FALSE - The section has no content
     */
    @Override
    public boolean hasContent()
    {
        // Multi mode has content when at least one entry is stored. Single mode has content when
        // the current fields pass validation, which also updates the label styles.
        if(bolIsMulti && !objEstimatedDeliveryMap.isEmpty())
        {
            return true;
        }
        else if(!bolIsMulti)
        {
            try
            {
                EDDObservation objEDDObservation = getEntry();

                if(objEDDObservation == null)
                {
                   return false;
                }

                return validateEntry(objEDDObservation);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while building or validating is treated as no content.
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Checks, whether an information entered in the section fulfills all requirements (not empty, correct values ...)
     *
     * @return TRUE - All validation checks successful (does not mean that all fields have to be set !!!)
     */
    @Override
    public boolean validateSection() throws Exception
    {
        // In single mode, fields that fail validation make the section incomplete whether or not
        // it is required; an untouched form also fails, because the estimation method is empty.
        boolean bolIsValid = true;

        if(!bolIsMulti)
        {
            EDDObservation objEDDObservation = getEntry();

            if(objEDDObservation != null)
            {
                bolIsValid = validateEntry(objEDDObservation);
            }

            // Check whether information in this section is given
            if(!bolIsValid)
            {
                pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
                return false;
            }
        }
        else
        {
            // Multi entry sections are valid if they contain stored entries
            bolIsValid = this.hasContent();
        }

        // Check whether information in this section is given, if it is required
        if(bolRequiredSection && !bolIsValid)
        {
            // A required multi-entry section with no stored entries is marked incomplete.
            pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
            return false;
        }

        return true;
    }

    /**
     * Executes the update on initial passthrough of the gui.
     *
     * @param strSelectedLanguage String with the selected languages code
     * @param objDirection Reading direction
     * @param objLanguageProperties Language object containing the language properties
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
    {
        // The numeric item and table receive the language only if they exist at this moment; the
        // labels are then set through changeLanguage.
        if(itmNumeration != null)
        {
            itmNumeration.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        
        if(tblOverview != null)
        {
            tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
        }

        changeLanguage(objLanguageProperties);
    }

    /**
     * Executes the update of language specific data.
     *
     * @param strSelectedLanguage String with the selected languages code
     * @param objDirection Reading direction
     * @param objLanguageProperties Language object containing the language properties
     */
    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
    {
        if(itmNumeration != null)
        {
           itmNumeration.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }
        
        if(tblOverview != null)
        {
           tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
        }

        changeLanguage(objLanguageProperties);

        // The combos are given the label text that changeLanguage has just translated, so this
        // must run after changeLanguage.
        cbxEstimationMethod.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblEstimationMethod.getText());
        cbxDerivedEvent.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblDerivedEvent.getText());
    }

    /**
     * Sets the labels of the section according to the language settings.
     *
     * @param objLanguageProperties Language object containing the language properties
     */
    @Override
    protected void changeLanguage(LanguageProperties objLanguageProperties)
    {
        // The parent's labels are updated first, then this section's labels. The method, date and
        // derived-value labels get the required marker.
        super.changeLanguage(objLanguageProperties);

        lblEstimationMethod.setText(objLanguageProperties.getString(strLabelPrefix + "method") + strRequiredFlag);
        lblEstimatedDate.setText(objLanguageProperties.getString(strLabelPrefix + "date") + strRequiredFlag);
        lblDerivedEvent.setText(objLanguageProperties.getString(strLabelPrefix + "event"));
        lblDerivedValue.setText(objLanguageProperties.getString(strLabelPrefix + "derive") + strRequiredFlag);

        // btnAdd exists only in multi mode.
        if(btnAdd != null)
        {
            btnAdd.setText(objLanguageProperties.getString("button.add"));
        }
        
        btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
