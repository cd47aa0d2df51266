/*
 * Builds the medications form of a clinical document editor and keeps a table of medication
 * entries in step with a map from table row IDs to Medication objects. The constructor lays out
 * the widgets, then loads the section's existing entries into the table and map. The Add button
 * turns the form into a Medication, validates it, and adds a new row or updates the row being
 * edited. Table row buttons, routed through onClick, either remove a row or load it back into the
 * form for editing. Choosing a status item replaces every entry with a single, non-editable "no
 * medication" entry.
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
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.section.medication.MedicationBaseSection;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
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

public class MedicationsSection extends EntrySection<Medication> implements SpiritPushListener
{
	/**
	 * Prefix shared by the label, table header and language keys of this section; changeLanguage
	 * puts it in front of each field name to look up the translated text.
	 */
	private static String strLabelPrefix = "section.medications.";
	private static String strRequiredFlag = " *";
	
	/**
	 * Row ID of the entry loaded into the form for editing. An empty string means the next Add
	 * creates a new row, and any other value makes it update that row.
	 */
	private String strEditId;
	/**
	 * Maps each table row ID, as returned by tblOverview.addEntry, to its Medication. getEntryList
	 * and hasContent read from this map, so it must change whenever the table changes.
	 */
	private HashMap<String, Medication> objMedicationMap;
	
	// Components
	private SpiritEntryTable tblOverview;
	private Label lblMedication;
	private SValueSetComboConceptDescriptor cbxMedication;
	private Label lblInstructions;
	private TextArea txtInstructions;
	private Label lblDoseQuantity;
	private SpiritDoseQuantityItem itmDoseQuantity;
	private Label lblRateQuantity;
	private SpiritRateQuantityItem itmRateQuantity;
	private Label lblRouteOfAdministration;
	private SValueSetComboConceptDescriptor cbxRouteOfAdministration;
	private Label lblApproachSiteCode;
	private SValueSetComboConceptDescriptor cbxApproachSiteCode;
	private SpiritFrequencyItem itmFrequency;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;
	
	//Configuration
	private boolean bolAppendPackage = false;
	private boolean bolAppendForm	= false;


	/**
	 * init must run before setSectionEntries because that method writes to tblOverview and
	 * objMedicationMap. initSectionStatus runs last, after the existing entries have been loaded.
	 */
	public MedicationsSection(String strName, boolean bolRequiredSection, MedicationBaseSection objMedicationsSection)
			throws Exception
	{
		super(strName, bolRequiredSection, objMedicationsSection);

		objMedicationMap = new HashMap<String, Medication>();
		strEditId = "";

		init();

		setSectionEntries(objMedicationsSection.getEntryList());

		initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
	}


	private void init() throws Exception
	{
		// Both flags come from the body configuration. They decide whether the product's form and
		// package attributes are fetched for the combo box and appended to the medication display
		// text in getEntry.
		bolAppendForm	= ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, "AppendForm");
		bolAppendPackage= ConfigReader.getInstance(MainForm.getInstance().getConfiguration()).getConfiguration().getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration, "AppendPackage");
		
		MainForm.getInstance().logger.fine("MedicationsSection: AppendPackage=" + bolAppendPackage + ", AppendForm=" + bolAppendForm);
		
		tblOverview = new SpiritEntryTable(this, getTableHeader());

		// Until changeLanguage runs, each label shows its raw language key, and the medication
		// label also shows the required-field marker.
		lblMedication = new Label(strLabelPrefix + "medication" + strRequiredFlag);
		cbxMedication = FormsComboBoxUtilities.createMedicationCombobox(true, bolAppendForm, bolAppendPackage);
		((ValueSetDataProvider)cbxMedication.getDataProvider()).otherOrAttributes().add("brandname");
		if (bolAppendPackage)	((ValueSetDataProvider)cbxMedication.getDataProvider()).otherOrAttributes().add("package");
		if (bolAppendForm)		((ValueSetDataProvider)cbxMedication.getDataProvider()).otherOrAttributes().add("form");
		
		lblDoseQuantity = new Label(strLabelPrefix + "doseQuantity");
		itmDoseQuantity = new SpiritDoseQuantityItem(strLabelPrefix + "doseQuantity");

		lblRateQuantity = new Label(strLabelPrefix + "rateQuantity");
		itmRateQuantity = new SpiritRateQuantityItem(strLabelPrefix + "rateQuantity");

		lblRouteOfAdministration = new Label(strLabelPrefix + "routeOfAdministration");
		cbxRouteOfAdministration = FormsComboBoxUtilities.createRouteOfAdministrationCombobox(false);

		lblApproachSiteCode = new Label(strLabelPrefix + "approachSite");
		cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);

		itmFrequency = new SpiritFrequencyItem(strLabelPrefix + "frequency", false, getDateTimeMapper());
		// The frequency widget starts with its default values. clearComponents later resets it
		// again through reset().
		itmFrequency.setDefaultValues();

		lblInstructions = new Label(strLabelPrefix + "instructions");
		txtInstructions = ComponentUtilities.createTextArea(strLabelPrefix + "instructions");

		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		// Both date boxes take the section's date/time format, so the text that validateEntry
		// checks uses the same format.
		getDateTimeMapper().setDateTimeFormat(datDateFrom);

		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateTo);

		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		btnAdd = ComponentUtilities.createButton("button.add");
		// Both buttons are disabled while an entry is processed. On success clearComponents
		// enables them again; on failed validation or an exception they are enabled here.
		btnAdd.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try
				{
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					Medication objMedication = getEntry();
					if (validateEntry(objMedication))
					{
						boolean bolIsUpdate = false;
						// A non-empty strEditId, set by editEntry, makes this an update of the row
						// being edited rather than a new row.
						if ((strEditId != null) && (!strEditId.equals("")))
						{
							bolIsUpdate = true;
						}

						addEntry(objMedication, bolIsUpdate, true);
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
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try
				{
					clearComponents();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		// Layout
		pnlSection.addCenter(tblOverview);

		pnlSection.addLeft(lblMedication, cbxMedication);
		// An empty panel fills the right slot beside the medication combo box.
		pnlSection.addRight(new FlowPanel());

		pnlSection.addLeft(lblRouteOfAdministration, cbxRouteOfAdministration);
		pnlSection.addRight(lblApproachSiteCode, cbxApproachSiteCode);

		pnlSection.addLeft(lblDoseQuantity, itmDoseQuantity);
		pnlSection.addRight(lblRateQuantity, itmRateQuantity);

		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addRight(lblDateTo, datDateTo);

		pnlSection.addLeft(itmFrequency);
		// The first argument to addRight is passed on to the section panel together with the
		// instructions label and text area.
		pnlSection.addRight(2, lblInstructions, txtInstructions);

		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}


	/**
	 * Returns ten column keys, and getTableEntry fills the values in this same order. Adding or
	 * moving a column here means changing getTableEntry in the same way.
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String> objHeaderList = new ArrayList<String>();

		objHeaderList.add(strLabelPrefix + "medication");
		objHeaderList.add(strLabelPrefix + "brandname");
		objHeaderList.add(strLabelPrefix + "routeOfAdministration");
		objHeaderList.add(strLabelPrefix + "approachSite");
		objHeaderList.add(strLabelPrefix + "doseQuantity");
		objHeaderList.add(strLabelPrefix + "rateQuantity");
		objHeaderList.add(strLabelPrefix + "frequency");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");
		objHeaderList.add(strLabelPrefix + "instructions");

		return objHeaderList;
	}


	/**
	 * Returns the ten cell texts in header order, or an empty list for a null entry. A real
	 * product fills the medication and brand name columns. A "no medication" entry shows its
	 * display text with an empty brand name. Anything else leaves both columns empty.
	 */
	private List<String> getTableEntry(Medication objMedication) throws Exception
	{
		List<String> objValueList = new ArrayList<String>();

		if (objMedication != null)
		{
			if ((objMedication.getMedication() != null) && (objMedication.getMedication().getMedication() != null)
					&& (objMedication.getMedication().getMedication().hasValue()))
			{
				objValueList.add(objMedication.getMedication().getMedication().getDisplay());
				objValueList.add(objMedication.getMedication().getMedicationName());
			}
			else if ((objMedication.getNoMedication() != null) && (objMedication.getNoMedication().hasValue()))
			{
				objValueList.add(objMedication.getNoMedication().getDisplay());
				objValueList.add("");
			}
			else
			{
				objValueList.add("");
				objValueList.add("");
			}

			objValueList.add(objMedication.getRouteOfAdministration() != null ? objMedication.getRouteOfAdministration().getDisplay() : "");
			objValueList.add(objMedication.getMedicationSite() != null ? objMedication.getMedicationSite().getDisplay() : "");
			objValueList.add(getValueInterval(objMedication.getDoseQuantity()));
			objValueList.add(getValueInterval(objMedication.getRateQuantity()));
			objValueList.add(itmFrequency.getFrequencyToString(objMedication.getFrequency()));
			objValueList.add(getDateTimeMapper().formatDate(objMedication.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objMedication.getEndTime()));
			objValueList.add(objMedication.getMedicalInstructions());
		}

		return objValueList;
	}


	/**
	 * Formats an interval as "low - high", where each bound is its value display followed by its
	 * unit display. For example, low 1 mg and high 2 mg give "1 mg - 2 mg". With only a high bound
	 * of 2 mg the result is " - 2 mg", and a null interval or no bounds gives "".
	 */
	private String getValueInterval(ValueInterval objValueInterval) throws Exception
	{
		String strValueInterval = "";
		if (objValueInterval != null)
		{
			Value objLow = objValueInterval.getLow();
			Value objHigh = objValueInterval.getHigh();

			if ((objLow != null) && (objLow.hasValue()))
			{
				strValueInterval = strValueInterval 
									+ (objLow.getValue() != null? (objLow.getValue().getDisplay() + " ") : "")
									+ (objLow.getUnit() != null ? objLow.getUnit().getDisplay() : "");
			}

			if ((objHigh != null) && (objHigh.hasValue()))
			{
				strValueInterval = strValueInterval + " - ";
				strValueInterval = strValueInterval 
									+ (objHigh.getValue() != null? (objHigh.getValue().getDisplay() + " ") : "")
									+ (objHigh.getUnit() != null ? objHigh.getUnit().getDisplay() : "");
			}
		}

		return strValueInterval;
	}


	/**
	 * Adds one table row per stored entry and records each under the row ID the table returns. The
	 * section status is recalculated only when at least one entry was added.
	 */
	public void setSectionEntries(List<Medication> objMedicationList) throws Exception
	{
		if ((objMedicationList != null) && (!objMedicationList.isEmpty()))
		{
			for (Medication objMedication : objMedicationList)
			{
				boolean bolIsEditable = isEditableEntry(objMedication);
				String strId = tblOverview.addEntry(getTableEntry(objMedication), bolIsEditable);
				objMedicationMap.put(strId, objMedication);
			}

			changeSectionStatus();
		}
	}


	/**
	 * Entries that carry a "no medication" code are shown as non-editable rows. All other entries,
	 * including null, can be edited.
	 */
	private boolean isEditableEntry(Medication objMedication) throws Exception
	{
		if ((objMedication != null) && (objMedication.getNoMedication() != null) && (objMedication.getNoMedication().hasValue()))
		{
			return false;
		}
		return true;
	}


	/**
	 * Reads the current form values into a new Medication. The selected code's attributes give the
	 * brand name. When their flags are set, they also extend the product display, form first and
	 * then package. For example, "Aspirin" with form "tablet" and package "20 pcs" becomes
	 * "Aspirin, tablet, 20 pcs". Empty attributes are skipped.
	 */
	protected Medication getEntry() throws Exception
	{
		Medication objMedication = new Medication();

		ConceptDescriptor 	objMedicalProduct			= (ConceptDescriptor) cbxMedication.selectedCustom();
		// The brand name stays null when the combo box has no data provider or nothing is
		// selected.
		String 				strBrandname				= cbxMedication.getDataProvider() == null || ((ValueSetDataProvider)cbxMedication.getDataProvider()).selected() == null? null : ((Code)((ValueSetDataProvider)cbxMedication.getDataProvider()).selected()).getAttrVal("brandname");
		if (objMedicalProduct != null && objMedicalProduct.getDisplay() != null)
		{
			if (bolAppendForm)
			{
				String strForm	= cbxMedication.getDataProvider() == null || ((ValueSetDataProvider)cbxMedication.getDataProvider()).selected() == null? null : ((Code)((ValueSetDataProvider)cbxMedication.getDataProvider()).selected()).getAttrVal("form");
				if (strForm != null && !strForm.equals(""))	objMedicalProduct.setDisplay(objMedicalProduct.getDisplay() + ", " + strForm);
			}
			if (bolAppendPackage)
			{
				String strPackage= cbxMedication.getDataProvider() == null || ((ValueSetDataProvider)cbxMedication.getDataProvider()).selected() == null? null : ((Code)((ValueSetDataProvider)cbxMedication.getDataProvider()).selected()).getAttrVal("package");
				if (strPackage != null && !strPackage.equals(""))	objMedicalProduct.setDisplay(objMedicalProduct.getDisplay() + ", " + strPackage);
			}
		}
		
		ConceptDescriptor objRouteOfAdministration = (ConceptDescriptor) cbxRouteOfAdministration.selectedCustom();
		ConceptDescriptor objApproachSiteCode      = (ConceptDescriptor) cbxApproachSiteCode.selectedCustom();

		String    strMedicalInstructions = txtInstructions.getText();

		Date objDateTo   = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();

		ValueInterval objDoseQuantity = itmDoseQuantity.getValueInterval();
		ValueInterval objRateQuantity = itmRateQuantity.getValueInterval();

		Frequency objFrequency = itmFrequency.getFrequency();

		objMedication.setMedication(new Product(objMedicalProduct, strBrandname));
		objMedication.setEffectiveTime(objDateFrom);
		objMedication.setEndTime(objDateTo);
		objMedication.setRouteOfAdministration(objRouteOfAdministration);
		objMedication.setMedicationSite(objApproachSiteCode);
		objMedication.setMedicalInstructions(strMedicalInstructions);
		// Every entry built here gets this same fixed dosing identifier.
		objMedication.setMedicationDosing(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.4.7.1"));
		objMedication.setDoseQuantity(objDoseQuantity);
		objMedication.setRateQuantity(objRateQuantity);
		objMedication.setFrequency(objFrequency);

		return objMedication;
	}


	/**
	 * Marks each invalid field's label with the invalid style, writes date messages into
	 * htmlValidation, and returns false if any check failed. A missing medication only marks its
	 * label and adds no message text.
	 */
	public boolean validateEntry(Medication objMedication) throws Exception
	{
		boolean bolIsValid = true;
		String strValidationResult = "";

		if ((objMedication.getMedication() == null) || (!objMedication.getMedication().hasValue()))
		{
			lblMedication.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else
		{
			lblMedication.removeStyleName("header6_invalid");
		}

        boolean bolIsValidDateFrom = true;
		// Dates are checked in the text typed into the boxes, using the second argument false. The
		// range check that follows uses the dates already stored in the Medication.
		if (!getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false))
		{
			lblDateFrom.addStyleName("header6_invalid");
			strValidationResult = strValidationResult + "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
            bolIsValidDateFrom = false;
		}
        else
		{
			lblDateFrom.removeStyleName("header6_invalid");
		}

        boolean bolIsValidtDateTo = true;
		if (!getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(), false))
		{
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult = strValidationResult + "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		}
        else
		{
			lblDateTo.removeStyleName("header6_invalid");
		}

        if (!getDateTimeMapper().validateDateRange(objMedication.getEffectiveTime(), objMedication.getEndTime()))
        {
            lblDateFrom.addStyleName("header6_invalid");
            lblDateTo.addStyleName("header6_invalid");
            strValidationResult = strValidationResult + "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
            bolIsValid = false;
        }
        else
        {
			// When the range is valid, a date label is cleared only if its own format check
			// passed, so a format error stays marked.
			if (bolIsValidDateFrom)		lblDateFrom.removeStyleName("header6_invalid");
			if (bolIsValidtDateTo)		lblDateTo.removeStyleName("header6_invalid");
        }

		if (!itmDoseQuantity.isValid())
		{
			lblDoseQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else
		{
			lblDoseQuantity.removeStyleName("header6_invalid");
		}

		if (!itmRateQuantity.isValid())
		{
			lblRateQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		else
		{
			lblRateQuantity.removeStyleName("header6_invalid");
		}
			
		// This replaces any earlier message, so an empty string removes messages from an earlier
		// failed attempt.
		htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}


	private void clearStyles() throws Exception
	{
		lblMedication.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
		lblDoseQuantity.removeStyleName("header6_invalid");
		lblRateQuantity.removeStyleName("header6_invalid");
	}
	

	/**
	 * An update keeps the stored entry's identifier and replaces both the row text and the map
	 * value under strEditId. A new entry gets a fresh identifier from randomUUID() and a new table
	 * row, and is stored under that row's ID.
	 */
	protected void addEntry(Medication objMedication, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
	{
		if (bolIsUpdate)
		{			
			Medication objStoredMedication = objMedicationMap.get(strEditId);
			if (objStoredMedication != null)
			{
				objMedication.setId(objStoredMedication.getId());
			}
			tblOverview.updateEntry(strEditId, getTableEntry(objMedication));
			objMedicationMap.put(strEditId, objMedication);
		}
		else
		{
			objMedication.setId(new Identifier(randomUUID()));

			String strId = tblOverview.addEntry(getTableEntry(objMedication), bolIsEditable);
			objMedicationMap.put(strId, objMedication);
		}
	}


	/**
	 * Loads the stored entry into the form and sets strEditId, so the next Add updates this row.
	 * The medication combo box is selected by code only when a code is present. Returns false, and
	 * changes nothing, for an unknown ID.
	 */
	protected boolean editEntry(String strId) throws Exception
	{
		Medication objMedication = objMedicationMap.get(strId);
		if (objMedication != null)
		{
			if ((objMedication.getMedication() != null) && (objMedication.getMedication().getMedication() != null) && (objMedication.getMedication().getMedication().getCode() != null))
			{
				cbxMedication.setSelected(objMedication.getMedication().getMedication().getCode());
			}

			itmRateQuantity.setValueInterval(objMedication.getRateQuantity());
			itmDoseQuantity.setValueInterval(objMedication.getDoseQuantity());
			itmFrequency.setFrequency(objMedication.getFrequency());
			cbxRouteOfAdministration.setSelectedCustom(objMedication.getRouteOfAdministration());
			cbxApproachSiteCode.setSelectedCustom(objMedication.getMedicationSite());
			datDateFrom.setValue(objMedication.getEffectiveTime());
			datDateTo.setValue(objMedication.getEndTime());
			txtInstructions.setText(objMedication.getMedicalInstructions());

			strEditId = strId;

			return true;
		}

		return false;
	}


	/**
	 * Removes the row and its map entry. If that row was being edited, strEditId is cleared so a
	 * later Add does not update a row that no longer exists. If the table reports that nothing was
	 * removed, an exception is thrown.
	 */
	protected boolean removeEntry(String strId) throws Exception
	{
		boolean bolRemoved = tblOverview.removeEntry(strId);
		if (bolRemoved)
		{
			objMedicationMap.remove(strId);
			if (strId.equals(strEditId))
			{
				strEditId = "";
			}

			changeSectionStatus();

			return bolRemoved;
		}

		throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}


	/**
	 * Builds a new list from the map values each time. HashMap values come in no guaranteed order,
	 * so this order can differ from the table's row order.
	 */
	protected List<Entry> getEntryList() throws Exception
	{
		return new ArrayList<Entry>(objMedicationMap.values());
	}


	/**
	 * Empties every input, the validation message and the edit ID, enables both buttons again,
	 * recalculates the section status, and removes all invalid label styles.
	 */
	public void clearComponents() throws Exception
	{
		((ValueSetDataProvider)cbxMedication.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxRouteOfAdministration.getDataProvider()).clearSelection();
		((ValueSetDataProvider)cbxApproachSiteCode.getDataProvider()).clearSelection();
		datDateTo.setValue(null);
		datDateFrom.setValue(null);
		itmDoseQuantity.reset();
		itmRateQuantity.reset();
		itmFrequency.reset();
		txtInstructions.setText("");
		htmlValidation.setHTML("");
		strEditId = "";

		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);

		changeSectionStatus();
		clearStyles();
	}


	/**
	 * Clears the section's underlying entry list, the table and the map, then the form, leaving
	 * the section with no entries.
	 */
	public void reset() throws Exception
	{
		if(objSection.getEntryList() != null)
		{
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objMedicationMap.clear();

		clearComponents();
	}


	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();

		// The actions supported here are remove and edit; any other action throws.
		if (strButtonAction.equals("remove"))
		{
			removeEntry(objPushButton.getId());
		}
		else if (strButtonAction.equals("edit"))
		{
			// The form is cleared first, which also clears strEditId. editEntry then sets it to
			// the chosen row.
			clearComponents();
			editEntry(objPushButton.getId());
		}
		else
		{
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}


	/**
	 * Looks up the chosen value in the unknown-medication code set and converts it to a concept.
	 * reset then removes all existing entries, and the result is added as the only entry,
	 * non-editable. Any failure, including lookup errors, is caught and shown in a message popup.
	 * A null value does nothing.
	 */
	public void onStatusContextSelect(String strItemValue)
	{
		if (strItemValue != null)
		{
			try
			{
				Medication objMedication = new Medication();

				objMedication.setNoMedication((ConceptDescriptor) FormsMapper.codeConceptDescriptorConverter.toCustom(
						VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode).getCodeNN(strItemValue)));

				reset();
				addEntry(objMedication, false, false);

				changeSectionStatus();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		}
	}


	/**
	 * The section counts as filled once the map holds at least one entry, including a "no
	 * medication" entry.
	 */
	public boolean hasContent()
	{
		if (!objMedicationMap.isEmpty())
		{
			return true;
		}

		return false;
	}


	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		itmFrequency.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmDoseQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRateQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}


	/**
	 * The labels are translated first, so the combo boxes below receive the new label text.
	 */
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		itmFrequency.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmDoseQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRateQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
		
		cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblApproachSiteCode.getText());
		cbxMedication.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblMedication.getText());
		cbxRouteOfAdministration.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblRouteOfAdministration.getText());
	}


	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		
		// The required-field marker is added again after the translated medication label text.
		lblMedication.setText(objLanguageProperties.getString(strLabelPrefix + "medication") + strRequiredFlag);
		lblRateQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "rateQuantity"));
		lblDoseQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "doseQuantity"));
		lblRouteOfAdministration.setText(objLanguageProperties.getString(strLabelPrefix + "routeOfAdministration"));
		lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSite"));
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		lblInstructions.setText(objLanguageProperties.getString(strLabelPrefix + "instructions"));

		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
