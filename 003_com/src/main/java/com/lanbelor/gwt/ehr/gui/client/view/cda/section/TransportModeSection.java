/*
 * A GWT form for editing the transport-mode entries of a CDA section: a code from a value-set
 * combo box, a description and a from/to date range. In multi mode it shows an overview table; the
 * Add button turns the fields into a TransportMode through getEntry and validateEntry, then
 * addEntry stores it in the table and in objTransportModeMap under the table's row id. In single
 * mode there is one set of fields, and the section status follows the combo selection directly.
 * Row edit and remove buttons call back into onClick. strEditId links a row loaded for editing to
 * the next Add. getEntryList hands the result back as the map's values or as one validated entry.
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
import com.lanbelor.cda.base.data.entry.TransportMode;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Form for section transport mode data
 */
public class TransportModeSection extends EntrySection<TransportMode> implements SpiritPushListener {

	// *************************************************************************
	//    Attributes
	// *************************************************************************
	
	private static String strLabelPrefix = "section.transport.mode.";
	/**
	 * Appended to the transport-mode label both when it is created and in changeLanguage, so the
	 * marker survives a language switch.
	 */
	private static String strRequiredFlag = " *"; 
	/**
	 * Table id of the row currently loaded into the fields for editing. An empty string means the
	 * next Add creates a new row rather than updating one.
	 */
	private String strEditId;
	/**
	 * Keys are the row ids returned by SpiritEntryTable, so a table button's id can be mapped
	 * straight back to its entry. In multi mode this map is the only source for getEntryList and
	 * hasContent.
	 */
	private HashMap<String, TransportMode> objTransportModeMap = new HashMap<String, TransportMode>();
	/**
	 * Chooses the layout built in init, so each constructor sets it before calling init.
	 */
	private boolean bolIsMulti;
	
	/**
	 * Stays null in single mode; uses of it are guarded either by a null check or by bolIsMulti.
	 */
	private SpiritEntryTable tblOverview;
		
	private Label lblTransportMode;
	private SValueSetComboConceptDescriptor cbxTransportMode;
	private Label lblDescription;
	private TextArea txtDescription;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	private HTML htmlValidation;
	
	private Button btnAdd;
	private Button btnClear;

	
	// *************************************************************************
	//    GUI-Components
	// *************************************************************************
	
	/**
	 * Constructor, creates the form with or without overview table
	 * 
	 * @param bolRequiredSection
	 * @param bolIsMulti
	 * @throws Exception 
	 */
	public TransportModeSection(boolean bolRequiredSection, boolean bolIsMulti) throws Exception{
		// A new, empty section data object backs the form when it is not built from existing data.
		super("section.transport.mode", bolRequiredSection, new com.lanbelor.cda.base.data.section.TransportModeSection());
		this.strEditId = "";
		this.bolIsMulti = bolIsMulti;
		
		// initialize form
		this.init();
		
		// set section status
		this.initSectionStatus();
	}
	
	/**
	 * Constructor, creates the form from an existing TransportMode section
	 *  
	 * @param bolRequiredSection
	 * @param objTransportModeSection
	 * @throws Exception
	 */
	public TransportModeSection(	boolean bolRequiredSection, 
							com.lanbelor.cda.base.data.section.TransportModeSection objTransportModeSection) throws Exception {
		
		super("section.transport.mode", bolRequiredSection, objTransportModeSection);
		
		// initialize the edit id
		this.strEditId = "";
		
		// May be null; the multi check and setSectionEntries both handle that case.
		List<TransportMode> objTransportModeList = objTransportModeSection.getEntryList();

		
		// set the multi instance flag
	    if (objTransportModeList != null && objTransportModeList.size() > 1) {
	    	this.bolIsMulti = true;
	    } else {
	    	this.bolIsMulti = false;
	    }
		
		this.init();

		// Runs after init because it needs the table or the fields to exist.
		this.setSectionEntries(objTransportModeList);
		
		// set default section status
		this.initSectionStatus();
	}

	// *************************************************************************
	//    Initialization
	// *************************************************************************
	
	/**
	 * Initialize all components of this form
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		// create labels and components
		this.lblTransportMode = new Label(strLabelPrefix + "transportation" + strRequiredFlag);
		this.cbxTransportMode = FormsComboBoxUtilities.createTransportModeCombobox(true);
		this.lblDescription = new Label(strLabelPrefix + "description");
		this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
		this.lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		this.datDateFrom = new DateBox();
		// Both date boxes get their date/time format from the shared mapper, so typed text matches
		// what validateEntry later parses.
		getDateTimeMapper().setDateTimeFormat(this.datDateFrom);
		this.lblDateTo = new Label(strLabelPrefix + "dateTo");
		this.datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(this.datDateTo);
		

		// add validation panels
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");
		if (this.bolIsMulti) {
			this.tblOverview = new SpiritEntryTable(this, getTableHeader());
			
			// create button adds transport mode data object to table
			this.btnAdd = ComponentUtilities.createButton("button.add");
			this.btnAdd.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					try {
						// disable button to prevent multiple use
						btnClear.setEnabled(false);
						btnAdd.setEnabled(false);

						// add entry to overview table
						TransportMode objTransport = getEntry();
						// getEntry returns null when nothing was entered, so validation is skipped
						// and the form is left as it is.
						if (objTransport != null && validateEntry(objTransport)) {
							boolean bolIsUpdate = false;
							// A non-empty edit id means the fields were loaded from an existing
							// row, so that row is replaced rather than a new one added.
							if (strEditId != null && !strEditId.equals("")) {
								bolIsUpdate = true;
							}
	
							addEntry(objTransport, bolIsUpdate, true);
							// Clearing also resets strEditId, so the next Add after an update
							// creates a new row.
							clearComponents();
						} else {
							// enable buttons again
							btnClear.setEnabled(true);
							btnAdd.setEnabled(true);
						}						
					} catch(Exception e) {
						e.printStackTrace();
						new SpiritMessagePopup(true).showError("Error adding entry for component '" 
								+ this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
						// enable buttons again
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				}
			});
		} else {
			// In single mode nothing is added to a table, so the title status is driven live by
			// the combo selection instead.
			ValueSetDataProvider<ConceptDescriptor> dp = (ValueSetDataProvider<ConceptDescriptor>)this.cbxTransportMode.getDataProvider();
			dp.addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			
				@Override
				public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp,
						Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
					try {
						if (newSelected != null) {
							// Any selected code marks the section complete here, whatever the
							// dates hold; clearing the selection falls back to required or
							// optional, depending on isRequiredSection.
							pnlTitle.onStatusChange(EnumSectionStatus.complete);
						} else {
							if (isRequiredSection()) {
								pnlTitle.onStatusChange(EnumSectionStatus.required);
							} else {
								pnlTitle.onStatusChange(EnumSectionStatus.optional);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						new SpiritMessagePopup(true).showError("Error in component '" 
								+ this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					}
				}
			});
			// Left explicitly null so the later layout and language code can tell the two modes
			// apart by null checks.
			this.tblOverview = null;
			this.btnAdd = null;
		}
		
		// create button clears all input fields
		this.btnClear = ComponentUtilities.createButton("button.clear");
		this.btnClear.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch(Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" 
							+ this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		// put buttons into a panel
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		// The Add button exists only in multi mode, so the single form shows just Clear.
		if (this.btnAdd != null) {
			pnlButtonPanel.add(this.btnAdd);
		}
		pnlButtonPanel.add(this.btnClear);

		// add components to the main panel
		if (this.tblOverview != null) {
			// The table sits above the fields; each addLeft/addRight pair then fills one row of
			// the two-column layout.
			this.pnlSection.addCenter(this.tblOverview);
		}
		this.pnlSection.addLeft(this.lblTransportMode, this.cbxTransportMode);
		this.pnlSection.addRight(this.lblDescription, this.txtDescription);
		this.pnlSection.addLeft(this.lblDateFrom, this.datDateFrom);
		this.pnlSection.addRight(this.lblDateTo, this.datDateTo);
		this.pnlSection.addLeft(this.htmlValidation);
		this.pnlSection.addRight(pnlButtonPanel);
	}
	
	
	// *************************************************************************
	//    Specific Functions
	// *************************************************************************
	
	/**
	 * Return table header strings
	 * 
	 * @return
	 * @throws Exception
	 */
	private List<String> getTableHeader() throws Exception {
		// The order of these headers must match the order of the values in getTableEntry, or the
		// columns would be misaligned.
		List<String> objHeaderList = new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix + "transportation");
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");	
		
		return objHeaderList;
	}

	/**
	 * Return table entry strings
	 * 
	 * @param objTransportMode
	 * @return
	 * @throws Exception
	 */
	private List<String> getTableEntry(TransportMode objTransportMode) throws Exception {
		// A null entry yields an empty list rather than a null.
		List<String> objValueList = new ArrayList<String>();

		if (objTransportMode != null) {
			// A missing code or description is shown as an empty cell; dates are formatted by the
			// shared mapper.
			objValueList.add(objTransportMode.getTransportMode() != null ? objTransportMode.getTransportMode().getDisplay() : "");
			objValueList.add(objTransportMode.getDescription() != null ? objTransportMode.getDescription() : "");
			objValueList.add(getDateTimeMapper().formatDate(objTransportMode.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objTransportMode.getEndTime()));
		}
		
		return objValueList;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#setSectionEntries(java.util.List)
	 */
	@Override
	public void setSectionEntries(List<TransportMode> objTransportModeList) throws Exception {
		
		// A null or empty list leaves the fields, table and status untouched.
		if (objTransportModeList != null && !objTransportModeList.isEmpty()) {
			
			if (this.bolIsMulti){
				for (TransportMode objTransportMode : objTransportModeList) {
					// Loaded entries keep their existing Identifier; only addEntry assigns new
					// ones.
					String strId = this.tblOverview.addEntry(getTableEntry(objTransportMode));
					this.objTransportModeMap.put(strId, objTransportMode);
				}
			} else {
				// The single form can show one entry, so only the first is loaded.
				if(objTransportModeList.size()>0){
					setValues(objTransportModeList.get(0));
				}
			}
			
			this.changeSectionStatus();
		}
		
	}
	
	/**
	 * Create a new TransportMode object from form values
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	protected TransportMode getEntry() throws Exception {
		// A new object is built on every call, so later field edits never change an entry already
		// stored in the map.
		TransportMode objTransportMode = new TransportMode();
		
		ConceptDescriptor objTransportCode = (ConceptDescriptor)this.cbxTransportMode.selectedCustom();
		String strDescription = this.txtDescription.getText();
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();
		
		objTransportMode.setTransportMode(objTransportCode);
		objTransportMode.setDescription(strDescription);
		objTransportMode.setEffectiveTime(objDateFrom);
		objTransportMode.setEndTime(objDateTo);
		
		// Returns null when the built object has no value, letting callers tell "nothing entered"
		// apart from "entered but invalid".
		if (objTransportMode.hasValue()) {
			return objTransportMode;
		} else {
			return null;
		}
	}
	
	@Override
	public boolean validateEntry(TransportMode objTransportMode) throws Exception{

		boolean bolIsValid = true;
		String strValidationResult = "";
		
		// The transport code is mandatory: it must be present and carry a value.
		if (objTransportMode.getTransportMode() != null && objTransportMode.getTransportMode().hasValue()) {
			this.lblTransportMode.removeStyleName("header6_invalid");
		} else {
			this.lblTransportMode.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		
		boolean bolIsValidDateFrom = true;
		
		// The raw text box content is checked rather than the Date value, so typed text that
		// cannot be parsed is still reported.
		if(!getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false)) {
			this.lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		} else {
			this.lblDateFrom.removeStyleName("header6_invalid");
		}
		
		boolean bolIsValidtDateTo = true;
		
		if(!getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false)) {
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		} else {
			this.lblDateTo.removeStyleName("header6_invalid");
		}
		
		// The range check works on the parsed dates of the entry; if it fails, both date labels
		// are marked.
		if(!getDateTimeMapper().validateDateRange(objTransportMode.getEffectiveTime(), objTransportMode.getEndTime())) {
			this.lblDateFrom.addStyleName("header6_invalid");
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		} else {
			// A label is cleared only if its own date text was valid, so a bad date stays marked
			// even when the range check passes.
			if(bolIsValidDateFrom) {
				this.lblDateFrom.removeStyleName("header6_invalid");
			}
			if(bolIsValidtDateTo) {
				this.lblDateTo.removeStyleName("header6_invalid");
			}
		}
		
		// The messages are joined as HTML lines; for example, two unparseable dates give two
		// "invalid date" lines, and an empty result clears the panel.
		this.htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}

	/**
	 * Removes the invalid markers that validateEntry may have set; clearComponents calls this.
	 */
	private void clearStyles() throws Exception{
		this.lblTransportMode.removeStyleName("header6_invalid");
		this.lblDateFrom.removeStyleName("header6_invalid");
		this.lblDateTo.removeStyleName("header6_invalid");
	}
	
	@Override
	protected void addEntry(TransportMode objTransportMode, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		// For an update, strEditId must be a key of the map. The stored entry's Identifier is
		// copied over, and both the row and the map value are replaced under the same id.
		if (bolIsUpdate) {
			objTransportMode.setId(this.objTransportModeMap.get(this.strEditId).getId());
			this.tblOverview.updateEntry(this.strEditId, getTableEntry(objTransportMode));
			this.objTransportModeMap.put(this.strEditId, objTransportMode);
		} else {
			// Only new rows get a fresh random Identifier; an update keeps the stored entry's
			// Identifier under the existing table id.
			objTransportMode.setId(new Identifier(randomUUID()));
			// The table returns a new row id, which becomes the key for the map entry.
			String strId = this.tblOverview.addEntry(getTableEntry(objTransportMode), bolIsEditable);
			objTransportModeMap.put(strId, objTransportMode);
		}
	}
	
	@Override
	protected boolean editEntry(String strId) throws Exception {
		// An unknown id returns false and leaves the fields and strEditId unchanged.
		TransportMode objTransportMode = this.objTransportModeMap.get(strId);
		if (objTransportMode != null) {
			this.setValues(objTransportMode);
			// The id is recorded only after the values are loaded; the next Add then treats the
			// input as an update of this row.
			this.strEditId = strId;
			return true;
		}
		
		return false;
	}
	
	private void setValues(TransportMode objTransportMode) throws Exception {
		if (objTransportMode != null) {
			this.cbxTransportMode.setSelectedCustom(objTransportMode.getTransportMode() != null ? 
																objTransportMode.getTransportMode() : null);
			this.txtDescription.setText(objTransportMode.getDescription());
			this.datDateFrom.setValue(objTransportMode.getEffectiveTime());
			this.datDateTo.setValue(objTransportMode.getEndTime());

		}
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		// The table row is removed first. The map entry is dropped only if that succeeds;
		// otherwise an exception is thrown and the map is left unchanged.
		boolean bolRemoved = this.tblOverview.removeEntry(strId);

		if (bolRemoved) {			
			this.objTransportModeMap.remove(strId);
			// If the row being edited is deleted, the edit id is cleared so the next Add creates a
			// new row instead of updating a missing id.
			if (strId != null && strId.equals(this.strEditId)) {
				this.strEditId = "";
			}
			
			// The status is recalculated because removing the last row can change the section's
			// state.
			this.changeSectionStatus();
			
			return bolRemoved;
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
	}

	@Override
	protected List<Entry> getEntryList() throws Exception {
		if (this.bolIsMulti){
			// A new list is built from the map values, so its order follows the HashMap rather
			// than the table rows.
			return new ArrayList<Entry>(this.objTransportModeMap.values());
		} else {
			// In single mode the entry is validated here too, which also updates the labels and
			// message panel; null is returned when the fields are empty or invalid.
			TransportMode objTransportMode = this.getEntry();
			if (objTransportMode != null && this.validateEntry(objTransportMode)) {
				ArrayList<Entry> objTransportModeList = new ArrayList<Entry>();
				objTransportModeList.add(objTransportMode);
				return objTransportModeList;
			}
		}
		
		return null;
	}
	
	@Override
	public void clearComponents() throws Exception {
		@SuppressWarnings("unchecked")
		ValueSetDataProvider<ConceptDescriptor> dp = (ValueSetDataProvider<ConceptDescriptor>)this.cbxTransportMode.getDataProvider();
		// The combo selection is cleared through its data provider instead of the widget.
		dp.clearSelection();
		this.txtDescription.setText("");
		this.datDateTo.setValue(null);
		this.datDateFrom.setValue(null);
		this.htmlValidation.setHTML("");
		// Resetting the edit id ensures that clearing the fields cancels any edit in progress.
		this.strEditId = "";
		this.btnClear.setEnabled(true);
		if(this.btnAdd != null) {
			this.btnAdd.setEnabled(true);
		}
		// The section status is recalculated after all fields are emptied.
		this.changeSectionStatus();
		this.clearStyles();
	}

	@Override
	public void reset() throws Exception {
		// Clears the backing section's entry list, the table and the map, so none of them keep
		// entries the others no longer show.
		if(this.objSection.getEntryList() != null){
			this.objSection.getEntryList().clear();
		}
		if (this.tblOverview != null) {
			this.tblOverview.clearTable();
		}
		this.objTransportModeMap.clear();
		
		this.clearComponents();
	}

	/**
	 * Callback from the table's row buttons, whose id is the row id. Only the "remove" and "edit"
	 * actions are accepted; anything else throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();
		if (strButtonAction.equals("remove")) {
			this.removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			// Clearing first removes old validation messages and markers before editEntry loads
			// the row and sets strEditId.
			this.clearComponents();
			this.editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	@Override
	public void onStatusContextSelect(String strItemValue) {
		// not implemented
	}

	@Override
	public boolean hasContent() {
		// In multi mode, content means at least one row. In single mode it means a valid entry,
		// and validation also updates the labels; an exception counts as no content.
		if(this.bolIsMulti && !this.objTransportModeMap.isEmpty()) {
			return true;
		} else if(!this.bolIsMulti) {
			try {
				TransportMode objTransport = this.getEntry();
				if (objTransport == null) {
					return false;
				} else {
					return validateEntry(objTransport);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	@Override
	public boolean validateSection() throws Exception {
		
		
		boolean bolIsValid = true;
		
		// In single mode, an entry that has been filled in but is invalid marks the section
		// incomplete even when the section is optional.
		if (!this.bolIsMulti) {
			TransportMode objTransport = this.getEntry();
			
			// With no entry at all, bolIsValid stays true and the required check below does not
			// fire.
			if (objTransport != null) {
				bolIsValid = validateEntry(objTransport);
			}
			
			// abort if section isn't valid
			if (!bolIsValid) {
				this.pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
				return false;
			}
		} else {
			// In multi mode, validity is just whether any rows exist. For example, a required
			// section with an empty table is marked incomplete and returns false.
			bolIsValid = hasContent();
		}
		
		// section is invalid if required but not set correctly
		if (bolRequiredSection && !bolIsValid) {
			this.pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			return false;
		}
		
		return true;
	}

	public void onLanguageInitialRecieve(String strSelectedLanguage,
			HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		// The overview table, when present, is translated along with the form.
		if (this.tblOverview != null) {
			this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		}
		
		this.changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage,
			HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		if (this.tblOverview != null) {
			this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		}
		
		this.changeLanguage(objLanguageProperties);
		
		// Runs after changeLanguage, so the combo receives the label text that has already been
		// translated; this only happens on a language change, not on the initial receive.
		this.cbxTransportMode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblTransportMode.getText());
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.ehr.gui.client.view.cda.section.EntrySection#changeLanguage(com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// Each label is rebuilt from its key on every call, and the transport label gets the
		// required marker appended again.
		super.changeLanguage(objLanguageProperties);
		this.lblTransportMode.setText(objLanguageProperties.getString(strLabelPrefix + "transportation") + strRequiredFlag);
		this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		if (this.btnAdd != null) {
			this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		}
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
	
}
