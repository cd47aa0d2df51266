/*
 * Provides a GWT form section for recording intravenous fluid administrations in a CDA document,
 * with a table of the recorded entries above the input fields. Add builds an IntravenousFluid from
 * the inputs with getEntry, checks it with validateEntry, and then addEntry writes it both to the
 * overview table and to a map keyed by the table's row id. The table's edit and remove buttons
 * call back into onClick, and editEntry loads an entry into the form and sets strEditId so the
 * next Add replaces that row instead of appending one. Choosing a status context value replaces
 * every entry with one non-editable "no intravenous fluid" entry. The language callbacks relabel
 * the fields and forward the change to the child widgets.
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
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Frequency;
import com.lanbelor.cda.base.data.entry.IntravenousFluid;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritDoseQuantityItem;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritFrequencyItem;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritRateQuantityItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IntravenousFluidsAdministeredSection extends EntrySection<IntravenousFluid> implements SpiritPushListener {

	/**
	 * Key prefix for labels and table headers; labels start out holding the raw key and
	 * changeLanguage later replaces it with translated text.
	 */
	private static String strLabelPrefix = "section.intravenous.fluids.";
	/**
	 * Marks the only required field; changeLanguage appends it again so the marker survives a
	 * language switch.
	 */
	private static String strRequiredFlag = " *";

	/**
	 * Table row id of the entry being edited; an empty string means Add creates a new row.
	 * editEntry sets it, and clearComponents or removing that row resets it.
	 */
	private String strEditId;

	/**
	 * Maps the row ids returned by tblOverview to the entries shown, and backs getEntryList and
	 * hasContent, so the table and this map must always be changed together.
	 */
	private HashMap<String, IntravenousFluid> objIntravenousFluidMap = new HashMap<String, IntravenousFluid>();

	/**
	 * Gets this section as its listener, so the edit and remove buttons in each row come back
	 * through onClick.
	 */
	private SpiritEntryTable tblOverview;

	private Label	lblIntravenousFluid;
	/**
	 * The fluid selection is the only field validateEntry requires.
	 */
	private SValueSetComboConceptDescriptor cbxIntravenousFluid;

	private Label lblDoseQuantity;
	private SpiritDoseQuantityItem itmDoseQuantity;

	private Label lblRateQuantity;
	private SpiritRateQuantityItem itmRateQuantity;

	private Label lblRouteOfAdministration;
	private SValueSetComboConceptDescriptor cbxRouteOfAdministration;

	private Label lblApproachSiteCode;
	private SValueSetComboConceptDescriptor cbxApproachSiteCode;

	/**
	 * Has no separate label; the item receives its label key directly.
	 */
	private SpiritFrequencyItem itmFrequency;

	private Label lblDescription;
	private TextArea txtDescription;

	private Label lblDateFrom;
	private DateBox datDateFrom;

	private Label lblDateTo;
	private DateBox datDateTo;

	// Buttons
	private HTML htmlValidation;
	/**
	 * Add and Clear are disabled while an Add is being processed and re-enabled on every exit
	 * path.
	 */
	private Button btnAdd;
	private Button btnClear;

	/**
	 * Builds an empty section around a new CDA section data object; it starts in add mode and has
	 * no rows.
	 */
	public IntravenousFluidsAdministeredSection(boolean bolRequiredSection) throws Exception {
		super("section.intravenous.fluids", bolRequiredSection, new com.lanbelor.cda.base.data.section.IntravenousFluidsAdministeredSection());
		strEditId = "";

		init();
		this.initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
	}

	/**
	 * Loads an existing CDA section; the entries are added only after init, because
	 * setSectionEntries needs tblOverview and the map to exist.
	 */
	public IntravenousFluidsAdministeredSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.IntravenousFluidsAdministeredSection objIntravenousFluidsSection) throws Exception {
		super("section.intravenous.fluids", bolRequiredSection, objIntravenousFluidsSection);
		strEditId = "";

		init();
		this.setSectionEntries(objIntravenousFluidsSection.getEntryList());
		this.initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
	}

	/**
	 * Creates and lays out all widgets; it must run before any other method touches the fields.
	 */
	private void init() throws Exception {
		tblOverview = new SpiritEntryTable(this, this.getTableHeader());

		lblIntravenousFluid = new Label(strLabelPrefix + "intravenous.fluid" + strRequiredFlag);
		// The next line registers the "brandname" attribute with the combo's data provider, which
		// getEntry later reads from the selected code.
		cbxIntravenousFluid = FormsComboBoxUtilities.createIntervenousFluidsCombobox(true);
		((ValueSetDataProvider) cbxIntravenousFluid.getDataProvider()).otherOrAttributes().add("brandname");

		lblDoseQuantity = new Label(strLabelPrefix + "doseQuantity");
		itmDoseQuantity = new SpiritDoseQuantityItem(strLabelPrefix + "doseQuantity");

		lblRateQuantity = new Label(strLabelPrefix + "rateQuantity");
		itmRateQuantity = new SpiritRateQuantityItem(strLabelPrefix + "rateQuantity");

		lblRouteOfAdministration = new Label(strLabelPrefix + "routeOfAdministration");
		cbxRouteOfAdministration = FormsComboBoxUtilities.createRouteOfAdministrationCombobox(false);

		lblApproachSiteCode = new Label(strLabelPrefix + "approachSite");
		cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);

		// Shares the section's date-time mapper so the frequency uses the same date handling as
		// the date boxes.
		itmFrequency = new SpiritFrequencyItem(strLabelPrefix + "frequency", false, getDateTimeMapper());
		itmFrequency.setDefaultValues();

		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		// Uses the same format that the mapper later uses to validate and display these dates.
		this.getDateTimeMapper().setDateTimeFormat(datDateFrom);

		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		this.getDateTimeMapper().setDateTimeFormat(datDateTo);

		// Filled by validateEntry with date error messages and emptied by clearComponents.
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");

		// Buttons
		btnAdd = ComponentUtilities.createButton("button.add");
		// Disabling both buttons first blocks repeated clicks while an entry is built and stored;
		// after success, clearComponents turns them back on.
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent objEvent) {
				try {
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					IntravenousFluid objIntravenousFluid = getEntry();
					if (validateEntry(objIntravenousFluid)) {
						boolean bolIsUpdate = false;
						// A non-empty edit id means the form holds an existing row, so the row is
						// replaced rather than appended.
						if (strEditId != null && !strEditId.equals("")) {
							bolIsUpdate = true;
						}
						// Entries entered through the form are always editable.
						addEntry(objIntravenousFluid, bolIsUpdate, true);
						// Clears the form and the edit id, so the next Add creates a new row.
						clearComponents();
					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} catch (Exception objException) {
					// Error log output.
					objException.printStackTrace();
					// Error popup window.
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(objException));

					// Re-enables the buttons so the user can correct the input and try again.
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent objEvent) {
				try {
					clearComponents();
				} catch (Exception objException) {
					// Error log output.
					objException.printStackTrace();
					// Error popup window.
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(objException));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		// The overview table sits above the inputs, and the fields follow as left/right pairs.
		pnlSection.addCenter(tblOverview);

		pnlSection.addLeft(lblIntravenousFluid, cbxIntravenousFluid);
		pnlSection.addRight(new FlowPanel());

		pnlSection.addLeft(lblRouteOfAdministration, cbxRouteOfAdministration);
		pnlSection.addRight(lblApproachSiteCode, cbxApproachSiteCode);

		pnlSection.addLeft(lblDoseQuantity, itmDoseQuantity);
		pnlSection.addRight(lblRateQuantity, itmRateQuantity);

		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addRight(lblDateTo, datDateTo);

		pnlSection.addLeft(itmFrequency);
		pnlSection.addRight(2, lblDescription, txtDescription);

		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}

	/**
	 * Ten column keys; their order must match the value order produced by getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList<String>();

		objHeaderList.add(strLabelPrefix + "intravenous.fluid");
		objHeaderList.add(strLabelPrefix + "brandname");
		objHeaderList.add(strLabelPrefix + "routeOfAdministration");
		objHeaderList.add(strLabelPrefix + "approachSite");
		objHeaderList.add(strLabelPrefix + "doseQuantity");
		objHeaderList.add(strLabelPrefix + "rateQuantity");
		objHeaderList.add(strLabelPrefix + "frequency");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");
		objHeaderList.add(strLabelPrefix + "description");

		return objHeaderList;
	}

	/**
	 * Builds one table row in header order. For a null entry it returns an empty list. The first
	 * two columns hold the medication display and brand name, or the no-fluid concept display with
	 * an empty brand. If neither is set, both are blank, so the row still has ten values.
	 */
	private List<String> getTableEntry(IntravenousFluid objIntravenousFluid) throws Exception {
		List<String> objValueList = new ArrayList<String>();

		if (objIntravenousFluid != null) {
			if (objIntravenousFluid.getIntravenousFluid() != null && objIntravenousFluid.getIntravenousFluid().getMedication() != null && objIntravenousFluid.getIntravenousFluid().getMedication().hasValue()) {
				objValueList.add(objIntravenousFluid.getIntravenousFluid().getMedication().getDisplay());
				objValueList.add(objIntravenousFluid.getIntravenousFluid().getMedicationName());
			} else if (objIntravenousFluid.getNoIntravenousFluid() != null && objIntravenousFluid.getNoIntravenousFluid().hasValue()) {
				objValueList.add(objIntravenousFluid.getNoIntravenousFluid().getDisplay());
				objValueList.add("");
			} else {
				objValueList.add("");
				objValueList.add("");
			}
			objValueList.add(objIntravenousFluid.getRouteOfAdministration() != null ? objIntravenousFluid.getRouteOfAdministration().getDisplay() : "");
			objValueList.add(objIntravenousFluid.getMedicationSite() != null ? objIntravenousFluid.getMedicationSite().getDisplay() : "");
			// Dose and rate are shown as text ranges built by getValueInterval.
			objValueList.add(this.getValueInterval(objIntravenousFluid.getDoseQuantity()));
			objValueList.add(this.getValueInterval(objIntravenousFluid.getRateQuantity()));
			objValueList.add(itmFrequency.getFrequencyToString(objIntravenousFluid.getFrequency()));
			objValueList.add(this.getDateTimeMapper().formatDate(objIntravenousFluid.getEffectiveTime()));
			objValueList.add(this.getDateTimeMapper().formatDate(objIntravenousFluid.getEndTime()));
			objValueList.add(objIntravenousFluid.getDescription() != null ? objIntravenousFluid.getDescription() : "");
		}

		return objValueList;
	}

	/**
	 * Formats an interval as "low - high", each part as value and unit. Example: low 5 mL, high 10
	 * mL gives "5 mL" then " - 10 mL", so "5 mL - 10 mL". With only a high value the result starts
	 * with " - ". A null interval gives "", and a part with a unit but no value shows just the
	 * unit.
	 */
	private String getValueInterval(ValueInterval objValueInterval) throws Exception {
		String strValueInterval = "";
		if (objValueInterval != null) {
			Value objLow = objValueInterval.getLow();
			Value objHigh = objValueInterval.getHigh();
			if (objLow != null && objLow.hasValue()) {
				strValueInterval += (objLow.getValue() != null ? objLow.getValue().getDisplay() + " " : "") + (objLow.getUnit() != null ? objLow.getUnit().getDisplay() : "");
			}
			if (objHigh != null && objHigh.hasValue()) {
				strValueInterval += " - ";
				strValueInterval += (objHigh.getValue() != null ? objHigh.getValue().getDisplay() + " " : "") + (objHigh.getUnit() != null ? objHigh.getUnit().getDisplay() : "");
			}
		}
		return strValueInterval;
	}

	/**
	 * Appends each given entry to the table and the map without clearing existing rows. Whether a
	 * row is editable comes from isEditableEntry, and the section status is updated only when the
	 * list is non-empty.
	 */
	@Override
	public void setSectionEntries(List<IntravenousFluid> objIntravenousFluidList) throws Exception {
		if (objIntravenousFluidList != null && !objIntravenousFluidList.isEmpty()) {
			for (IntravenousFluid objIntravenousFluid : objIntravenousFluidList) {
				boolean bolIsEditable = this.isEditableEntry(objIntravenousFluid);
				String strId = tblOverview.addEntry(getTableEntry(objIntravenousFluid), bolIsEditable);
				objIntravenousFluidMap.put(strId, objIntravenousFluid);
			}
			this.changeSectionStatus();
		}
	}

	/**
	 * Entries that carry a no-fluid concept cannot be edited; null entries and ordinary entries
	 * count as editable.
	 */
	private boolean isEditableEntry(IntravenousFluid objIntravenousFluid) throws Exception {
		if (objIntravenousFluid != null) {
			if (objIntravenousFluid.getNoIntravenousFluid() != null && objIntravenousFluid.getNoIntravenousFluid().hasValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the current inputs into a new IntravenousFluid without an id; addEntry assigns the id.
	 * The brand name is the "brandname" attribute of the combo's selected code, or null when there
	 * is no provider or no selection.
	 */
	@Override
	protected IntravenousFluid getEntry() throws Exception {
		IntravenousFluid objIntravenousFluid = new IntravenousFluid();

		ConceptDescriptor objMedicalProduct = (ConceptDescriptor) this.cbxIntravenousFluid.selectedCustom();
		String strBrandname = (cbxIntravenousFluid.getDataProvider() != null && ((ValueSetDataProvider) cbxIntravenousFluid.getDataProvider()).selected() != null) ? ((Code) ((ValueSetDataProvider) cbxIntravenousFluid.getDataProvider()).selected()).getAttrVal("brandname")
				: null;
		ConceptDescriptor objRouteOfAdministration = (ConceptDescriptor) this.cbxRouteOfAdministration.selectedCustom();
		ConceptDescriptor objApproachSiteCode = (ConceptDescriptor) this.cbxApproachSiteCode.selectedCustom();
		Date objDateTo = this.datDateTo.getValue();
		Date objDateFrom = this.datDateFrom.getValue();
		ValueInterval objDoseQuantity = itmDoseQuantity.getValueInterval();
		ValueInterval objRateQuantity = itmRateQuantity.getValueInterval();
		Frequency objFrequency = itmFrequency.getFrequency();
		String strDescription = txtDescription.getText();

		// A Product is set even when no concept is selected, which is why validateEntry checks
		// hasValue rather than only null.
		objIntravenousFluid.setIntravenousFluid(new Product(objMedicalProduct, strBrandname));
		objIntravenousFluid.setEffectiveTime(objDateFrom);
		objIntravenousFluid.setEndTime(objDateTo);
		objIntravenousFluid.setRouteOfAdministration(objRouteOfAdministration);
		objIntravenousFluid.setMedicationSite(objApproachSiteCode);
		objIntravenousFluid.setDoseQuantity(objDoseQuantity);
		objIntravenousFluid.setRateQuantity(objRateQuantity);
		objIntravenousFluid.setFrequency(objFrequency);
		objIntravenousFluid.setDescription(strDescription);

		return objIntravenousFluid;
	}

	/**
	 * Runs every check, even after one has failed, so all invalid labels are highlighted at once.
	 * Only date problems add a message to htmlValidation; failures of the fluid or the quantities
	 * only mark the label. Returns false if any check fails.
	 */
	@Override
	public boolean validateEntry(IntravenousFluid objIntravenousFluid) throws Exception {
		boolean bolIsValid = true;
		String strValidationResult = "";

		if (objIntravenousFluid.getIntravenousFluid() == null || !objIntravenousFluid.getIntravenousFluid().hasValue()) {
			lblIntravenousFluid.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblIntravenousFluid.removeStyleName("header6_invalid");
		}

		// Test each date independently so that we can style date fields correctly.
		boolean bolIsValidDateFrom = true;
		// The raw text is checked because a DateBox yields a null value for text it cannot parse,
		// which the Date alone would not reveal.
		if (!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false)) {
			this.lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>");
			bolIsValid = false;
			bolIsValidDateFrom = false;
		} else {
			this.lblDateFrom.removeStyleName("header6_invalid");
		}

		boolean bolIsValidtDateTo = true;
		if (!this.getDateTimeMapper().validateDate(this.datDateTo.getTextBox().getText(), false)) {
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>");
			bolIsValid = false;
			bolIsValidtDateTo = false;
		} else {
			this.lblDateTo.removeStyleName("header6_invalid");
		}

		// Test validity of date range.
		if (!this.getDateTimeMapper().validateDateRange(objIntravenousFluid.getEffectiveTime(), objIntravenousFluid.getEndTime())) {
			this.lblDateFrom.addStyleName("header6_invalid");
			this.lblDateTo.addStyleName("header6_invalid");
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>");
			bolIsValid = false;
		} else {
			if (bolIsValidDateFrom) {
				this.lblDateFrom.removeStyleName("header6_invalid");
			}
			if (bolIsValidtDateTo) {
				this.lblDateTo.removeStyleName("header6_invalid");
			}
		}

		// Each quantity widget decides its own validity; a failure only highlights the label.
		if (!itmDoseQuantity.isValid()) {
			lblDoseQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblDoseQuantity.removeStyleName("header6_invalid");
		}

		if (!itmRateQuantity.isValid()) {
			lblRateQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblRateQuantity.removeStyleName("header6_invalid");
		}

		// Replaces earlier messages; an empty result clears the area.
		this.htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}

	/**
	 * Removes the invalid marker from all five labels that validateEntry can mark.
	 */
	private void clearStyles() throws Exception {
		lblIntravenousFluid.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
		lblDoseQuantity.removeStyleName("header6_invalid");
		lblRateQuantity.removeStyleName("header6_invalid");
	}

	/**
	 * On update, the entry keeps the id of the entry it replaces, so its identity survives the
	 * edit. The row and the map value are replaced under the same key, and this requires strEditId
	 * to be a key in the map. A new entry gets a random UUID and a fresh row id from the table.
	 */
	@Override
	protected void addEntry(IntravenousFluid objIntravenousFluid, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		// Here we always assume 1 intravenous fluid entry per table row.
		if (bolIsUpdate) {
			objIntravenousFluid.setId(objIntravenousFluidMap.get(strEditId).getId());
			tblOverview.updateEntry(strEditId, getTableEntry(objIntravenousFluid));
			objIntravenousFluidMap.put(strEditId, objIntravenousFluid);
		} else {
			objIntravenousFluid.setId(new Identifier(randomUUID()));
			String strId = tblOverview.addEntry(getTableEntry(objIntravenousFluid), bolIsEditable);
			objIntravenousFluidMap.put(strId, objIntravenousFluid);
		}
	}

	/**
	 * Copies the mapped entry into the inputs and enters edit mode. It returns false for an
	 * unknown id and then leaves strEditId unchanged.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception {
		IntravenousFluid objIntravenousFluid = objIntravenousFluidMap.get(strId);

		if (objIntravenousFluid != null) {
			cbxIntravenousFluid.setSelectedCustom(objIntravenousFluid.getIntravenousFluid() != null ? objIntravenousFluid.getIntravenousFluid().getMedication() : null);

			itmRateQuantity.setValueInterval(objIntravenousFluid.getRateQuantity());

			itmDoseQuantity.setValueInterval(objIntravenousFluid.getDoseQuantity());

			itmFrequency.setFrequency(objIntravenousFluid.getFrequency());

			cbxRouteOfAdministration.setSelectedCustom(objIntravenousFluid.getRouteOfAdministration());
			cbxApproachSiteCode.setSelectedCustom(objIntravenousFluid.getMedicationSite());

			datDateFrom.setValue(objIntravenousFluid.getEffectiveTime());
			datDateTo.setValue(objIntravenousFluid.getEndTime());

			txtDescription.setText(objIntravenousFluid.getDescription());

			strEditId = strId;
			return true;
		}
		return false;
	}

	/**
	 * Removes the row from the table first and updates the map only if that succeeds. Dropping
	 * edit mode for the removed row keeps a later Add from looking up a key that is gone. If the
	 * table refuses, an exception is thrown.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception {
		boolean bolRemoved = tblOverview.removeEntry(strId);

		if (bolRemoved) {
			objIntravenousFluidMap.remove(strId);
			if (strId.equals(strEditId)) strEditId = "";
			this.changeSectionStatus();
			return bolRemoved;
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
	}

	/**
	 * Returns a new list of the map values; its order follows HashMap iteration, not the row order
	 * in the table.
	 */
	@Override
	protected List<Entry> getEntryList() throws Exception {
		return new ArrayList<Entry>(objIntravenousFluidMap.values());
	}

	/**
	 * Resets every input, the messages, the edit mode and the button states, then refreshes the
	 * status and label styles. Stored entries are not touched.
	 */
	@Override
	public void clearComponents() throws Exception {
		((ValueSetDataProvider)this.cbxIntravenousFluid.getDataProvider()).clearSelection();
		((ValueSetDataProvider)this.cbxRouteOfAdministration.getDataProvider()).clearSelection();
		((ValueSetDataProvider)this.cbxApproachSiteCode.getDataProvider()).clearSelection();
		datDateTo.setValue(null);
		datDateFrom.setValue(null);

		itmDoseQuantity.reset();
		itmRateQuantity.reset();
		itmFrequency.reset();

		txtDescription.setText("");
		htmlValidation.setHTML("");

		strEditId = "";

		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);

		this.changeSectionStatus();

		this.clearStyles();
	}

	/**
	 * Empties the section data object's entry list, the table and the map together, then clears
	 * the form.
	 */
	@Override
	public void reset() throws Exception {
		if (objSection.getEntryList() != null) {
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objIntravenousFluidMap.clear();
		this.clearComponents();
	}

	// ----------------------------------------------------------------------------

	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// Dispatches on the action of the clicked table button; any action other than remove or
		// edit is an error.
		String strButtonAction = objPushButton.getAction();

		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			// Clearing first keeps old values and error styles from mixing with the entry being
			// loaded.
			clearComponents();
			editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	/**
	 * Looks up the chosen code in the CDA unknown-medication scheme set and wraps it as the
	 * no-fluid concept. reset runs before the entry is added, so this becomes the only entry and
	 * it cannot be edited. A null value is ignored, and failures are shown in an error popup.
	 */
	@Override
	public void onStatusContextSelect(String strItemValue) {
		if (strItemValue != null) {
			try {
				IntravenousFluid objIntravenousFluid = new IntravenousFluid();
				objIntravenousFluid.setNoIntravenousFluid((ConceptDescriptor) (FormsMapper.codeConceptDescriptorConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode).getCodeNN(strItemValue))));
				reset();
				this.addEntry(objIntravenousFluid, false, false);
				this.changeSectionStatus();
			} catch (Throwable objThrowable) {
				objThrowable.printStackTrace();
				// Error popup window.
				new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(objThrowable));
			}
		}
	}

	@Override
	public boolean hasContent() {
		// Content means at least one stored entry; values typed in the form but not yet added do
		// not count.
		if (!objIntravenousFluidMap.isEmpty()) {
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------------

	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		// The first language delivery goes to the child widgets and the table, and then the
		// section's own labels are set.
		itmFrequency.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmDoseQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRateQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);

		this.changeLanguage(objLanguageProperties);
	}

	/**
	 * The combos are updated after changeLanguage so that they receive the already translated
	 * label text.
	 */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		itmFrequency.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmDoseQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRateQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);

		this.changeLanguage(objLanguageProperties);
		cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblApproachSiteCode.getText());
		cbxIntravenousFluid.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblIntravenousFluid.getText());
		cbxRouteOfAdministration.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblRouteOfAdministration.getText());
	}

	/**
	 * Runs the base relabelling, then sets each label and button from its key, adding the required
	 * marker again to the fluid label.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);

		this.lblIntravenousFluid.setText(objLanguageProperties.getString(strLabelPrefix + "intravenous.fluid") + strRequiredFlag);
		this.lblRateQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "rateQuantity"));
		this.lblDoseQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "doseQuantity"));
		this.lblRouteOfAdministration.setText(objLanguageProperties.getString(strLabelPrefix + "routeOfAdministration"));
		this.lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSite"));
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));

		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
