/*
 * Lets the user build a list of immunization entries for a CDA section. The form's comboboxes,
 * dose item, date box, description and negation checkbox feed getEntry, validateEntry checks the
 * result, and addEntry puts it into both the overview table and a map keyed by the table's row id.
 * getEntryList and hasContent read only that map, so every table change must be mirrored there. An
 * edit push button on a row loads that entry into the form and records its row id in strEditId,
 * which turns the next Add into an update of that row. Choosing a status context value replaces
 * all entries with a single non-editable entry that holds only a "no immunization" code.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritNumericItem;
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

/**
 * Displays the information concerning the immunizations of a Document.
 */
public class ImmunizationsSection extends EntrySection<Immunization> implements SpiritPushListener {

	/**
	 * Prefix of every label and table header key. The keys are resolved to display text through
	 * LanguageProperties in changeLanguage.
	 */
	private static String 			strLabelPrefix 				= "section.immunizations.";
	/**
	 * Appended only to the immunization label, marking the one form field whose emptiness
	 * validateEntry rejects.
	 */
	private static String 			strRequiredFlag				= " *";
	/**
	 * Row id of the entry currently loaded into the form; empty means the next Add creates a new
	 * row. editEntry sets it, and clearComponents or removing that row clears it.
	 */
	private String					strEditId					= "";
	/**
	 * Maps the row id returned by the overview table to its entry. addEntry, removeEntry and reset
	 * change the table and this map together, which keeps the keys matched to table rows.
	 */
	private HashMap<String, Immunization> objImmunizationMap	= new HashMap<String, Immunization>();
	private SpiritEntryTable 		tblOverview;
	private Label					lblMedication;
	private SValueSetComboConceptDescriptor cbxImmunization;	
	private Label					lblRouteOfAdministration;
	private SValueSetComboConceptDescriptor cbxRouteOfAdministration;
	private Label					lblApproachSiteCode;
	private SValueSetComboConceptDescriptor cbxApproachSiteCode;
	private Label 					lblDoseQuantity;
	private SpiritNumericItem		itmDoseQuantity;
	private Label 					lblDescription;
	private TextArea 				txtDescription;
	private Label 					lblEffectiveTime;
	private DateBox 				datEffectiveTime;
	private Label 					lblNegationInd;
	private CheckBox				cbxNegationInd;
	private HTML 					htmlValidation;
	private Button 					btnAdd;		
	private Button 					btnClear;
	
	/**
	 * Creates a empty Immunizations Section without data. Data has to be added by {@link ImmunizationsSection#setSectionEntries(List)}
	 * @param bolRequiredSection true if section is a required section
	 * @throws Exception if the section could not be created
	 */
	public ImmunizationsSection(boolean bolRequiredSection) throws Exception {
		// init must build the widgets before initSectionStatus runs on the finished section.
		super("section.immunizations", bolRequiredSection, new com.lanbelor.cda.base.data.section.ImmunizationsSection());
		init();
		initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
	}
	
	/**
	 * Creates a new Immunizations section and sets the section entries 
	 * @param bolRequiredSection true if section is a required section
	 * @param objImmunizationsSection section data
	 * @throws Exception if the section could not be created
	 */
	public ImmunizationsSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.ImmunizationsSection objImmunizationsSection) throws Exception {
		super("section.immunizations", bolRequiredSection, objImmunizationsSection);
		init();
		// Entries are loaded after init because setSectionEntries writes into tblOverview, which
		// init creates.
		setSectionEntries(objImmunizationsSection.getEntryList());
		initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);		
	}

	private void init() throws Exception {		
		this.tblOverview = new SpiritEntryTable(this, getTableHeader());
		this.lblMedication = new Label(strLabelPrefix + "immunization");
		this.cbxImmunization = FormsComboBoxUtilities.createImmunizationCombobox(false);
		((ValueSetDataProvider)this.cbxImmunization.getDataProvider()).otherOrAttributes().add("preferedDisplay");
		this.lblRouteOfAdministration = new Label(strLabelPrefix + "routeOfAdministration");
		this.cbxRouteOfAdministration = FormsComboBoxUtilities.createRouteOfAdministrationCombobox(false);
		this.lblApproachSiteCode = new Label(strLabelPrefix + "approachSiteCode");
		this.cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);
		this.lblDoseQuantity = new Label(strLabelPrefix + "doseQuantity");
		this.itmDoseQuantity = new SpiritNumericItem(strLabelPrefix + "doseQuantity", false, SchemeSetDefinition.DoseQuantityUnits);
		this.lblDescription = new Label(strLabelPrefix + "description"); 
		this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
		this.lblEffectiveTime = new Label(strLabelPrefix + "dateFrom");
		this.datEffectiveTime = new DateBox();
		// Applies the mapper's date format so that text in this box matches the format
		// validateEntry later checks with the same mapper.
		getDateTimeMapper().setDateTimeFormat(this.datEffectiveTime);
		this.lblNegationInd = new Label(strLabelPrefix + "negationInd");
		this.cbxNegationInd = new CheckBox();
		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");
		this.btnAdd = ComponentUtilities.createButton("button.add");
		this.btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try{
					// Both buttons are disabled while the entry is read and checked. They are
					// re-enabled on every path: by clearComponents after a successful add, or
					// directly after invalid input or an exception.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					Immunization objImmunization = getEntry();
					if (validateEntry(objImmunization)) {
						boolean bolIsUpdate = false;
						// A non-empty strEditId means a row is being edited, so addEntry replaces
						// that row and keeps its identifier. For example, after editing row "3",
						// Add updates row 3 instead of appending a new row.
						if (strEditId != null && !strEditId.equals("")) {
							bolIsUpdate = true;
						}
						addEntry(objImmunization, bolIsUpdate, true);
						// Clearing also resets strEditId, which ends edit mode after an update.
						clearComponents();
					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});
		this.btnClear = ComponentUtilities.createButton("button.clear");
		this.btnClear.addClickHandler(new ClickHandler() {		
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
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
		this.pnlSection.addLeft(this.lblMedication, this.cbxImmunization);
		this.pnlSection.addRight(this.lblRouteOfAdministration, this.cbxRouteOfAdministration);
		this.pnlSection.addLeft(this.lblApproachSiteCode, this.cbxApproachSiteCode);
		this.pnlSection.addRight(this.lblDoseQuantity, this.itmDoseQuantity);		
		this.pnlSection.addLeft(this.lblEffectiveTime, this.datEffectiveTime);
		this.pnlSection.addRight(this.lblDescription, this.txtDescription, 2);
		this.pnlSection.addLeft(this.lblNegationInd, this.cbxNegationInd);
		this.pnlSection.addLeft(this.htmlValidation);
		this.pnlSection.addRight(pnlButtonPanel);	 
	}

	/**
	 * Column order must match getTableEntry, which emits exactly one value per header in the same
	 * eight-column order.
	 */
	private List<String> getTableHeader() throws Exception {
		List<String> objHeaderList = new ArrayList<String>();
		objHeaderList.add(strLabelPrefix + "immunization");
		objHeaderList.add(strLabelPrefix + "brandname");
		objHeaderList.add(strLabelPrefix + "routeOfAdministration");
		objHeaderList.add(strLabelPrefix + "approachSite");
		objHeaderList.add(strLabelPrefix + "doseQuantity");
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "negationInd");
		return objHeaderList;
	}
	
	/**
	 * Builds one row of eight display strings in header order. A null entry yields an empty list.
	 */
	private List<String> getTableEntry(Immunization objImmunization) throws Exception {
		List<String> objValueList = new ArrayList<String>();
		if (objImmunization != null) {
			// A real medication fills both the immunization and brand name columns, and a "no
			// immunization" code fills only the first. An entry with neither leaves both blank, so
			// the row always has eight values.
			if (objImmunization.getImmunization() != null && objImmunization.getImmunization().getMedication() != null && objImmunization.getImmunization().getMedication().hasValue()) {				
				objValueList.add(objImmunization.getImmunization().getMedication().getDisplay());
				objValueList.add(objImmunization.getImmunization().getMedicationName());
			} else if (objImmunization.getNoImmunization() != null && objImmunization.getNoImmunization().hasValue()) {
				objValueList.add(objImmunization.getNoImmunization().getDisplay());
				objValueList.add("");
			} else {
				objValueList.add("");
				objValueList.add("");
			}
			objValueList.add(objImmunization.getRouteOfAdministration() != null ? objImmunization.getRouteOfAdministration().getDisplay() : "");
			objValueList.add(objImmunization.getApproachSiteCode() != null ? objImmunization.getApproachSiteCode().getDisplay() : "");
			// A present dose is shown as value display, a space, then unit display, for example
			// "0.5" and "ml" become "0.5 ml".
			objValueList.add(objImmunization.getDoseQuantity() != null ? objImmunization.getDoseQuantity().getValue().getDisplay() + " " + objImmunization.getDoseQuantity().getUnit().getDisplay() : "");
			objValueList.add(objImmunization.getDescription() != null ? objImmunization.getDescription() : "");
			objValueList.add(getDateTimeMapper().formatDate(objImmunization.getEffectiveTime()));			
			// Negation appears as the literal text "true" or "false".
			objValueList.add(Boolean.toString(objImmunization.isNegationInd()));
		}
		return objValueList;
	}


	/**
	 * Appends each given entry to the table and map without clearing existing rows. Null or empty
	 * input changes nothing, and the section status is recomputed only after a non-empty list.
	 */
	@Override
	public void setSectionEntries(List<Immunization> objImmunizationList) throws Exception {
		if (objImmunizationList != null && !objImmunizationList.isEmpty()) {
			for(Immunization objImmunization : objImmunizationList) {
				// Entries holding a no-immunization code are passed to the table as not editable.
				boolean bolIsEditable = isEditableEntry(objImmunization);
				String strId = tblOverview.addEntry(getTableEntry(objImmunization), bolIsEditable);
				objImmunizationMap.put(strId, objImmunization);
			}
			changeSectionStatus();
		}		
	}

	/**
	 * Returns false only for an entry carrying a non-empty no-immunization code. A null entry
	 * counts as editable.
	 */
	private boolean isEditableEntry(Immunization objImmunization) throws Exception {
		if (objImmunization != null && objImmunization.getNoImmunization() != null 
				&& objImmunization.getNoImmunization().hasValue()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the form into a new Immunization without an identifier, which addEntry assigns later.
	 * The brand name is the preferedDisplay attribute of the selected code, or null when the
	 * provider or the selection is missing. The Product is always created even with no medication
	 * selected, so validateEntry tests hasValue rather than null.
	 */
	@Override
	protected Immunization getEntry() throws Exception {
		Immunization objImmunization = new Immunization();
		ConceptDescriptor objMedicalProduct = (ConceptDescriptor) this.cbxImmunization.selectedCustom();
		String strBrandname = (this.cbxImmunization.getDataProvider() == null 
				|| ((ValueSetDataProvider) this.cbxImmunization.getDataProvider()).selected() == null ? null : 
					((Code) ((ValueSetDataProvider) this.cbxImmunization.getDataProvider()).selected()).getAttrVal("preferedDisplay"));
		ConceptDescriptor objRouteOfAdministration = (ConceptDescriptor) this.cbxRouteOfAdministration.selectedCustom();
		ConceptDescriptor objApproachSiteCode = (ConceptDescriptor) this.cbxApproachSiteCode.selectedCustom();
		Value objDoseQuantity = this.itmDoseQuantity.getValue();
		String strDescription = this.txtDescription.getText();
		Date objEffectiveTime = this.datEffectiveTime.getValue();
		boolean bolNegationInd = this.cbxNegationInd.getValue();
		objImmunization.setImmunization(new Product(objMedicalProduct, strBrandname));
		objImmunization.setRouteOfAdministration(objRouteOfAdministration);
		objImmunization.setApproachSiteCode(objApproachSiteCode);
		objImmunization.setDoseQuantity(objDoseQuantity);
		objImmunization.setDescription(strDescription);
		objImmunization.setEffectiveTime(objEffectiveTime);
		objImmunization.setNegationInd(bolNegationInd);
		return objImmunization;
	}

	/**
	 * Checks three fields, marking each failing label with header6_invalid and removing the mark
	 * from passing ones, so stale marks from an earlier attempt disappear. Only a date failure
	 * adds message text; medication and dose failures show only the label style. The HTML area is
	 * overwritten on each call, so a valid entry clears old messages.
	 */
	@Override
	public boolean validateEntry(Immunization objImmunization) throws Exception {
		boolean bolIsValid = true;
		String strValidationResult = "";
		if (objImmunization.getImmunization() == null || !objImmunization.getImmunization().hasValue()) {
			this.lblMedication.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			this.lblMedication.removeStyleName("header6_invalid");
		}
		if (!this.itmDoseQuantity.isValid()) {
			this.lblDoseQuantity.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			this.lblDoseQuantity.removeStyleName("header6_invalid");
		}		
		// The raw text of the date box is checked rather than its parsed value, so unparsable
		// typed text is caught here.
		if (!getDateTimeMapper().validateDate(this.datEffectiveTime.getTextBox().getText(), false)) {
			this.lblEffectiveTime.addStyleName("header6_invalid");			
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
		} else {
			this.lblEffectiveTime.removeStyleName("header6_invalid");
		}
		this.htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}
	
	/**
	 * Removes the invalid marks that validateEntry can set; these three labels are the only ones
	 * it styles.
	 */
	private void clearStyles() throws Exception {
		this.lblMedication.removeStyleName("header6_invalid");
		this.lblDoseQuantity.removeStyleName("header6_invalid");		
		this.lblEffectiveTime.removeStyleName("header6_invalid");		
	}


	/**
	 * An update copies the stored entry's identifier onto the new object and replaces both the
	 * table row and the map value under strEditId, so the entry keeps its identity. An update
	 * needs strEditId present in the map. A new entry gets a random UUID identifier and is keyed
	 * by the row id the table returns.
	 */
	@Override
	protected void addEntry(Immunization objImmunization, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
		if (bolIsUpdate) {
			objImmunization.setId(objImmunizationMap.get(strEditId).getId());
			this.tblOverview.updateEntry(strEditId, getTableEntry(objImmunization));
			objImmunizationMap.put(strEditId, objImmunization);
		} else {
			objImmunization.setId(new Identifier(randomUUID()));
			String strId = this.tblOverview.addEntry(getTableEntry(objImmunization), bolIsEditable);
			objImmunizationMap.put(strId, objImmunization);
		}
	}

	/**
	 * Loads the stored entry into the form and enters edit mode. For an unknown id it returns
	 * false and leaves the form and strEditId unchanged. Only the medication of the product is
	 * restored; the brand name is read again from the selected code on the next getEntry.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception {
		Immunization objImmunization = objImmunizationMap.get(strId);
		if (objImmunization != null) {
			this.cbxImmunization.setSelectedCustom(objImmunization.getImmunization() != null ? objImmunization.getImmunization().getMedication() : null);
			this.cbxRouteOfAdministration.setSelectedCustom(objImmunization.getRouteOfAdministration() != null ? objImmunization.getRouteOfAdministration() : null);
			this.cbxApproachSiteCode.setSelectedCustom(objImmunization.getApproachSiteCode() != null ? objImmunization.getApproachSiteCode() : null);
			this.itmDoseQuantity.setValue(objImmunization.getDoseQuantity());
			this.txtDescription.setText(objImmunization.getDescription());
			this.datEffectiveTime.setValue(objImmunization.getEffectiveTime());
			this.cbxNegationInd.setValue(objImmunization.isNegationInd());
			strEditId = strId;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The table is asked first, and the map entry is dropped only if the table removed the row,
	 * keeping both in step. Removing the row under edit ends edit mode. A failed removal throws
	 * rather than returning false.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception {
		boolean bolRemoved = this.tblOverview.removeEntry(strId);
		if (bolRemoved) {
			objImmunizationMap.remove(strId);
			if (strId.equals(strEditId)) strEditId = "";
			changeSectionStatus();	
			return bolRemoved;
		} else {
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");	
		}
	}

	/**
	 * Copies the map values into a new list, so changes to the list do not reach the section.
	 * Order follows HashMap iteration, not table order.
	 */
	@Override
	protected List<Entry> getEntryList() throws Exception {
		return new ArrayList<Entry>(objImmunizationMap.values());
	}

	/**
	 * Empties every form field, ends edit mode, re-enables both buttons and removes validation
	 * marks and messages. The table and map are left untouched.
	 */
	@Override
	public void clearComponents() throws Exception {
		((ValueSetDataProvider) this.cbxImmunization.getDataProvider()).clearSelection();
		((ValueSetDataProvider) this.cbxRouteOfAdministration.getDataProvider()).clearSelection();
		((ValueSetDataProvider) this.cbxApproachSiteCode.getDataProvider()).clearSelection();
		this.itmDoseQuantity.reset();
		this.txtDescription.setText("");
		this.datEffectiveTime.setValue(null);
		this.cbxNegationInd.setValue(Boolean.FALSE);
		this.htmlValidation.setHTML("");
		strEditId = "";
		this.btnClear.setEnabled(true);
		this.btnAdd.setEnabled(true);
		changeSectionStatus();
		clearStyles();
	}

	/**
	 * Empties the table and map first, then the form, leaving the section without entries.
	 */
	@Override
	public void reset() throws Exception {
		this.tblOverview.clearTable();
		objImmunizationMap.clear();
		clearComponents();
	}

	/**
	 * Handles the push buttons of table rows, dispatching on their action text. Any action other
	 * than "remove" or "edit" throws.
	 */
	public void onClick( SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();
		if (strButtonAction.equals("remove")) {
			this.removeEntry(objPushButton.getId());	
		} else if (strButtonAction.equals("edit")) {
			// Clearing first drops earlier validation marks and any previous edit state before
			// editEntry sets strEditId for the new row.
			this.clearComponents();
			this.editEntry(objPushButton.getId());
		} else {
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}	
	}

	/**
	 * Replaces all entries with one entry whose no-immunization field holds the code strItemValue,
	 * looked up in the CDA UnknownMedicationCode scheme set. A null value does nothing, and
	 * failures show an error popup instead of propagating.
	 */
	@Override
	public void onStatusContextSelect(String strItemValue){
		if (strItemValue != null) {
			try {
				Immunization objMedication = new Immunization(); 
				objMedication.setNoImmunization((ConceptDescriptor) FormsMapper.codeConceptDescriptorConverter.
						toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode)
								.getCodeNN(strItemValue)));
				// reset runs before addEntry so that the marker entry ends up as the only one.
				reset();
				// Added as a new, non-editable entry, so it receives a fresh UUID identifier and
				// no edit control.
				addEntry(objMedication, false, false);
				changeSectionStatus();
			} catch (Throwable e) {
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + this.getClass().toString() + "'!",
						SpiritMessagePopup.convertStackTraceToString(e));
			}									
		}
	}
	
	/**
	 * Returns true if at least one immunization entry exists, else false.
	 * @return true if at least one immunization entry exists, else false 
	 */
	@Override
	public boolean hasContent() {
		// The no-immunization marker entry counts as content as well.
		if (!this.objImmunizationMap.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Passes the first language to the dose item and the table, then relabels. Unlike
	 * onLanguageChange, it does not update the three comboboxes.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.itmDoseQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.itmDoseQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
		// The comboboxes are updated after changeLanguage so they receive the label texts just
		// set, including the required flag on the medication label.
		this.cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblApproachSiteCode.getText());
		this.cbxImmunization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblMedication.getText());
		this.cbxRouteOfAdministration.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblRouteOfAdministration.getText());
	}	
	
	/**
	 * Sets each label and button text from the language properties. The approach site label reads
	 * the approachSite key, the same key as its table header.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);
		this.lblMedication.setText(objLanguageProperties.getString(strLabelPrefix + "immunization") + strRequiredFlag);
		this.lblRouteOfAdministration.setText(objLanguageProperties.getString(strLabelPrefix + "routeOfAdministration"));
		this.lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSite"));
		this.lblDoseQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "doseQuantity"));
		this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		this.lblEffectiveTime.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblNegationInd.setText(objLanguageProperties.getString(strLabelPrefix + "negationInd"));
		this.btnAdd.setText(objLanguageProperties.getString("button.add"));
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
	
}
