/*
 * Builds and runs the resolved-problems form section: a table of problem entries and input widgets
 * to add or edit one entry at a time. Each table row id keys a Problem in objProblemMap, which
 * getEntryList reads to supply the section's entries. The Add button reads the widgets into a
 * Problem with getEntry, checks it with validateEntry, and stores it with addEntry; the Clear
 * button resets the widgets. Table row buttons call onClick, which removes a row or loads it into
 * the widgets and sets strEditId, so the next Add updates that row instead of appending one. A
 * status choice replaces all entries with one read-only placeholder whose observation comes from
 * the unknown-resolved-problem scheme set.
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

public class ResolvedProblemsSection extends EntrySection<Problem> implements SpiritPushListener {

	private static String strLabelPrefix = "section.resolved.problems.";
	private static String strRequiredFlag = " *";

	/**
	 * Table row id of the entry being edited, or "" when the widgets hold a new entry; the Add
	 * handler treats any non-empty value as an update of that row.
	 */
	private String strEditId;
	/**
	 * Maps the row id returned by tblOverview to its Problem; every add, update and remove changes
	 * the table and this map together so the two stay in step.
	 */
	private HashMap<String, Problem> objProblemMap;

	private SpiritEntryTable tblOverview;
	private Label lblProblem;
	private SValueSetComboConceptDescriptor cbxProblem;
	private Label lblObservation;
	private SValueSetComboValue cbxObservation;
	private Label lblDescription;
	private TextArea txtDescription;
	private Label lblSeverity;
	private SValueSetComboValue cbxSeverity;
	private Label lblClinicalStatus;
	private SValueSetComboValue cbxClinicalStatus;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;


	/**
	 * Builds the widgets through init before initSectionStatus runs; the status is tied to the
	 * same scheme set that isEditableEntry and onStatusContextSelect look codes up in.
	 */
	public ResolvedProblemsSection(boolean bolRequiredSection) throws Exception {
		super("section.resolved.problems", bolRequiredSection, new com.lanbelor.cda.base.data.section.ResolvedProblemsSection());

		this.objProblemMap = new HashMap<String, Problem>();
		this.strEditId = "";

		this.init();
		this.initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownResolvedProblemCode);
	}


	private void init() throws Exception {
		// Label texts below start out as bare language keys; changeLanguage later swaps them for
		// localized text.
		this.tblOverview = new SpiritEntryTable(this, this.getTableHeader());

		this.lblProblem = new Label(ResolvedProblemsSection.strLabelPrefix + "problem");
		this.cbxProblem = FormsComboBoxUtilities.createProblemCombobox(false);
		this.lblObservation = new Label(ResolvedProblemsSection.strLabelPrefix + "observation" + ResolvedProblemsSection.strRequiredFlag);
		this.cbxObservation = FormsComboBoxUtilities.createObservationCombobox(true);
		this.lblDescription = new Label(ResolvedProblemsSection.strLabelPrefix + "description");
		this.txtDescription = ComponentUtilities.createTextArea(ResolvedProblemsSection.strLabelPrefix + "description");
		this.lblDateFrom = new Label(ResolvedProblemsSection.strLabelPrefix + "dateFrom");
		this.datDateFrom = new DateBox();
		// Both date boxes use the section's shared date mapper, the same one validateEntry and
		// getTableEntry use to check and print dates.
		this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom);
		this.lblDateTo = new Label(ResolvedProblemsSection.strLabelPrefix + "dateTo");
		this.datDateTo = new DateBox();
		this.getDateTimeMapper().setDateTimeFormat(this.datDateTo);
		this.lblSeverity = new Label(ResolvedProblemsSection.strLabelPrefix + "severity");
		this.cbxSeverity = FormsComboBoxUtilities.createSeverityCombobox(false);
		this.lblClinicalStatus = new Label(ResolvedProblemsSection.strLabelPrefix + "clinical.status");
		this.cbxClinicalStatus = FormsComboBoxUtilities.createClinicalStatusCombobox(false);
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");
		this.btnAdd = ComponentUtilities.createButton("button.add");
		this.btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons stay disabled while the entry is handled; on success
					// clearComponents enables them again, and the invalid and error paths below do
					// it themselves.
					ResolvedProblemsSection.this.btnClear.setEnabled(false);
					ResolvedProblemsSection.this.btnAdd.setEnabled(false);

					Problem objProblem = ResolvedProblemsSection.this.getEntry();
					if (ResolvedProblemsSection.this.validateEntry(objProblem)) {
						boolean bolIsUpdate = false;
						// A null or empty strEditId means a new entry; anything else updates the
						// row loaded by editEntry.
						if (ResolvedProblemsSection.this.strEditId != null && !ResolvedProblemsSection.this.strEditId.equals("")) {
							bolIsUpdate = true;
						}

						ResolvedProblemsSection.this.addEntry(objProblem, bolIsUpdate, true);
						ResolvedProblemsSection.this.clearComponents();
					} else {
						ResolvedProblemsSection.this.btnClear.setEnabled(true);
						ResolvedProblemsSection.this.btnAdd.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
					ResolvedProblemsSection.this.btnClear.setEnabled(true);
					ResolvedProblemsSection.this.btnAdd.setEnabled(true);
				}
			}
		});
		this.btnClear = ComponentUtilities.createButton("button.clear");
		this.btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					ResolvedProblemsSection.this.clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(this.btnAdd);
		pnlButtonPanel.add(this.btnClear);

		this.pnlSection.addCenter(this.tblOverview);
		this.pnlSection.addLeft(this.lblProblem, this.cbxProblem);
		this.pnlSection.addRight(this.lblDescription, this.txtDescription, 2);
		this.pnlSection.addLeft(this.lblObservation, this.cbxObservation);
		this.pnlSection.addLeft(this.lblSeverity, this.cbxSeverity);
		this.pnlSection.addRight(this.lblClinicalStatus, this.cbxClinicalStatus);
		this.pnlSection.addLeft(this.lblDateFrom, this.datDateFrom);
		this.pnlSection.addRight(this.lblDateTo, this.datDateTo);
		this.pnlSection.addLeft(this.htmlValidation);
		this.pnlSection.addRight(pnlButtonPanel);

		// Runs last, once cbxProblem exists, because the callback selects a value in it.
		this.setDefaultValues();
	}


	private void setDefaultValues() throws Exception {
		// The scheme set loads asynchronously, so the default problem is only selected once loaded
		// returns, which may be after the user has begun editing.
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.ProblemCode, new VSAccessAsynch<SchemeSet>() {

			@Override
			public void loaded(SchemeSet obj) {
				try {
					// The default is applied only when no row is being edited, so a late callback
					// never overwrites a problem that editEntry has just loaded.
					if (strEditId == null || strEditId.equals(""))
						((ValueSetDataProvider)ResolvedProblemsSection.this.cbxProblem.getDataProvider()).setSelected("282291009");
				} catch (Throwable e) {
					e.printStackTrace();
					MainForm.getInstance().logger.warning("ActiveProblemsSection: setDefaultValues: Setting diagnosis value from valueSet '" + SchemeSetDefinition.ProblemCode + "' failed. " + e.getMessage());
				}
			}


			@Override
			public void failed(Throwable loadingError) { }
		});
	}


	/**
	 * The header order must match the value order in getTableEntry, column by column: observation,
	 * problem, description, severity, clinical status, start date, end date.
	 */
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList<String>();

		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "observation");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "problem");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "description");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "severity");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "clinical.status");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "dateFrom");
		objHeaderList.add(ResolvedProblemsSection.strLabelPrefix + "dateTo");

		return objHeaderList;
	}


	/**
	 * Returns an empty list for a null problem; a missing coded value gives "" for its column,
	 * while the description is added as stored.
	 */
	private List<String> getTableEntry(Problem objProblem) throws Exception {
		List<String> objValueList = new ArrayList<String>();

		if (objProblem != null) {
			objValueList.add((objProblem.getObservation() != null && objProblem.getObservation().getValue() != null ? objProblem.getObservation().getValue().getDisplay() : ""));
			objValueList.add((objProblem.getProblem() != null ? objProblem.getProblem().getDisplay() : ""));
			objValueList.add(objProblem.getDescription());
			objValueList.add((objProblem.getSeverity() != null && objProblem.getSeverity().getValue() != null ? objProblem.getSeverity().getValue().getDisplay() : ""));
			objValueList.add((objProblem.getStatus() != null && objProblem.getStatus().getValue() != null ? objProblem.getStatus().getValue().getDisplay() : ""));
			objValueList.add(this.getDateTimeMapper().formatDate(objProblem.getEffectiveTime()));
			objValueList.add(this.getDateTimeMapper().formatDate(objProblem.getEndTime()));
		}

		return objValueList;
	}


	@Override
	public void setSectionEntries(List<Problem> objProblemList) throws Exception {
		// A null or empty list is ignored, and the section status is then not recomputed.
		if (objProblemList != null && !objProblemList.isEmpty()) {
			for (Problem objProblem : objProblemList) {
				boolean bolIsEditable = this.isEditableEntry(objProblem);
				// Each row is added as editable or read-only according to isEditableEntry, and the
				// id the table returns becomes the map key.
				String strId = this.tblOverview.addEntry(this.getTableEntry(objProblem), bolIsEditable);
				this.objProblemMap.put(strId, objProblem);
			}

			this.changeSectionStatus();
		}
	}


	/**
	 * An entry whose observation code is found in the unknown-resolved-problem scheme set is a
	 * placeholder and is shown read-only; every other case, including a missing code, returns
	 * true.
	 */
	private boolean isEditableEntry(Problem objProblem) throws Exception {
		if (objProblem != null && objProblem.getObservation() != null && objProblem.getObservation().getValue() != null
				&& objProblem.getObservation().getValue().getCode() != null && !objProblem.getObservation().getValue().getCode().equals("")) {
			String strCode = objProblem.getObservation().getValue().getCode();
			try {
				// If the lookup throws CodeSystemException, the empty catch falls through to the
				// final return, so the row stays editable.
				Code objCode = VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownResolvedProblemCode).getCodeNN(strCode);
				if (objCode == null) {
					return true;
				} else {
					return false;
				}
			} catch (CodeSystemException objCSE) { }
		}

		return true;
	}


	@Override
	protected Problem getEntry() throws Exception {
		Problem objProblem = new Problem();

		ConceptDescriptor objProblemCode = (ConceptDescriptor)this.cbxProblem.selectedCustom();
		Value objObservation = (Value)this.cbxObservation.selectedCustom();
		String strDescription = this.txtDescription.getText();
		Date objDateTo = this.datDateTo.getValue();
		Date objDateFrom = this.datDateFrom.getValue();
		Value objSeverity = (Value)this.cbxSeverity.selectedCustom();
		Value objClinicalStatus = (Value)this.cbxClinicalStatus.selectedCustom();

		objProblem.setProblem(objProblemCode);
		objProblem.setObservation(objObservation);
		objProblem.setDescription(strDescription);
		objProblem.setSeverity(objSeverity);
		objProblem.setStatus(objClinicalStatus);
		objProblem.setEffectiveTime(objDateFrom);
		objProblem.setEndTime(objDateTo);

		return objProblem;
	}


	@Override
	public boolean validateEntry(Problem objProblem) throws Exception {
		boolean bolIsValid = true;
		String strValidationResult = "";

		if (objProblem.getObservation() == null || !objProblem.getObservation().hasValue()) {
			// A missing observation adds no message text; it only flags the label, whose text
			// carries the required marker.
			this.lblObservation.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			this.lblObservation.removeStyleName("header6_invalid");
		}

		boolean bolIsValidDateFrom = true;
		// The raw text of the box is checked, not its parsed value, so text that cannot be read as
		// a date is still caught.
		if (!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false)) {
			this.lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		} else {
			this.lblDateFrom.removeStyleName("header6_invalid");
		}

		boolean bolIsValidtDateTo = true;
		if (!this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false)) {
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		} else {
			this.lblDateTo.removeStyleName("header6_invalid");
		}

		// The range is checked on the parsed dates held in the Problem.
		if (!this.getDateTimeMapper().validateDateRange(objProblem.getEffectiveTime(), objProblem.getEndTime())) {
			this.lblDateFrom.addStyleName("header6_invalid");
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		} else {
			// An invalid range flags both labels; a valid range clears a label only if its own
			// format check passed, so an unreadable start date with an acceptable range keeps the
			// start label flagged and shows one message line.
			if (bolIsValidDateFrom) {
				this.lblDateFrom.removeStyleName("header6_invalid");
			}

			if (bolIsValidtDateTo) {
				this.lblDateTo.removeStyleName("header6_invalid");
			}
		}

		// Messages are joined as HTML lines, so an empty string clears the previous result.
		this.htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}


	private void clearStyles() throws Exception {
		this.lblObservation.removeStyleName("header6_invalid");
		this.lblDateFrom.removeStyleName("header6_invalid");
		this.lblDateTo.removeStyleName("header6_invalid");
	}


	@Override
	protected void addEntry(Problem objProblem, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		if (bolIsUpdate) {
			Problem objOriginal = this.objProblemMap.get(this.strEditId);
			// If no Problem is stored under strEditId, the new object is put in the map without an
			// inherited id or status code.
			if (objOriginal != null) {
				objProblem.setId(objOriginal.getId());
				objProblem.setStatusCode(objOriginal.getStatusCode());
			}
			this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objProblem));
			this.objProblemMap.put(this.strEditId, objProblem);
		} else {
			objProblem.setId(new Identifier(this.randomUUID()));
			objProblem.setStatusCode(EnumStatusCode.Completed);

			String strId = this.tblOverview.addEntry(this.getTableEntry(objProblem), bolIsEditable);
			this.objProblemMap.put(strId, objProblem);
		}
	}


	/**
	 * Loads the stored Problem into the widgets and sets strEditId; returns false and leaves the
	 * widgets unchanged when the id is unknown.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception {
		Problem objProblem = this.objProblemMap.get(strId);
		if (objProblem != null) {
			this.cbxProblem.setSelectedCustom(objProblem.getProblem());
			this.cbxObservation.setSelectedCustom(objProblem.getObservation());
			this.txtDescription.setText(objProblem.getDescription());
			this.cbxSeverity.setSelectedCustom(objProblem.getSeverity());
			this.cbxClinicalStatus.setSelectedCustom(objProblem.getStatus());
			this.datDateFrom.setValue(objProblem.getEffectiveTime());
			this.datDateTo.setValue(objProblem.getEndTime());

			this.strEditId = strId;

			return true;
		}

		return false;
	}


	@Override
	protected boolean removeEntry(String strId) throws Exception {
		// The map entry is dropped only after the table confirms the removal; a failed removal
		// throws and leaves the map as it was.
		boolean bolRemoved = this.tblOverview.removeEntry(strId);
		if (bolRemoved) {
			this.objProblemMap.remove(strId);
			// If the removed row was loaded for editing, strEditId is cleared so the next Add
			// inserts a new row instead of updating the removed one.
			if (strId.equals(this.strEditId)) this.strEditId = "";

			this.changeSectionStatus();

			return bolRemoved;
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
	}


	@Override
	protected List<Entry> getEntryList() throws Exception {
		// Copies the map values into a new list; HashMap order is not insertion order, so entries
		// need not match the table order.
		return new ArrayList<Entry>(this.objProblemMap.values());
	}


	@Override
	public void clearComponents() throws Exception {
		((ValueSetDataProvider)this.cbxObservation.getDataProvider()).clearSelection();
		((ValueSetDataProvider)this.cbxProblem.getDataProvider()).clearSelection();
		this.txtDescription.setText("");
		this.datDateTo.setValue(null);
		this.datDateFrom.setValue(null);
		((ValueSetDataProvider)this.cbxClinicalStatus.getDataProvider()).clearSelection();
		((ValueSetDataProvider)this.cbxSeverity.getDataProvider()).clearSelection();
		this.htmlValidation.setHTML("");
		this.strEditId = "";
		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);

		// The section status is recomputed, the invalid styles on the labels are removed, and then
		// the default problem is reloaded.
		this.changeSectionStatus();

		this.clearStyles();

		this.setDefaultValues();
	}


	@Override
	public void reset() throws Exception {
		// Empties the section's own entry list when one exists, then the table and the map, and
		// finally the input widgets.
		if (this.objSection.getEntryList() != null) {
			this.objSection.getEntryList().clear();
		}

		this.tblOverview.clearTable();
		this.objProblemMap.clear();

		this.clearComponents();
	}


	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();

		// The action string picks the behaviour; any action other than "remove" or "edit" throws.
		if (strButtonAction.equals("remove")) {
			this.removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			// The widgets are cleared before the entry is loaded, because clearComponents also
			// resets strEditId, which editEntry then sets to the chosen row.
			this.clearComponents();
			this.editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
    	}
	}


	@Override
	public void onStatusContextSelect(String strItemValue) {
		if (strItemValue != null) {
			try {
				Problem objProblem = new Problem();
				objProblem.setProblem((ConceptDescriptor)FormsMapper.codeConceptDescriptorConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.ProblemCode).getCodeNN("404684003")));
				objProblem.setObservation((Value)FormsMapper.codeValueConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownResolvedProblemCode).getCodeNN(strItemValue)));

				// Reset runs before the placeholder is added, so the placeholder ends up as the
				// only entry, stored as a new, non-editable row.
				this.reset();
				this.addEntry(objProblem, false, false);
				this.changeSectionStatus();
			} catch (Throwable objException) {
				objException.printStackTrace();
				new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + this.getClass().toString() + "'!",
						SpiritMessagePopup.convertStackTraceToString(objException));
			}
    	}
	}


	@Override
	public boolean hasContent() {
		if (!this.objProblemMap.isEmpty()) {
			return true;
		}

		return false;
	}


	/**
	 * Localizes the table and labels, but unlike onLanguageChange it does not pass the language to
	 * the comboboxes.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);

		this.changeLanguage(objLanguageProperties);
	}


	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);

		// The labels must be localized first, because each combobox below receives its label's new
		// text; the observation label text includes the required marker.
		this.changeLanguage(objLanguageProperties);
		this.cbxClinicalStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblClinicalStatus.getText());
		this.cbxObservation.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblObservation.getText());
		this.cbxProblem.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblProblem.getText());
		this.cbxSeverity.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblSeverity.getText());
	}


	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);

		this.lblProblem.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "problem"));
		this.lblObservation.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "observation") + ResolvedProblemsSection.strRequiredFlag);
		this.lblDescription.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "description"));
		this.lblDateFrom.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "dateTo"));
		this.lblSeverity.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "severity"));
		this.lblClinicalStatus.setText(objLanguageProperties.getString(ResolvedProblemsSection.strLabelPrefix + "clinical.status"));
		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}

}
