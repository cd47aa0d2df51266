/*
 * Builds a form section for recording coded social history: an observation picked from a value-set
 * combobox, a quantity with a unit, and an optional date. Saved entries appear as rows in an
 * overview table. They are also kept in a map keyed by the row id the table returns, and that map
 * feeds getEntryList and hasContent. The Add button builds an entry from the form with getEntry
 * and checks it with validateEntry. It then either appends a row or replaces the row named by
 * strEditId, and clears the form. The table's edit and remove buttons come back through
 * onClick(SpiritTooltipPushButton); edit loads a stored entry into the form and records its row
 * id, so the next Add replaces that row.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.entry.Entry;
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
import com.lanbelor.gwt.valueset.client.SComboMultiSelector;
import com.lanbelor.gwt.valueset.client.SComboSelectorItem;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CodedSocialHistorySection extends EntrySection<CodedSocialHistory> implements SpiritPushListener {

	//Init Params
	private static String strLabelPrefix = "section.coded.social.history.";
	/**
	 * Appended to the observation and quantity labels here and again in changeLanguage; the date
	 * label never gets it.
	 */
	private static String strRequiredFlag = " *";

	//Data Fields
	private String strEditId;
	/**
	 * Holds one entry per overview row, keyed by the id the table handed out for that row. Every
	 * add, update and remove changes the table and this map together so the two stay in step.
	 */
	private HashMap<String, CodedSocialHistory> objCodedSocialHistoryMap;

	//GUI Components
	private SpiritEntryTable tblOverview;
	private Label lblObservation;
	private SValueSetComboConceptDescriptor cbxObservation;
	private Label lblQuantity;
	private SpiritNumericItem itmQuantity;
	private Label lblDate;
	private DateBox datDate;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;

	/**
	 * A fresh data-layer section object is passed to the base class. init builds every widget
	 * before initSectionStatus runs.
	 */
	public CodedSocialHistorySection(boolean bolRequiredSection) throws Exception {
		super("section.coded.social.history", bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedSocialHistorySection());
		this.objCodedSocialHistoryMap = new HashMap();
		// An empty edit id means no row is being edited, so the next Add creates a new row instead
		// of updating one.
		this.strEditId = "";

		init();
		initSectionStatus();

	}

	/**
	 * Labels start out as raw language keys; changeLanguage later replaces them with translated
	 * text.
	 */
	private void init() throws Exception {
		tblOverview = new SpiritEntryTable(this, getTableHeader());
		lblObservation = new Label(strLabelPrefix + "observation" + strRequiredFlag);
		cbxObservation = FormsComboBoxUtilities.createSocialHistoryCombobox(true);
		lblQuantity = new Label(strLabelPrefix + "quantity" + strRequiredFlag);
		itmQuantity = new SpiritNumericItem(strLabelPrefix + "quantity", false, SchemeSetDefinition.SocialHistoryQuantity);
		lblDate = new Label(strLabelPrefix + "date");
		datDate = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDate);
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		// The quantity's unit combobox is made a child of the observation selector. It depends on
		// the observation combobox and is filtered on the observation's "key" under
		// "socialHistory", which ties the units offered to the chosen observation.
		SComboMultiSelector objMultiComboSelector = new SComboMultiSelector(true);
		SComboSelectorItem objObservationSelector = new SComboSelectorItem(cbxObservation, new ArrayList<>(), null, false);
		objObservationSelector.childs().add(itmQuantity.getUnitCombobox());
		objMultiComboSelector.add(objObservationSelector);
		SComboSelectorItem objQuantitySelector = new SComboSelectorItem(itmQuantity.getUnitCombobox(), null, new ArrayList<>(), false);
		objQuantitySelector.addFilter(cbxObservation, "key", "socialHistory");
		objQuantitySelector.dependsOn().add(cbxObservation);
		objMultiComboSelector.add(objQuantitySelector);
		objMultiComboSelector.toggleState(null);

		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// Both buttons are disabled during an add so a second click cannot add the
					// same entry twice. clearComponents re-enables them on success, and the other
					// branches re-enable them directly.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					CodedSocialHistory objCodedSocialHistory = getEntry();
					if (validateEntry(objCodedSocialHistory) == true) {
						//Blocks could have been added before
						boolean bolIsUpdate = false;
						//Check if we have a previous stored id or an empty string
						if (strEditId != null && !strEditId.equals("")) {
							//There is an ID so we have to update the block
							bolIsUpdate = true;
						}
						// bolIsUpdate is true only when editEntry has stored a non-empty row id,
						// so the entry replaces that row.
						addEntry(objCodedSocialHistory, bolIsUpdate, true);

						//Reset the components
						clearComponents();
					} else {
						// Validation failed, so the buttons are re-enabled and the user can
						// correct the form and retry.
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					// After any exception the buttons are turned back on so the form does not stay
					// locked.
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		// The table spans the centre; the form fields and buttons are placed in the left and right
		// columns below it.
		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblObservation, cbxObservation);
		pnlSection.addRight(lblQuantity, itmQuantity);
		pnlSection.addLeft(lblDate, datDate);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}

	/**
	 * Column order must match the order of values produced by getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList();
		objHeaderList.add(strLabelPrefix + "observation");
		objHeaderList.add(strLabelPrefix + "quantity");
		objHeaderList.add(strLabelPrefix + "date");
		return objHeaderList;
	}

	/**
	 * A null entry yields an empty list. Otherwise there are three cells: the observation display
	 * (empty if there is no observation), the quantity text from getValue, and the formatted
	 * effective time.
	 */
	private List<String> getTableEntry(CodedSocialHistory objCodedSocialHistory) throws Exception {
		List<String> objValueList = new ArrayList();
		if (objCodedSocialHistory != null) {
			objValueList.add(objCodedSocialHistory.getSocialHistory() != null ? objCodedSocialHistory.getSocialHistory().getDisplay() : "");
			objValueList.add(getValue(objCodedSocialHistory.getQuantity()));
			objValueList.add(getDateTimeMapper().formatDate(objCodedSocialHistory.getEffectiveTime()));
		}
		return objValueList;
	}

	/**
	 * For a value displayed as "3" and a unit displayed as "per day", this gives "3 per day".
	 * Without a unit it gives "3 " with a trailing space, and without a value it gives the unit
	 * alone. It returns an empty string when the Value is null or hasValue() is false.
	 */
	private String getValue(Value objValue) throws Exception {
		String strValue = "";
		if (objValue != null && objValue != null && objValue.hasValue()) {
			strValue += (objValue.getValue() != null ? objValue.getValue().getDisplay() + " " : "")
				+ (objValue.getUnit() != null ? objValue.getUnit().getDisplay() : "");
		}
		return strValue;
	}

	@Override
	public void setSectionEntries(List<CodedSocialHistory> objCodedSocialHistorysList) throws Exception {
		// Existing rows are kept and the new ones are appended. A null or empty list adds nothing
		// and leaves the section status unchanged.
		if (objCodedSocialHistorysList != null && objCodedSocialHistorysList.isEmpty() == false) {
			for (CodedSocialHistory objCodedSocialHistory : objCodedSocialHistorysList) {
				String strId = tblOverview.addEntry(getTableEntry(objCodedSocialHistory));
				objCodedSocialHistoryMap.put(strId, objCodedSocialHistory);
			}
			changeSectionStatus();
		}
	}

	/**
	 * Always returns a new object built from the current widget values. No checking happens here;
	 * validateEntry does that.
	 */
	protected CodedSocialHistory getEntry() throws Exception {
		CodedSocialHistory objCodedSocialHistory = new CodedSocialHistory();

		ConceptDescriptor objObservation = (ConceptDescriptor) cbxObservation.selectedCustom();
		Value objQuantity = itmQuantity.getValue();
		Date objDate = datDate.getValue();

		objCodedSocialHistory.setSocialHistory(objObservation);
		objCodedSocialHistory.setEffectiveTime(objDate);
		objCodedSocialHistory.setQuantity(objQuantity);
		return objCodedSocialHistory;
	}

	@Override
	public boolean validateEntry(CodedSocialHistory objCodedSocialHistory) throws Exception {
		boolean bolIsValid = true;
		String strValidationResult = "";

		//Check Observation
		if (objCodedSocialHistory.getSocialHistory() != null && objCodedSocialHistory.getSocialHistory().hasValue()) {
			lblObservation.removeStyleName("header6_invalid");
		} else {
			lblObservation.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		//Check quantity
		if (!itmQuantity.isValid()) {
			lblQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblQuantity.removeStyleName("header6_invalid");
		}
		//Check Date
		if (getDateTimeMapper().validateDate(datDate.getTextBox().getText(), false) == false) {
			lblDate.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
		} else {
			lblDate.removeStyleName("header6_invalid");
		}

		htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}

	private void clearStyles() throws Exception {
		lblObservation.removeStyleName("header6_invalid");
		lblQuantity.removeStyleName("header6_invalid");
		lblDate.removeStyleName("header6_invalid");
	}

	@Override
	protected void addEntry(CodedSocialHistory objCodedSocialHistory, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		if (bolIsUpdate) {
			tblOverview.updateEntry(strEditId, getTableEntry(objCodedSocialHistory));
			objCodedSocialHistoryMap.put(strEditId, objCodedSocialHistory);
		} else {
			String strId = tblOverview.addEntry(getTableEntry(objCodedSocialHistory), bolIsEditable);
			objCodedSocialHistoryMap.put(strId, objCodedSocialHistory);
		}
	}

	@Override
	protected boolean editEntry(String strId) throws Exception {
		CodedSocialHistory objCodedSocialHistory = objCodedSocialHistoryMap.get(strId);
		if (objCodedSocialHistory != null) {
			cbxObservation.setSelectedCustom(objCodedSocialHistory.getSocialHistory());
			itmQuantity.setValue(objCodedSocialHistory.getQuantity());
			datDate.setValue(objCodedSocialHistory.getEffectiveTime());
			strEditId = strId;
			return true;
		}
		return false;
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objCodedSocialHistoryMap.remove(strId);
			if (strEditId != null && strEditId.equals(strId)) {
				strEditId = "";
			}
			changeSectionStatus();
			return bolRemoved;
		}
		throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}

	@Override
	protected List<Entry> getEntryList() throws Exception {
		return new ArrayList(objCodedSocialHistoryMap.values());
	}

	/**
	 * Ends any edit in progress, empties all fields and the validation message, re-enables both
	 * buttons and removes the invalid styles.
	 */
	public void clearComponents() throws Exception {
		((ValueSetDataProvider) cbxObservation.getDataProvider()).clearSelection();
		datDate.setValue(null);
		itmQuantity.reset();
		htmlValidation.setHTML("");
		strEditId = "";
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		changeSectionStatus();
		clearStyles();
	}

	@Override
	public void reset() throws Exception {
		if (objSection.getEntryList() != null) {
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objCodedSocialHistoryMap.clear();
		clearComponents();
	}

	/**
	 * "edit" clears the form first, which also wipes validation text and styles left from earlier
	 * input. Any action other than "remove" or "edit" throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();
		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());

		} else if (strButtonAction.equals("edit")) {
			clearComponents();
			editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	@Override
	public void onStatusContextSelect(String strItemValue) {
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + getClass().toString() + "'.");
	}

	@Override
	public boolean hasContent() {
		if (objCodedSocialHistoryMap.isEmpty() == false) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike onLanguageChange, this does not relabel the observation combobox.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		itmQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		itmQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
		// This runs after changeLanguage, so the combobox receives the freshly translated
		// observation label, including the required flag.
		cbxObservation.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblObservation.getText());
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// The base class updates its own texts first; this method then relabels this section's
		// fields and buttons from the same language keys used in init.
		super.changeLanguage(objLanguageProperties);
		lblObservation.setText(objLanguageProperties.getString(strLabelPrefix + "observation") + strRequiredFlag);
		lblQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "quantity") + strRequiredFlag);
		lblDate.setText(objLanguageProperties.getString(strLabelPrefix + "date"));
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
