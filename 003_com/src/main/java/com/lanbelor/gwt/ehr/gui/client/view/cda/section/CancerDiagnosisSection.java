/*
 * Builds and runs a GWT form section where the user records cancer diagnosis entries, lists them
 * in a table, and edits or removes them. The add button calls getEntry to read the widgets into a
 * CancerDiagnosis, validateEntry to mark invalid labels, and then addEntry to store the entry in
 * the table and in objCancerDiagnosisMap under the row ID the table returns. Edit and remove
 * clicks on table rows arrive through onClick(SpiritTooltipPushButton). An edit loads the entry
 * back into the form and records its row ID in strEditId, so the next add replaces that row
 * instead of appending a new one. getEntryList and hasContent read only the map, and the language
 * callbacks relabel the labels, buttons, table and combos.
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
import com.lanbelor.cda.base.data.Qualifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.CancerDiagnosis;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Cancer diagnosis section
 */
public class CancerDiagnosisSection extends EntrySection<CancerDiagnosis> implements SpiritPushListener
{
	// properties
	private static String strLabelPrefix = "section.cancer.diagnosis.";
	/**
	 * Appended only to the labels of fields that validateEntry requires. Target site, description
	 * and the two dates never carry it.
	 */
	private static String strRequiredFlag = " *";
	/**
	 * The empty string means add mode. editEntry sets this to a table row ID, and clearComponents,
	 * or removeEntry on that same row, set it back to empty.
	 */
	private String strEditId;
	/**
	 * Maps table row IDs, as returned by SpiritEntryTable.addEntry, to entries. It is the only
	 * store that getEntryList and hasContent read. Being a HashMap, it does not keep table order.
	 */
	private HashMap<String, CancerDiagnosis> objCancerDiagnosisMap = new HashMap<String, CancerDiagnosis>();
	// components
	private SpiritEntryTable tblOverview;
	private Label lblCancerDiagnosis;
	private SValueSetComboConceptDescriptor cbxCancerDiagnosis;
	private Label lblHistologicType;
	private SValueSetComboValue cbxHistologicType;
	private Label lblBehavior;
	private SValueSetComboValue cbxBehavior;
	private Label lblBestMethod;
	private SValueSetComboValue cbxBestMethod;
	private Label lblTargetSiteCode;
	private SValueSetComboConceptDescriptor cbxTargetSiteCode;
	private Label lblLaterality;
	private SValueSetComboValue cbxLaterality;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	private Label lblDescription;
	private TextArea txtDescription;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;

	/**
	 * New constructor
	 * 
	 * @param bolRequiredSection
	 * @throws Exception
	 */
	public CancerDiagnosisSection(boolean bolRequiredSection) throws Exception
	{
		// A fresh, empty data section object is given to the superclass, so this constructor
		// starts with no entries.
		super("section.cancer.diagnosis", bolRequiredSection, new com.lanbelor.cda.base.data.section.CancerDiagnosisSection());
		strEditId = ""; //$NON-NLS-1$

		// initialization
		init();

		// update view
		initSectionStatus();
	}

	/**
	 * Standard constructor
	 * 
	 * @param bolRequiredSection
	 * @param objCancerDiagnosisSection
	 * @throws Exception
	 */
	public CancerDiagnosisSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.CancerDiagnosisSection objCancerDiagnosisSection)
			throws Exception
	{
		// The given section's entries are loaded only after init, because setSectionEntries needs
		// tblOverview to exist.
		super("section.cancer.diagnosis", bolRequiredSection, objCancerDiagnosisSection); //$NON-NLS-1$
		strEditId = ""; //$NON-NLS-1$

		// initialization
		init();

		// add entries to table and to view
		setSectionEntries(objCancerDiagnosisSection.getEntryList());

		// update view
		initSectionStatus();
	}

	/**
	 * Initialization
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception
	{
		// table
		tblOverview = new SpiritEntryTable(this, getTableHeader());

		// labels
		lblCancerDiagnosis = new Label(strLabelPrefix + "cancerDiagnosis" + strRequiredFlag); //$NON-NLS-1$
		cbxCancerDiagnosis = FormsComboBoxUtilities.createProblemCombobox(true);
		// Labels start with the raw key plus the flag as their text; changeLanguage later swaps in
		// translated text. The boolean passed to each combo factory matches whether its label
		// carries the required flag.
		lblHistologicType = new Label(strLabelPrefix + "histologicType" + strRequiredFlag); //$NON-NLS-1$
		cbxHistologicType = FormsComboBoxUtilities.createHistologicTypeCombobox(true);
		lblBehavior = new Label(strLabelPrefix + "behavior" + strRequiredFlag); //$NON-NLS-1$
		cbxBehavior = FormsComboBoxUtilities.createBehaviorCombobox(true);
		lblBestMethod = new Label(strLabelPrefix + "bestMethod" + strRequiredFlag); //$NON-NLS-1$
		cbxBestMethod = FormsComboBoxUtilities.createBestMethodCombobox(true);
		lblTargetSiteCode = new Label(strLabelPrefix + "targetSite"); //$NON-NLS-1$
		cbxTargetSiteCode = FormsComboBoxUtilities.createTargetSiteCodeCombobox(false);
		lblLaterality = new Label(strLabelPrefix + "laterality" + strRequiredFlag); //$NON-NLS-1$
		cbxLaterality = FormsComboBoxUtilities.createLateralityCombobox(true);
		lblDescription = new Label(strLabelPrefix + "description"); //$NON-NLS-1$
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description"); //$NON-NLS-1$
		lblDateFrom = new Label(strLabelPrefix + "dateFrom"); //$NON-NLS-1$
		datDateFrom = new DateBox();
		// Both date boxes take their format from the section's date-time mapper, the same mapper
		// that later validates their text and formats dates for the table.
		getDateTimeMapper().setDateTimeFormat(datDateFrom);
		lblDateTo = new Label(strLabelPrefix + "dateTo"); //$NON-NLS-1$
		datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateTo);

		// information / validation
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation"); //$NON-NLS-1$

		// add button
		btnAdd = ComponentUtilities.createButton("button.add"); //$NON-NLS-1$
		// Both buttons are disabled while the click is handled. On success, clearComponents
		// re-enables them; on failed validation or an exception, this handler re-enables them
		// itself.
		btnAdd.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				try
				{
					// disable buttons
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					// get input values
					CancerDiagnosis objCancerDiagnosis = getEntry();

					// check validation
					if (validateEntry(objCancerDiagnosis))
					{
						// add
						boolean bolIsUpdate = false;

						// edit ?
						if (strEditId != null && !strEditId.equals("")) //$NON-NLS-1$
						{
							// A non-empty strEditId means the form was filled by editEntry, so
							// addEntry replaces that row and keeps its identifier.
							bolIsUpdate = true;
						}

						// add entry
						addEntry(objCancerDiagnosis, bolIsUpdate, true);

						// clear components
						clearComponents();
					}
					else
					{
						// enable buttons
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				}
				catch (Exception objException)
				{
					// The error is shown in a popup with the stack trace, and the buttons are
					// re-enabled so the user can try again.
					objException.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + CancerDiagnosisSection.this.getClass().toString() + "'!", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							SpiritMessagePopup.convertStackTraceToString(objException));

					// enable buttons
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		// clear button
		btnClear = ComponentUtilities.createButton("button.clear"); //$NON-NLS-1$
		// Clearing also leaves edit mode, because clearComponents resets strEditId.
		btnClear.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				try
				{
					// clear components
					clearComponents();
				}
				catch (Exception objException)
				{
					objException.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + CancerDiagnosisSection.this.getClass().toString() + "'!", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							SpiritMessagePopup.convertStackTraceToString(objException));
				}
			}
		});

		// add buttons to panel
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right"); //$NON-NLS-1$
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		// create UI
		pnlSection.addCenter(tblOverview);
		// Fields are placed alternately in the left and right columns. The description area gets
		// an extra argument of 2, unlike the other fields.
		pnlSection.addLeft(lblCancerDiagnosis, cbxCancerDiagnosis);
		pnlSection.addRight(lblHistologicType, cbxHistologicType);
		pnlSection.addLeft(lblBehavior, cbxBehavior);
		pnlSection.addRight(lblBestMethod, cbxBestMethod);
		pnlSection.addLeft(lblTargetSiteCode, cbxTargetSiteCode);
		pnlSection.addRight(lblDescription, txtDescription, 2);
		pnlSection.addLeft(lblLaterality, cbxLaterality);
		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addRight(lblDateTo, datDateTo);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}

	/**
	 * Creates table header
	 * 
	 * @return List<String>
	 * @throws Exception
	 */
	private List<String> getTableHeader() throws Exception
	{
		// Column order must match the value order built in getTableEntry; there are nine columns
		// in both.
		List<String> objHeaderList = new ArrayList<String>();
		objHeaderList.add(strLabelPrefix + "cancerDiagnosis"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "histologicType"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "behavior"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "bestMethod"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "targetSite"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "laterality"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "description"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "dateFrom"); //$NON-NLS-1$
		objHeaderList.add(strLabelPrefix + "dateTo"); //$NON-NLS-1$
		return objHeaderList;
	}

	/**
	 * Creates table entry
	 * 
	 * @param objCancerDiagnosis
	 * @return List<String>
	 * @throws Exception
	 */
	private List<String> getTableEntry(CancerDiagnosis objCancerDiagnosis) throws Exception
	{
		// Returns an empty list for a null entry; otherwise it returns nine cells in header order.
		// A qualifier's display is two getValue calls deep (Qualifier, then Value), while
		// histologic type is a Value and needs one. Any missing level gives "".
		List<String> objValueList = new ArrayList<String>();

		if (objCancerDiagnosis != null)
		{
			// add values
			objValueList.add((objCancerDiagnosis.getCancerDiagnosis() != null) ? objCancerDiagnosis.getCancerDiagnosis().getDisplay() : ""); //$NON-NLS-1$
			objValueList.add((objCancerDiagnosis.getHistologicType() != null && objCancerDiagnosis.getHistologicType().getValue() != null)
					? objCancerDiagnosis.getHistologicType().getValue().getDisplay()
					: ""); //$NON-NLS-1$
			objValueList.add((objCancerDiagnosis.getBehavior() != null && objCancerDiagnosis.getBehavior().getValue() != null
					&& objCancerDiagnosis.getBehavior().getValue().getValue() != null) ? objCancerDiagnosis.getBehavior().getValue().getValue().getDisplay() : ""); //$NON-NLS-1$
			objValueList.add((objCancerDiagnosis.getBestMethod() != null && objCancerDiagnosis.getBestMethod().getValue() != null
					&& objCancerDiagnosis.getBestMethod().getValue().getValue() != null) ? objCancerDiagnosis.getBestMethod().getValue().getValue().getDisplay() : ""); //$NON-NLS-1$
			objValueList.add((objCancerDiagnosis.getTargetSiteCode() != null) ? objCancerDiagnosis.getTargetSiteCode().getDisplay() : ""); //$NON-NLS-1$
			objValueList.add((objCancerDiagnosis.getLaterality() != null && objCancerDiagnosis.getLaterality().getValue() != null
					&& objCancerDiagnosis.getLaterality().getValue().getValue() != null) ? objCancerDiagnosis.getLaterality().getValue().getValue().getDisplay() : ""); //$NON-NLS-1$
			// The description is added as stored, and the dates go through the mapper's
			// formatDate, so no "" substitution happens for these three cells.
			objValueList.add(objCancerDiagnosis.getDescription());
			objValueList.add(this.getDateTimeMapper().formatDate(objCancerDiagnosis.getEffectiveTime()));
			objValueList.add(this.getDateTimeMapper().formatDate(objCancerDiagnosis.getEndTime()));
		}
		return objValueList;
	}

	@Override
	public void setSectionEntries(List<CancerDiagnosis> objCancerDiagnosisList) throws Exception
	{
		// check parameter
		if (objCancerDiagnosisList != null && !objCancerDiagnosisList.isEmpty())
		{
			// create table entries
			for (CancerDiagnosis objCancerDiagnosis : objCancerDiagnosisList)
			{
				// Entries loaded here keep whatever identifier they already have; only addEntry
				// assigns new UUIDs. changeSectionStatus runs only when the list is non-empty.
				String strId = tblOverview.addEntry(getTableEntry(objCancerDiagnosis));
				objCancerDiagnosisMap.put(strId, objCancerDiagnosis);
			}

			// update view
			changeSectionStatus();
		}
	}

	@Override
	protected CancerDiagnosis getEntry() throws Exception
	{
		// Every widget is read, but a qualifier is set only when its combo has a selection. That
		// leaves behavior, best method or laterality null, which validateEntry then flags as
		// missing.
		CancerDiagnosis objCancerDiagnosis = new CancerDiagnosis();
		ConceptDescriptor objCancerDiagnosisCode = (ConceptDescriptor) cbxCancerDiagnosis.selectedCustom();
		Value objHistologicType = (Value) cbxHistologicType.selectedCustom();
		String strDescription = txtDescription.getText();
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();
		Value objBehavior = (Value) cbxBehavior.selectedCustom();
		Value objBestMethod = (Value) cbxBestMethod.selectedCustom();
		Value objLaterality = (Value) cbxLaterality.selectedCustom();
		ConceptDescriptor objTargetSiteCode = (ConceptDescriptor) cbxTargetSiteCode.selectedCustom();

		// insert values
		objCancerDiagnosis.setEffectiveTime(objDateFrom);
		objCancerDiagnosis.setEndTime(objDateTo);
		objCancerDiagnosis.setCancerDiagnosis(objCancerDiagnosisCode);
		objCancerDiagnosis.setHistologicType(objHistologicType);
		objCancerDiagnosis.setDescription(strDescription);
		objCancerDiagnosis.setTargetSiteCode(objTargetSiteCode);
		if (objBehavior != null)
		{
			objCancerDiagnosis.setBehavior(new Qualifier(null, objBehavior));
		}
		if (objBestMethod != null)
		{
			objCancerDiagnosis.setBestMethod(new Qualifier(null, objBestMethod));
		}
		if (objLaterality != null)
		{
			objCancerDiagnosis.setLaterality(new Qualifier(null, objLaterality));
		}

		return objCancerDiagnosis;
	}

	@Override
	public boolean validateEntry(CancerDiagnosis objCancerDiagnosis) throws Exception
	{
		// Each required field toggles the "header6_invalid" style on its label. Only date problems
		// add text to strValidationResult, as HTML lines with an indent and a bullet.
		boolean bolIsValid = true;
		String strValidationResult = ""; //$NON-NLS-1$

		// cancer diagnosis
		if (objCancerDiagnosis.getCancerDiagnosis() != null && objCancerDiagnosis.getCancerDiagnosis().hasValue())
		{
			lblCancerDiagnosis.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}
		else
		{
			lblCancerDiagnosis.addStyleName("header6_invalid"); //$NON-NLS-1$
			bolIsValid = false;
		}

		// histologic type
		if (objCancerDiagnosis.getHistologicType() != null && objCancerDiagnosis.getHistologicType().hasValue())
		{
			lblHistologicType.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}
		else
		{
			lblHistologicType.addStyleName("header6_invalid"); //$NON-NLS-1$
			bolIsValid = false;
		}

		// behavior
		if (objCancerDiagnosis.getBehavior() != null && objCancerDiagnosis.getBehavior().hasValue())
		{
			lblBehavior.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}
		else
		{
			lblBehavior.addStyleName("header6_invalid"); //$NON-NLS-1$
			bolIsValid = false;
		}

		// best method
		if (objCancerDiagnosis.getBestMethod() != null && objCancerDiagnosis.getBestMethod().hasValue())
		{
			lblBestMethod.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}
		else
		{
			lblBestMethod.addStyleName("header6_invalid"); //$NON-NLS-1$
			bolIsValid = false;
		}

		// laterality
		if (objCancerDiagnosis.getLaterality() != null && objCancerDiagnosis.getLaterality().hasValue())
		{
			lblLaterality.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}
		else
		{
			lblLaterality.addStyleName("header6_invalid"); //$NON-NLS-1$
			bolIsValid = false;
		}

		// check dates
		boolean bolIsValidDateFrom = true;
		boolean bolIsValidtDateTo = true;

		// The typed text of the date box is checked, not the Date that getEntry read. The second
		// argument is false for both dates.
		if (!this.getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false))
		{
			lblDateFrom.addStyleName("header6_invalid"); //$NON-NLS-1$
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bolIsValid = false;
			bolIsValidDateFrom = false;
		}
		else
		{
			lblDateFrom.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}

		if (!this.getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(), false))
		{
			lblDateTo.addStyleName("header6_invalid"); //$NON-NLS-1$
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bolIsValid = false;
			bolIsValidtDateTo = false;
		}
		else
		{
			lblDateTo.removeStyleName("header6_invalid"); //$NON-NLS-1$
		}

		// The range is checked on the parsed dates. In the else branch, a label is cleared only if
		// its own date passed, so a mark from the text checks above survives. Example: from =
		// "abc" and to valid, with the range passing: lblDateFrom stays marked.
		if (!this.getDateTimeMapper().validateDateRange(objCancerDiagnosis.getEffectiveTime(), objCancerDiagnosis.getEndTime()))
		{
			lblDateFrom.addStyleName("header6_invalid"); //$NON-NLS-1$
			lblDateTo.addStyleName("header6_invalid"); //$NON-NLS-1$
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bolIsValid = false;
		}
		else
		{
			// only clear the style if the date itself is valid
			if (bolIsValidDateFrom)
			{
				lblDateFrom.removeStyleName("header6_invalid"); //$NON-NLS-1$
			}
			if (bolIsValidtDateTo)
			{
				lblDateTo.removeStyleName("header6_invalid"); //$NON-NLS-1$
			}
		}

		// update
		htmlValidation.setHTML(strValidationResult);
		// The message panel now shows only this call's messages; it is empty when only combo
		// fields failed. The result is false if any check failed.
		return bolIsValid;
	}

	/**
	 * Clears all styles
	 * 
	 * @throws Exception
	 */
	private void clearStyles() throws Exception
	{
		// These seven labels are the ones validateEntry can mark; the target site and description
		// labels are never styled.
		lblCancerDiagnosis.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblHistologicType.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblBehavior.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblBestMethod.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblLaterality.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblDateFrom.removeStyleName("header6_invalid"); //$NON-NLS-1$
		lblDateTo.removeStyleName("header6_invalid"); //$NON-NLS-1$
	}

	@Override
	protected void addEntry(CancerDiagnosis objCancerDiagnosis, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
	{
		if (bolIsUpdate)
		{
			// In an update, the stored entry's identifier is copied onto the new object so the
			// entry keeps its ID. The row ID in strEditId is reused for both the table and the
			// map. If the map has nothing under that ID, the identifier is not copied.
			CancerDiagnosis objStored = objCancerDiagnosisMap.get(strEditId);
			if (objStored != null)
			{
				objCancerDiagnosis.setId(objStored.getId());
			}
			tblOverview.updateEntry(strEditId, getTableEntry(objCancerDiagnosis));
			objCancerDiagnosisMap.put(strEditId, objCancerDiagnosis);
		}
		else
		{
			// set ID
			objCancerDiagnosis.setId(new Identifier(randomUUID()));

			// add to table and map
			String strId = tblOverview.addEntry(getTableEntry(objCancerDiagnosis), bolIsEditable);
			// A new entry gets a random UUID identifier. The table returns the row key, under
			// which the entry is stored, and bolIsEditable is passed on to the table.
			objCancerDiagnosisMap.put(strId, objCancerDiagnosis);
		}
	}

	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		// get data
		CancerDiagnosis objCancerDiagnosis = objCancerDiagnosisMap.get(strId);

		// Qualifiers are unwrapped back to their Value for the combos. strEditId is set last, only
		// after the fields are filled. If the ID is unknown, it returns false and leaves the form
		// and edit mode unchanged.
		if (objCancerDiagnosis != null)
		{
			// update components
			cbxCancerDiagnosis.setSelectedCustom(objCancerDiagnosis.getCancerDiagnosis());
			cbxHistologicType.setSelectedCustom(objCancerDiagnosis.getHistologicType());
			txtDescription.setText(objCancerDiagnosis.getDescription());
			cbxBehavior.setSelectedCustom((objCancerDiagnosis.getBehavior() != null) ? objCancerDiagnosis.getBehavior().getValue() : null);
			cbxBestMethod.setSelectedCustom((objCancerDiagnosis.getBestMethod() != null) ? objCancerDiagnosis.getBestMethod().getValue() : null);
			cbxLaterality.setSelectedCustom((objCancerDiagnosis.getLaterality() != null) ? objCancerDiagnosis.getLaterality().getValue() : null);
			cbxTargetSiteCode.setSelectedCustom(objCancerDiagnosis.getTargetSiteCode());
			datDateFrom.setValue(objCancerDiagnosis.getEffectiveTime());
			datDateTo.setValue(objCancerDiagnosis.getEndTime());
			strEditId = strId;
			return true;
		}
		return false;
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception
	{
		// The table row is removed first; the map and edit state change only if that succeeds.
		// Clearing strEditId when its row is removed stops a later add from updating a row that no
		// longer exists. A failed removal throws instead of returning false.
		boolean bolRemoved = tblOverview.removeEntry(strId);

		if (bolRemoved)
		{
			objCancerDiagnosisMap.remove(strId);
			if (strId.equals(strEditId))
			{
				strEditId = ""; //$NON-NLS-1$
			}

			// update view
			changeSectionStatus();
		}
		else
		{
			throw new Exception("Couldn't delete entry with ID '" + strId + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return bolRemoved;
	}

	@Override
	protected List<Entry> getEntryList() throws Exception
	{
		// A new list is built from the map values, so callers can change it without touching the
		// map. Its order follows the HashMap, not the table.
		return new ArrayList<Entry>(objCancerDiagnosisMap.values());
	}

	@Override
	public void clearComponents() throws Exception
	{
		// clear values
		((ValueSetDataProvider) cbxCancerDiagnosis.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxHistologicType.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxBehavior.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxBestMethod.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxTargetSiteCode.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxLaterality.getDataProvider()).clearSelection();
		// The six combos above are cleared through their data providers, which must be
		// ValueSetDataProvider instances for these casts. Then the text and both dates are
		// emptied.
		txtDescription.setText(""); //$NON-NLS-1$
		datDateTo.setValue(null);
		datDateFrom.setValue(null);

		// clear validation message
		htmlValidation.setHTML(""); //$NON-NLS-1$

		// set ID
		strEditId = ""; //$NON-NLS-1$

		// enable buttons
		btnClear.setEnabled(true);
		// This re-enabling completes the add button's success path, which disabled both buttons.
		btnAdd.setEnabled(true);

		// update view
		changeSectionStatus();

		// clear style
		clearStyles();
	}

	@Override
	public void reset() throws Exception
	{
		// Clears the underlying section's entry list, the table, the map and the form, in that
		// order. The final clearComponents also resets edit mode and the label styles.
		if (objSection.getEntryList() != null)
		{
			objSection.getEntryList().clear();
		}
		tblOverview.clearTable();
		objCancerDiagnosisMap.clear();
		clearComponents();
	}

	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		// Only the actions "remove" and "edit" are handled, and any other action throws. Edit
		// clears the form first so leftover values and a previous edit ID do not mix with the
		// loaded entry.
		String strButtonAction = objPushButton.getAction();
		if (strButtonAction.equals("remove")) //$NON-NLS-1$
		{
			// remove entry
			removeEntry(objPushButton.getId());
		}
		else if (strButtonAction.equals("edit")) //$NON-NLS-1$
		{
			// clear components
			clearComponents();
			// edit entry
			editEntry(objPushButton.getId());
		}
		else
		{
			throw new Exception("Button action '" + strButtonAction + "' is not supported."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * This section has no status context items to react to.
	 */
	@Override
	public void onStatusContextSelect(String strItemValue)
	{
		// not needed
	}

	@Override
	public boolean hasContent()
	{
		// Only stored entries count; values typed into the form but not added do not make the
		// section report content.
		if (!objCancerDiagnosisMap.isEmpty())
		{
			return true;
		}
		return false;
	}

	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// On the initial language receipt only the table, labels and buttons are updated; the
		// combos are relabeled only in onLanguageChange.
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		// Labels are translated before the combos are called, because each combo receives its
		// label's current text, including the required flag.
		changeLanguage(objLanguageProperties);
		cbxBehavior.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblBehavior.getText());
		cbxBestMethod.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblBestMethod.getText());
		cbxCancerDiagnosis.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblCancerDiagnosis.getText());
		cbxHistologicType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblHistologicType.getText());
		cbxLaterality.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblLaterality.getText());
		cbxTargetSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblTargetSiteCode.getText());
	}

	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		// change base language
		super.changeLanguage(objLanguageProperties);

		// labels
		lblCancerDiagnosis.setText(objLanguageProperties.getString(strLabelPrefix + "cancerDiagnosis") + strRequiredFlag); //$NON-NLS-1$
		lblHistologicType.setText(objLanguageProperties.getString(strLabelPrefix + "histologicType") + strRequiredFlag); //$NON-NLS-1$
		lblBehavior.setText(objLanguageProperties.getString(strLabelPrefix + "behavior") + strRequiredFlag); //$NON-NLS-1$
		lblBestMethod.setText(objLanguageProperties.getString(strLabelPrefix + "bestMethod") + strRequiredFlag); //$NON-NLS-1$
		lblTargetSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "targetSite")); //$NON-NLS-1$
		lblLaterality.setText(objLanguageProperties.getString(strLabelPrefix + "laterality") + strRequiredFlag); //$NON-NLS-1$
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description")); //$NON-NLS-1$
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom")); //$NON-NLS-1$
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo")); //$NON-NLS-1$

		// buttons
		btnAdd.setText(objLanguageProperties.getString("button.add")); //$NON-NLS-1$
		// Button texts use the same keys that ComponentUtilities.createButton received in init.
		btnClear.setText(objLanguageProperties.getString("button.clear")); //$NON-NLS-1$
	}
}
