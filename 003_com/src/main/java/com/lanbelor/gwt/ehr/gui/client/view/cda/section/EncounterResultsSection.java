/*
 * Edits one encounter result as a single Diagnosis, built from a value-set combo for the result, a
 * date box and a free-text description. setSectionEntries copies the first Diagnosis of a list
 * into the widgets, and getEntry builds a new Diagnosis back from them. validateEntry marks
 * invalid labels and writes the validation HTML. getEntryList wraps a valid entry in a one-element
 * list, which the base class's getSection copies into the model section. Adding, editing or
 * removing single entries throws, so this section never yields more than one entry.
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
import com.lanbelor.cda.base.data.entry.Diagnosis;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EncounterResultsSection extends EntrySection<Diagnosis> implements SpiritPushListener {

	/**
	 * The prefix is joined to the keys of the labels and the text area, and the flag is appended
	 * to the result label so it reads as required both before and after translation.
	 */
	private static String strLabelPrefix = "section.encounter.results.";
	private static String strRequiredFlag = " *";
	
	private Label lblResult;
	private SValueSetComboConceptDescriptor cbxResult;
	
	private Label lblDateFrom;
	private DateBox datDateFrom;
	
	private Label lblDescription;
	private TextArea txtDescription;

	private HTML htmlValidation;
	
	private Button btnClear;
	
	/********************************************************************************************/
	
	public EncounterResultsSection (boolean bolRequiredSection) throws Exception {
		// The second argument is the data-model section of the same simple name, written fully
		// qualified so it does not clash with this class.
		super("section.encounter.results", bolRequiredSection, new com.lanbelor.cda.base.data.section.diagnosis.EncounterResultsSection());
		// The widgets are created in init before the section status is set up.
		init();
		initSectionStatus();
	}
	
	private void init() throws Exception {
		
		// Until changeLanguage runs, the label shows the raw property key followed by the required
		// flag.
		lblResult = new Label(strLabelPrefix + "encounter.result" + strRequiredFlag);
		cbxResult = FormsComboBoxUtilities.createEncounterResultCombobox(false);
		
		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		// The shared mapper sets the box's date format, and validateEntry uses the same mapper to
		// check the box's text.
		getDateTimeMapper().setDateTimeFormat(datDateFrom);
		
		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		btnClear = ComponentUtilities.createButton("button.clear");
		
		/*MouseButton*/
		
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// A click handler cannot throw a checked exception, so a failure is caught
					// here and shown in an error popup with its stack trace.
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));		
				}
			}
		});
		
		/********************************************************************************************/

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnClear);
		
		// Result and date go in the left column and the description in the right. The validation
		// text and the clear button sit below them.
		pnlSection.addLeft(lblResult, cbxResult);
		pnlSection.addRight(lblDescription, txtDescription, 2);
		pnlSection.addLeft(lblDateFrom, datDateFrom);
		
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);

	}
	
	/********************************************************************************************/

	public void setSectionEntries(List<Diagnosis> objDiagnosisList) throws Exception {
		// A null or empty list leaves the widgets and the section status as they are.
		if (objDiagnosisList == null || objDiagnosisList.isEmpty()) {
			return;
		}
		
		// Only the first Diagnosis is shown. Any further ones in the list are ignored.
		Diagnosis objResult = objDiagnosisList.get(0);
		
		/*Result*/
		
		cbxResult.setSelectedCustom(objResult.getDiagnosis());
		
		/*DateFrom*/

		datDateFrom.setValue(objResult.getEffectiveTime());
		
		/*Description*/
		
		txtDescription.setText(objResult.getDescription());

		/********************************************************************************************/
		
		changeSectionStatus();

	}
	
	/**
	 * Builds a new Diagnosis on each call from the current widget values. It returns null when
	 * hasValue reports false, which callers treat as an empty section.
	 */
	protected Diagnosis getEntry() throws Exception {
		
		Diagnosis objDiagnosis = new Diagnosis();
		
		/*Result*/

		ConceptDescriptor objResult = (ConceptDescriptor) cbxResult.selectedCustom();

		/*DateFrom*/
		
		Date objDateFrom = datDateFrom.getValue();
		
		/*Description*/

		String strDescription = txtDescription.getText();
		
		/********************************************************************************************/

		objDiagnosis.setDiagnosis(objResult);
		objDiagnosis.setEffectiveTime(objDateFrom);
		objDiagnosis.setDescription(strDescription);

		/********************************************************************************************/

		if (objDiagnosis.hasValue()) {
			return objDiagnosis;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * A null entry counts as valid and leaves styles and message untouched. A missing result only
	 * marks its label, while a bad date also adds a localized line to the message.
	 */
	public boolean validateEntry(Diagnosis objDiagnosis) throws Exception {

		boolean bolIsValid = true;
		String strValidationResult = "";
		
		if (objDiagnosis == null) {
			return bolIsValid;
		}
		
		/*Result*/
		
		if (objDiagnosis.getDiagnosis() == null || objDiagnosis.getDiagnosis().hasValue() == false) {
			// addStyleName keeps the label's other style names and adds only the invalid marker.
			lblResult.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else {
			lblResult.removeStyleName("header6_invalid");
		}
		
		/*DateFrom*/
		
		if (getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false) == false) {
			lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;			
		}	
		else {
			lblDateFrom.removeStyleName("header6_invalid");
		}
		
		// The message is replaced on every call, so earlier errors disappear once the date is
		// valid.
		htmlValidation.setHTML(strValidationResult);

		/********************************************************************************************/
		
		return bolIsValid;
	}

	/**
	 * Removes only the invalid markers and keeps the labels' other style names.
	 */
	private void clearStyles() throws Exception {
		lblResult.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
	}
	
	/**
	 * This section holds a single entry edited in place, so the list operations below throw
	 * instead of acting.
	 */
	@Override
	protected void addEntry(Diagnosis objDiagnosis, boolean bolIsUpdate,
			boolean bolIsEditable) throws Exception {
		throw new Exception("'addEntry' is not supported..");
	}

	@Override
	protected boolean editEntry(String strId) throws Exception {
		throw new Exception("'editEntry' is not supported..");
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		throw new Exception("'removeEntry' is not supported..");
	}
	
	@Override
	protected List<Entry> getEntryList() throws Exception {

		// Returns a one-element list only when the widgets produce an entry that also passes
		// validateEntry. Otherwise it returns null.
		Diagnosis objResult = getEntry();
		
		// Null means empty or invalid. EntrySection.getSection then holds no entries.
		if (objResult != null && validateEntry(objResult)) {
			
			// A new list is built on each call, and getSection copies its contents into the model
			// section.
			List<Entry> objEntryList = new ArrayList<Entry>();
			objEntryList.add(objResult);

			return objEntryList;

		}
		else {
			return null;
		}
	}
	
	/********************************************************************************************/
	
	public void clearComponents() throws Exception {

		((ValueSetDataProvider) cbxResult.getDataProvider()).clearSelection();;
		
		// The widgets are reset before changeSectionStatus runs, so the status is worked out from
		// the cleared form.
		datDateFrom.setValue(null);
		
		txtDescription.setText("");
		
		htmlValidation.setHTML("");
		
		btnClear.setEnabled(true);

		changeSectionStatus();
		
		clearStyles();
		
	}

	@Override
	public void reset() throws Exception {
		
		// Besides clearing the widgets, reset empties the entries held by the model section.
		if(objSection.getEntryList() != null){
			objSection.getEntryList().clear();
		}
		
		clearComponents();
		
	}
	
	/********************************************************************************************/

	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// Push-button callbacks are not used by this section.
		throw new Exception("'onClick' is not supported..");		
	}
	
	@Override
	public void onStatusContextSelect(String strItemValue) {
	}
	
	/**
	 * True only when the widgets produce an entry that validates. The check runs validateEntry, so
	 * it also updates label styles and the message. Any error is logged and gives false.
	 */
	public boolean hasContent() {
		
		try {
			
			Diagnosis objDiagnosis = getEntry();
			
			if (objDiagnosis == null) {
				return false;
			}
			else {
				return validateEntry(objDiagnosis);
			}
		
		}
		catch (Throwable e) {
			e.printStackTrace();
			MainForm.getInstance().logger.severe("EncounterResultsSection.hasContent" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Outcomes: empty and optional gives true; empty and required, or filled but invalid, sets the
	 * title to incomplete and gives false. On success the status is not changed here.
	 */
	public boolean validateSection() throws Exception {
		
		boolean bolIsValid = true;

		Diagnosis objDiagnosis = getEntry();
		
		if (objDiagnosis != null) {

			bolIsValid = validateEntry(objDiagnosis);
		
		}
		else if (bolRequiredSection) {
			
			pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			
			return false;
		}

		if (bolIsValid == false) {
			pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			return false;	
		}
		
		return true;
	}
	
	/********************************************************************************************/

	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {	
		// Both language callbacks only pass on the properties. Direction and language code are not
		// used.
		changeLanguage(objLanguageProperties);
	}

	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {	
		changeLanguage(objLanguageProperties);
	}
	
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);

		// The required flag is appended again after the translated text.
		lblResult.setText(objLanguageProperties.getString(strLabelPrefix + "encounter.result") + strRequiredFlag);
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		
		/*BUTTONS*/
		
		btnClear.setText(objLanguageProperties.getString("button.clear"));	
	}
	
}
