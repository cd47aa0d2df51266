/*
 * Builds the form and table for entering coded results, each a CodedResult holding one Procedure
 * with type, status, priority, approach and target site, description and a date range. Field
 * values flow from the form through getEntry and validateEntry into addEntry, which writes a table
 * row and stores the entry in a map keyed by the row id. The push buttons on table rows route back
 * through onClick to edit or remove a row. The map and strEditId are the shared state: the map is
 * what getEntryList and hasContent report, and strEditId decides whether Add creates or overwrites
 * a row.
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
 * Entries are kept twice, as display strings in tblOverview and as objects in objCodedResultMap,
 * both under the id the table returns; add, update and remove each touch both so they stay
 * aligned.
 */
public class CodedResultsSection extends EntrySection<CodedResult> implements SpiritPushListener {

	// ----------
	// Data
	// ----------
	private static String strLabelPrefix = "section.coded.results."; // /Language property prefix
	/**
	 * Appended to the labels of the two fields validateEntry insists on, procedure type and
	 * status, both before and after translation.
	 */
	private static String strRequiredFlag = " *";

	/**
	 * Maps a row id from tblOverview to the entry shown in that row; getEntryList copies its
	 * values, so the returned list follows HashMap iteration order rather than table row order.
	 */
	private HashMap<String, CodedResult> objCodedResultMap = new HashMap<String, CodedResult>();
	/**
	 * Empty means the next Add creates a new row; a row id means Add overwrites that row.
	 * editEntry sets it; clearComponents, or removing that row, resets it to "".
	 */
	private String strEditId;

	// ----------
	// GUI items
	// ----------
	private SpiritEntryTable tblOverview;
	/**
	 * Labels double as validation markers: validateEntry adds or removes the "header6_invalid"
	 * style on them, and clearStyles strips it from the four labels it can be set on.
	 */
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
	//
	private Button btnAdd;
	private Button btnClear;

	// ----------
	// Constructor
	// ----------
	public CodedResultsSection(boolean bolRequiredSection) throws Exception {
		// Starts with a fresh, empty data section; init runs before initSectionStatus so the table
		// and fields exist when the status is first computed.
		super("section.coded.results", bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedResultsSection());
		this.strEditId = "";
		this.init();
		this.initSectionStatus();
	}

	public CodedResultsSection(boolean bolRequiredSection,
			com.lanbelor.cda.base.data.section.CodedResultsSection objCodedResultsSection) throws Exception {
		super("section.coded.results", bolRequiredSection, objCodedResultsSection);
		this.strEditId = "";
		this.init();
		// Loading existing entries needs tblOverview, which init creates, so this call must stay
		// after init.
		this.setSectionEntries(objCodedResultsSection.getEntryList());
		this.initSectionStatus();
	}

	// ----------
	// Methods
	// ----------
	private void init() throws Exception {
		// Initialize GUI items
		this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());
		// Until a language arrives, each label shows its property key, e.g.
		// "section.coded.results.procedureType *"; changeLanguage replaces it with the translated
		// text.
		this.lblProcedureType = new Label(strLabelPrefix + "procedureType" + strRequiredFlag);
		this.cbxProcedureType = FormsComboBoxUtilities.createProcedureTypeCombobox(true);
		this.lblStatus = new Label(strLabelPrefix + "status" + strRequiredFlag);
		this.cbxStatus = FormsComboBoxUtilities.createProcedureStatusCombobox(true);
		// Add selection changed listener
		ValueSetDataProvider<ConceptDescriptor> dp = (ValueSetDataProvider<ConceptDescriptor>) cbxStatus
				.getDataProvider();
		// Each change of status selection runs onChange so the end date field appears or hides
		// with the status; any exception is printed and shown in an error popup instead of leaving
		// the listener.
		dp.addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code objNewSelected,
					Code objOldSelected, String statusText, boolean flag) {
				try {
					onChange();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '" + CodedResultsSection.this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		this.lblDescription = new Label(strLabelPrefix + "description");
		this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
		this.lblPriorityCode = new Label(strLabelPrefix + "priorityCode");
		this.cbxPriorityCode = FormsComboBoxUtilities.createPriorityCodeCombobox(false);
		// Dates
		this.lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		this.datDateFrom = new DateBox();
		// Both date boxes get their format from the same date-time mapper that validateEntry
		// checks their text with and getTableEntry formats stored dates with.
		this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom);
		this.lblDateTo = new Label(strLabelPrefix + "dateTo");
		this.datDateTo = new DateBox();
		this.getDateTimeMapper().setDateTimeFormat(this.datDateTo);
		// The end date starts hidden; onChange shows it only once the status is completed or
		// aborted.
		this.lblDateTo.setVisible(false);
		this.datDateTo.setVisible(false);
		this.lblApproachSiteCode = new Label(strLabelPrefix + "approachSiteCode");
		this.cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);
		this.lblTargetSiteCode = new Label(strLabelPrefix + "targetSiteCode");
		this.cbxTargetSiteCode = FormsComboBoxUtilities.createTargetSiteCodeCombobox(false);
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");

		// Create button panel
		this.btnAdd = ComponentUtilities.createButton("button.add");
		// Both buttons stay disabled while the entry is built, checked and added. Each path
		// enables them again: on success through clearComponents, on a failed check or an
		// exception directly.
		this.btnAdd.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					CodedResult objCodedResult = getEntry();
					if (validateEntry(objCodedResult)) {
						// Check if entry is update or new
						boolean bolIsUpdate = false;
						// A null or empty strEditId means a new row; any other value is the row id
						// editEntry stored, and that row is overwritten.
						if (strEditId != null && !strEditId.equals("")) {
							bolIsUpdate = true;
						}
						// Add entry
						addEntry(objCodedResult, bolIsUpdate, true);
						// Clear components
						clearComponents();
					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError(
							"Error adding entry for component '" + CodedResultsSection.this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		// Clear empties the form and drops any pending edit, so the next Add creates a new row.
		this.btnClear = ComponentUtilities.createButton("button.clear");
		this.btnClear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError(
							"Error clearing component '" + CodedResultsSection.this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(this.btnAdd);
		pnlButtonPanel.add(this.btnClear);

		// Assisted Section panel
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

		// Set default
		this.setDefaultValues();
	}

	/**
	 * Sets default values to components.
	 */
	private void setDefaultValues() throws Exception {
		// Access the procedure status coding scheme
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProcedureStatus,
				new VSAccessAsynch<SchemeSet>() {
					@Override
					public void loaded(SchemeSet obj) {
						try {
							ValueSetDataProvider<ConceptDescriptor> statusDataProvider = (ValueSetDataProvider<ConceptDescriptor>) cbxStatus
									.getDataProvider();
							// This runs only when the scheme set has loaded, so the default status
							// can arrive after clearComponents has returned. A failed load leaves
							// the status empty without any message. A row being edited keeps its own.
							if (strEditId == null || strEditId.equals(""))
								statusDataProvider.setSelected("completed");
						} catch (Throwable e) {
							e.printStackTrace();
							// A failure while selecting the default is only logged; the status
							// just stays unselected.
							MainForm.getInstance().logger.severe(
									"CodedResultsSection: setDefaultValues: Setting procedure status value from valueSet '"
											+ SchemeSetDefinition.ProcedureStatus + "' failed." + e.getMessage());
						}
					}

					@Override
					public void failed(Throwable loadingError) {
						// do nothing
					}
				});
	}

	/**
	 * Returns the header list of the table.
	 */
	private List<String> getTableHeader() throws Exception {
		// Eight columns; getTableEntry adds its eight values in this same order, so a change here
		// needs the matching change there.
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
	 * Returns a typical table entry.
	 */
	private List<String> getTableEntry(CodedResult objCodedResult) throws Exception {
		// A null entry or a null procedure gives an empty list rather than eight blanks. Missing
		// codes become "", and the status column shows the text the status combo's data provider
		// gives for the code's string form, not the raw code.
		List<String> objValueList = new ArrayList<String>();
		if (objCodedResult != null) {
			if (objCodedResult.getProcedure() != null) {
				Procedure objProcedure = objCodedResult.getProcedure();
				objValueList.add(objProcedure.getProcedureType() != null ? objProcedure.getProcedureType().getDisplay()
						: "");
				objValueList.add(objProcedure.getStatusCode() != null
						? ((ValueSetDataProvider<ConceptDescriptor>) cbxStatus.getDataProvider())
								.textForKey(objProcedure.getStatusCode().toString())
						: "");
				objValueList
						.add(objProcedure.getPriorityCode() != null ? objProcedure.getPriorityCode().getDisplay() : "");
				objValueList.add(objProcedure.getDescription());
				objValueList.add(objProcedure.getApproachSiteCode() != null
						? objProcedure.getApproachSiteCode().getDisplay()
						: "");
				objValueList.add(
						objProcedure.getTargetSiteCode() != null ? objProcedure.getTargetSiteCode().getDisplay() : "");
				// Dates go through the same date-time mapper that formats the date boxes.
				objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEffectiveTime()));
				objValueList.add(this.getDateTimeMapper().formatDate(objProcedure.getEndTime()));
			}
		}
		return objValueList;
	}

	// /Set the coded results of the section
	@Override
	public void setSectionEntries(List<CodedResult> objCodedResultsList) throws Exception {
		// A null or empty list changes nothing, not even the section status. Each row is added
		// with the single-argument table addEntry, unlike addEntry below, which passes the
		// editable flag.
		if (objCodedResultsList != null && !objCodedResultsList.isEmpty()) {
			for (CodedResult objCodedResult : objCodedResultsList) {
				String strId = this.tblOverview.addEntry(this.getTableEntry(objCodedResult));
				this.objCodedResultMap.put(strId, objCodedResult);
			}
			this.changeSectionStatus();
		}
	}

	/**
	 * Returns and object of type 'CodedResult' with all components from form.
	 */
	@Override
	protected CodedResult getEntry() throws Exception {
		// A new CodedResult and Procedure are built on each call from the current field values;
		// nothing is read from objCodedResultMap.
		CodedResult objCodedResult = new CodedResult();
		Procedure objProcedure = new Procedure();
		objCodedResult.setProcedure(objProcedure);
		// Create the attributes
		ConceptDescriptor objIntoleranceType = (ConceptDescriptor) this.cbxProcedureType.selectedCustom();
		String strStatusCode = this.cbxStatus.selectedKey();
		String strDescription = this.txtDescription.getText();
		// The end date is read even when its box is hidden; onChange clears it when hiding, so a
		// hidden box yields null.
		Date objDateTo = this.datDateTo.getValue();
		Date objDateFrom = this.datDateFrom.getValue();
		ConceptDescriptor objApproachSiteCode = (ConceptDescriptor) this.cbxApproachSiteCode.selectedCustom();
		ConceptDescriptor objTargetSiteCode = (ConceptDescriptor) this.cbxTargetSiteCode.selectedCustom();
		ConceptDescriptor objPriorityCode = (ConceptDescriptor) this.cbxPriorityCode.selectedCustom();
		// Add attributes to the procedure
		objProcedure.setStatusCode(EnumStatusCode.getStatusCode(strStatusCode));
		objProcedure.setEffectiveTime(objDateFrom);
		objProcedure.setEndTime(objDateTo);
		objProcedure.setProcedureType(objIntoleranceType);
		objProcedure.setDescription(strDescription);
		objProcedure.setApproachSiteCode(objApproachSiteCode);
		objProcedure.setTargetSiteCode(objTargetSiteCode);
		objProcedure.setPriorityCode(objPriorityCode);
		// Return object
		return objCodedResult;
	}

	/**
	 * Validates the values of compoents of an entry.
	 * 
	 * @return boolean True if all validations was successfoll.
	 */
	@Override
	public boolean validateEntry(CodedResult objCodedResult) throws Exception {
		// Every check runs even after one fails, so all invalid labels are marked at once. Only
		// the date checks add message lines, each "&nbsp;&nbsp;&nbsp;* " plus its translated text
		// and a <br/>. For example a from-date whose text fails validateDate gives one line, and a
		// failing range check adds a second.
		boolean bolIsValid = true;
		String strValidationResult = "";
		// Collect compoents that should be non null.
		Procedure objProcedure = objCodedResult.getProcedure();
		// Procedure type
		if (objProcedure.getProcedureType() != null && objProcedure.getProcedureType().hasValue()) {
			this.lblProcedureType.removeStyleName("header6_invalid");
		} else {
			// Set invalid class
			this.lblProcedureType.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		// Status code
		if (objProcedure.getStatusCode() != null && !objProcedure.getStatusCode().equals("")) {
			this.lblStatus.removeStyleName("header6_invalid");
		} else {
			// Set invalid class
			this.lblStatus.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		// Verify Date from
		boolean bolIsValidDateFrom = true;
		if (!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false)) {
			this.lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* "
					+ MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		} else {
			this.lblDateFrom.removeStyleName("header6_invalid");
		}
		// Date to
		boolean bolIsValidtDateTo = true;
		if (!this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false)) {
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* "
					+ MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		} else {
			this.lblDateTo.removeStyleName("header6_invalid");
		}
		// Validate the relation between the two dates
		if (this.getDateTimeMapper().validateDateRange(objProcedure.getEffectiveTime(), objProcedure.getEndTime())) {
			// When the range passes, a label is cleared only if its own text check passed, so a
			// label marked above stays marked. When the range fails, both labels are marked
			// whatever their own checks said.
			if (bolIsValidDateFrom) {
				this.lblDateFrom.removeStyleName("header6_invalid");
			}
			if (bolIsValidtDateTo) {
				this.lblDateTo.removeStyleName("header6_invalid");
			}
		} else {
			this.lblDateFrom.addStyleName("header6_invalid");
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* "
					+ MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		}
		// Set invalid text
		this.htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}

	/**
	 * Clears the StyleName for all invalid components.
	 */
	private void clearStyles() throws Exception {
		// Remove invalid classes from components
		this.lblProcedureType.removeStyleName("header6_invalid");
		this.lblStatus.removeStyleName("header6_invalid");
		this.lblDateFrom.removeStyleName("header6_invalid");
		this.lblDateTo.removeStyleName("header6_invalid");
	}

	@Override
	protected void addEntry(CodedResult objCodedResult, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		// On update the row under strEditId is rewritten and its map value replaced; the id does
		// not change. A new row takes the id the table returns. Section status is not updated
		// here; the Add handler's clearComponents does that.
		if (bolIsUpdate) {
			this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objCodedResult));
			this.objCodedResultMap.put(this.strEditId, objCodedResult);
		} else {
			String strId = this.tblOverview.addEntry(this.getTableEntry(objCodedResult), bolIsEditable);
			this.objCodedResultMap.put(strId, objCodedResult);
		}
	}

	/**
	 * Edits the values of the given entry ID for this component.
	 * 
	 * @return boolean True if edit process was right.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception {
		// Returns false, leaving the form and strEditId untouched, when the id is unknown or the
		// entry has no procedure. strEditId is set only after all fields are loaded from the
		// stored entry.
		CodedResult objCodedResult = this.objCodedResultMap.get(strId);
		if (objCodedResult != null) {
			if (objCodedResult.getProcedure() != null) {
				Procedure objProcedure = objCodedResult.getProcedure();
				// Set the values to spcefic components
				((ValueSetDataProvider<ConceptDescriptor>) cbxStatus.getDataProvider()).setSelected(
						objProcedure.getStatusCode() != null ? objProcedure.getStatusCode().toString() : "");
				this.cbxProcedureType.setSelectedCustom(objProcedure.getProcedureType());
				this.txtDescription.setText(objProcedure.getDescription());
				this.cbxApproachSiteCode.setSelectedCustom(objProcedure.getApproachSiteCode());
				this.cbxTargetSiteCode.setSelectedCustom(objProcedure.getTargetSiteCode());
				this.datDateFrom.setValue(objProcedure.getEffectiveTime());
				this.datDateTo.setValue(objProcedure.getEndTime());
				this.cbxPriorityCode.setSelectedCustom(objProcedure.getPriorityCode());
				// Safe the id
				this.strEditId = strId;
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		// The table decides: if it reports no removal, an exception is thrown and the map stays as
		// it was. Removing the row being edited resets strEditId, so a later Add creates a new row
		// instead of updating the removed one.
		boolean bolRemoved = this.tblOverview.removeEntry(strId);
		if (bolRemoved) {
			this.objCodedResultMap.remove(strId);
			if (strId.equals(this.strEditId)) {
				this.strEditId = "";
			}
			this.changeSectionStatus();
			return bolRemoved;
		}
		throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}

	@Override
	protected List<Entry> getEntryList() throws Exception {
		// A new list each call, so callers can change the list without touching the map.
		return new ArrayList<Entry>(this.objCodedResultMap.values());
	}

	@Override
	public void clearComponents() throws Exception {
		// Reset Components
		((ValueSetDataProvider<ConceptDescriptor>) cbxProcedureType.getDataProvider()).clearSelection();
		this.txtDescription.setText("");
		this.datDateTo.setValue(null);
		this.datDateFrom.setValue(null);
		((ValueSetDataProvider<ConceptDescriptor>) cbxTargetSiteCode.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxApproachSiteCode.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxStatus.getDataProvider()).clearSelection();
		((ValueSetDataProvider<ConceptDescriptor>) cbxPriorityCode.getDataProvider()).clearSelection();
		this.htmlValidation.setHTML("");
		this.strEditId = "";
		// Re-enabling here ends the disabled state the Add handler set before adding.
		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);
		// Called here so each successful Add, which ends in clearComponents, refreshes the section
		// status.
		this.changeSectionStatus();
		// Clear invalid classes of components
		this.clearStyles();
		// Set the default values
		this.setDefaultValues();
	}

	@Override
	public void reset() throws Exception {
		// Reset any assisted entry sections
		if (this.objSection.getEntryList() != null) {
			// The data section's own list is emptied too, then the table and the map, so all three
			// are empty before the form is cleared.
			this.objSection.getEntryList().clear();
		}
		this.tblOverview.clearTable();
		this.objCodedResultMap.clear();
		this.clearComponents();
	}

	/**
	 * Called when the status changed; the end date is only shown for a completed or aborted status.
	 */
	public void onChange() throws Exception {
		// Hiding also clears the end date, so getEntry never picks up a value that is no longer
		// visible. A null key hides the field.
		String strStatus = this.cbxStatus.selectedKey();
		if (strStatus != null && (strStatus.equals(EnumStatusCode.Completed.toString())
				|| strStatus.equals(EnumStatusCode.Aborted.toString()))) {
			this.lblDateTo.setVisible(true);
			this.datDateTo.setVisible(true);
		} else {
			this.lblDateTo.setVisible(false);
			this.datDateTo.setVisible(false);
			this.datDateTo.setValue(null);
		}
	}

	// ----------
	// Push listener
	// ----------
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// Button has different actions like add, remove, edit ..
		String strButtonAction = objPushButton.getAction();
		// Perform operation
		if (strButtonAction.equals("remove")) {
			// Remove throws when the table cannot delete the row, and the exception goes to the
			// caller.
			this.removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			// The form is cleared first so the load starts from an empty form with no pending
			// edit; editEntry then sets the new strEditId.
			this.clearComponents();
			this.editEntry(objPushButton.getId());
		} else {
			// Any other action is rejected with an exception.
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	@Override
	public void onStatusContextSelect(String strItemValue) {
		// The status context menu is not offered for this section; any selection just shows an
		// error popup.
		new SpiritMessagePopup(true)
				.showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
	}

	@Override
	public boolean hasContent() {
		// This section needs a non empty entry list.
		if (!this.objCodedResultMap.isEmpty()) {
			return true;
		}
		return false;
	}

	// ---------------
	// Language change
	// ---------------
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection,
			LanguageProperties objLanguageProperties) {
		// The first language load updates only the table and labels; the combo boxes get the
		// language through onLanguageChange.
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection,
			LanguageProperties objLanguageProperties) {
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
		// changeLanguage runs first, so each combo receives its label's translated text, including
		// " *" on the required ones.
		cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblApproachSiteCode.getText());
		cbxPriorityCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblPriorityCode.getText());
		cbxProcedureType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblProcedureType.getText());
		cbxStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblStatus.getText());
		cbxTargetSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblTargetSiteCode.getText());
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// The base class is updated first, then the labels; the two required labels get
		// strRequiredFlag appended to the translated text.
		super.changeLanguage(objLanguageProperties);
		this.lblProcedureType.setText(objLanguageProperties.getString(strLabelPrefix + "procedureType") + strRequiredFlag);
		this.lblStatus.setText(objLanguageProperties.getString(strLabelPrefix + "status") + strRequiredFlag);
		this.lblPriorityCode.setText(objLanguageProperties.getString(strLabelPrefix + "priorityCode"));
		this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		this.lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSiteCode"));
		this.lblTargetSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "targetSiteCode"));
		// Button panel
		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
