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
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub.ClinicalManifestationSection;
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
 * Section pentru Alergii ({@link com.lanbelor.cda.base.data.section.AllergiesSection}).
 * 
 */
public class AllergiesSection extends EntrySection<Allergy> implements SpiritPushListener {

	/**
	 * Labels are first built from these property keys. changeLanguage replaces them with
	 * translated text.
	 */
	private static String strLabelPrefix = "section.allergies.";
	private static String strRequiredFlag = " *";

	/**
	 * An empty string means no row is being edited.
	 */
	private String strEditId = "";
	/**
	 * Keys are the row ids returned by tblOverview, so map and table must always change together.
	 */
	private HashMap<String, Allergy> objAllergyMap = new HashMap<String, Allergy>();

	private SpiritEntryTable tblOverview;
	private Label lblIntoleranceType;
	private SValueSetComboConceptDescriptor cbxIntoleranceType;
	private Label lblStatus;
	private SValueSetComboConceptDescriptor cbxStatus;
	private Label lblDescription;
	private TextArea txtDescription;
	private Label lblAgent;
	private SValueSetComboConceptDescriptor cbxAgent;
	private Label lblSeverity;
	private SValueSetComboValue cbxSeverity;
	private Label lblClinicalStatus;
	private SValueSetComboValue cbxClinicalStatus;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	private ClinicalManifestationSection secClinicalManifestationSection;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;

	/**
	 * Constructor folosind parametrul de obligativitate sectiune.
	 * 
	 * @param bolRequiredSection true, daca sectiunea este obligatorie; altfel, false.
	 * @throws Exception
	 */
	public AllergiesSection(boolean bolRequiredSection) throws Exception {
		super("section.allergies", bolRequiredSection, new com.lanbelor.cda.base.data.section.AllergiesSection());
		init();
		initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownAllergyCode);
	}

	/**
	 * Constructor folosind sectiunea {@link com.lanbelor.cda.base.data.section.AllergiesSection} ca parametru de intrare.
	 * 
	 * @param objAllergySection obiect de tip {@link com.lanbelor.cda.base.data.section.AllergiesSection}.
	 * @throws Exception
	 */
	public AllergiesSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.AllergiesSection objAllergySection) throws Exception {
		super("section.allergies", bolRequiredSection, objAllergySection);
		init();

		// Seteaza entry-urile sectiunii
		setSectionEntries(objAllergySection.getEntryList());

		// The section status is set up after the given entries have been loaded into the table and
		// map.
		initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownAllergyCode);
	}

	/**
	 * Initializarea datelor la constructie.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {

		// The table gets this section as its listener, so its remove and edit buttons arrive in
		// onClick(SpiritTooltipPushButton).
		tblOverview = new SpiritEntryTable(this, getTableHeader());

		// Intolerance Type
		lblIntoleranceType = new Label(strLabelPrefix + "intoleranceType" + strRequiredFlag);
		// Only the intolerance type and status comboboxes are created with true, matching the
		// required flag on their labels.
		cbxIntoleranceType = FormsComboBoxUtilities.createIntoleranceTypeCombobox(true);

		// Status
		lblStatus = new Label(strLabelPrefix + "status" + strRequiredFlag);
		cbxStatus = FormsComboBoxUtilities.createStatusCombobox(true);
		( (ValueSetDataProvider<ConceptDescriptor>) cbxStatus.getDataProvider() ).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
				try {
					AllergiesSection.this.onChange();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '" + AllergiesSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			};
		});

		// Descriere
		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

		// Agent
		lblAgent = new Label(strLabelPrefix + "agent");
		cbxAgent = FormsComboBoxUtilities.createAgentCombobox(false);

		// Date From
		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		datDateFrom.getDatePicker().setYearAndMonthDropdownVisible(true);
		getDateTimeMapper().setDateTimeFormat(datDateFrom);

		// Date To
		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		datDateTo.getDatePicker().setYearAndMonthDropdownVisible(true);
		getDateTimeMapper().setDateTimeFormat(datDateTo);
		// Date To starts hidden; onChange shows it once the status allows an end date.
		lblDateTo.setVisible(false);
		datDateTo.setVisible(false);

		// Severitate
		lblSeverity = new Label(strLabelPrefix + "severity");
		cbxSeverity = FormsComboBoxUtilities.createSeverityCombobox(false);

		// Clinical Status
		lblClinicalStatus = new Label(strLabelPrefix + "clinical.status");
		cbxClinicalStatus = FormsComboBoxUtilities.createClinicalStatusCombobox(false);

		// Clinical Manifestation
		secClinicalManifestationSection = new ClinicalManifestationSection();

		// Campul de validare
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		// Butonul Add
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent objEvent) {

				try {
					// Both buttons stay disabled while the entry is processed, so a second click
					// cannot add it twice. They are re-enabled on invalid input or an error, and
					// by clearComponents on success.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					// Preluam entry-ul
					Allergy objEntry = getEntry();

					// Ne asiguram ca este valid.
					if (validateEntry(objEntry)) {

						boolean bolIsUpdate = false;
						// A non-empty strEditId means a row is being edited, so Add replaces that
						// row instead of creating a new one.
						if ( strEditId != null && !strEditId.equals("") ) {
							bolIsUpdate = true;
						}

						// Adaugam entry-ul in lista.
						addEntry(objEntry, bolIsUpdate, true);

						// Reinitializam campurile
						clearComponents();

					} else {
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + AllergiesSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});

		// Butonul Clear
		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent objEvent) {

				try {
					// Reseteaza valorile questionary-ului
					clearComponents();

				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + AllergiesSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		// Panelul de butoane
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);

		pnlSection.addCenter(tblOverview);
		pnlSection.addLeft(lblIntoleranceType, cbxIntoleranceType);
		pnlSection.addRight(lblAgent, cbxAgent);
		pnlSection.addLeft(lblStatus, cbxStatus);
		pnlSection.addRight(lblClinicalStatus, cbxClinicalStatus);
		pnlSection.addLeft(lblSeverity, cbxSeverity);
		pnlSection.addRight(lblDescription, txtDescription, 2);
		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addLeft(lblDateTo, datDateTo);
		pnlSection.addCenter(secClinicalManifestationSection);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);

		// Set Default Values
		setDefaultValues();
	}

	/**
	 * Seteaza valorile default ale comboboxurilor.
	 * 
	 * @throws Exception
	 */
	private void setDefaultValues() throws Exception {

		// The default is applied only after the Status scheme set has loaded, so it may land after
		// this method returns. A failure while selecting is logged, not shown to the user.
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA, SchemeSetDefinition.Status, new VSAccessAsynch<SchemeSet>() {
			@Override
			public void loaded(SchemeSet obj) {
				try {
					// Setam status-ul active daca exista in valueset
					if (strEditId == null || strEditId.equals(""))
						( (ValueSetDataProvider) cbxStatus.getDataProvider() ).setSelected("active");

				} catch (Throwable e) {
					e.printStackTrace();
					MainForm.getInstance().logger.severe("AllergiesSection: setDefaultValues: Setting allergy status value from valueSet '" + SchemeSetDefinition.Status + "' failed." + e.getMessage());
				}
			}
			public void failed(Throwable loadingError) {
			}
		});
	}

	/**
	 * Header-ul listei cu rezultate al unui {@link Allergy} pentru ecranul principal.
	 * 
	 * @return header-ul listei cu rezultate.
	 */
	private List<String> getTableHeader() throws Exception {

		// The column order must match the value order built in getTableEntry.
		List<String> objHeaderList = new ArrayList<String>();

		objHeaderList.add(strLabelPrefix + "intoleranceType");
		objHeaderList.add(strLabelPrefix + "status");
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "agent");
		objHeaderList.add(strLabelPrefix + "severity");
		objHeaderList.add(strLabelPrefix + "clinical.status");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");

		return objHeaderList;
	}

	/**
	 * Formateaza entry-ul de tip {@link Allergy} pentru overview.
	 * 
	 * @param objAllergy obiect de tip {@link Allergy}
	 * @return entry-ul de tip {@link Allergy} formatat pentru overview.
	 */
	private List<String> getTableEntry(Allergy objAllergy) throws Exception {

		// A null allergy gives an empty row list.
		List<String> objValueList = new ArrayList<String>();

		if (objAllergy != null) {
			objValueList.add(objAllergy.getIntoleranceType() != null ? objAllergy.getIntoleranceType().getDisplay() : "");
			// The status code is shown through the status combobox's display text for that key,
			// not as the raw code.
			objValueList.add(objAllergy.getStatusCode() != null ? ( (ValueSetDataProvider) cbxStatus.getDataProvider() ).textForKey(objAllergy.getStatusCode().toString()) : "");
			objValueList.add(objAllergy.getAllergyDescription() != null && objAllergy.getAllergyDescription().getValue() != null ? objAllergy.getAllergyDescription().getValue().getDisplay() : "");
			objValueList.add(objAllergy.getAgent() != null ? objAllergy.getAgent().getDisplay() : "");
			objValueList.add(objAllergy.getSeverity() != null && objAllergy.getSeverity().getValue() != null ? objAllergy.getSeverity().getValue().getDisplay() : "");
			objValueList.add(objAllergy.getStatus() != null && objAllergy.getStatus().getValue() != null ? objAllergy.getStatus().getValue().getDisplay() : "");
			objValueList.add(getDateTimeMapper().formatDate(objAllergy.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objAllergy.getEndTime()));
		}

		return objValueList;
	}

	/**
	 * Setarea listei de entry-uri intr-o sectiune.
	 * 
	 * @param objAllergyList lista de {@link Allergy}.
	 * @throws Exception
	 */
	@Override
	public void setSectionEntries(List<Allergy> objAllergyList) throws Exception {

		// A null or empty list adds nothing and leaves the section status unchanged.
		if (objAllergyList != null && ! objAllergyList.isEmpty()) {

			for (Allergy objAllergy : objAllergyList) {

				// Verificam daca trebuie editabil.
				boolean bolIsEditable = isEditableEntry(objAllergy);

				// Adauga in lista de overview
				String strId = tblOverview.addEntry(getTableEntry(objAllergy), bolIsEditable);

				// Salveaza maparea
				objAllergyMap.put(strId, objAllergy);
			}

			// Schimba statusul
			changeSectionStatus();
		}
	}

	/**
	 * Verifica daca entry de tip {@link Allergy} trebuie sa fie editabil. 
	 * 
	 * @param objAllergy entry-ul de tip {@link Allergy}.
	 * @return <code>true</code>, daca trebuie editabil; altfel, <code>false</code>.
	 */
	private boolean isEditableEntry(Allergy objAllergy) throws Exception {

		// An entry with no description code is always editable. Only entries whose description
		// code exists in the UnknownAllergyCode scheme set are read-only.
		if (objAllergy == null || objAllergy.getAllergyDescription() == null || objAllergy.getAllergyDescription().getValue() == null || objAllergy.getAllergyDescription().getValue().getCode() == null || objAllergy.getAllergyDescription().getValue().getCode().equals("")) {
			return true;
		}

		String strCode = objAllergy.getAllergyDescription().getValue().getCode();

		try {
			Code objCode = VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownAllergyCode).getCodeNN(strCode);

			if (objCode == null) {
				// Nu este in lista
				return true;
			}

		} catch (CodeSystemException e) {
			// If the scheme set cannot be read, the entry stays editable rather than locked.
			return true;
		}

		return false;
	}

	/**
	 * Construieste entry-ul de tip {@link Allergy}.
	 * 
	 * @return entry-ul de tipul {@link Allergy}.
	 */
	@Override
	protected Allergy getEntry() throws Exception {

		// Generam noul obiect
		Allergy objAllergy = new Allergy();

		// Preluam valorile
		ConceptDescriptor objIntoleranceType = (ConceptDescriptor) cbxIntoleranceType.selectedCustom();
		// The selected key is a string and is turned into an EnumStatusCode below.
		String strStatusCode = cbxStatus.selectedKey();
		String strAllergyDescription = txtDescription.getText();
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();

		// Severitate
		Value objSeverity = (Value) cbxSeverity.selectedCustom();

		// Clinical Status
		Value objClinicalStatus = (Value) cbxClinicalStatus.selectedCustom();

		// Clinical Manifestation
		List<Reaction> objManifestedReactionList = secClinicalManifestationSection.getClinicalManifestationList();

		// Agent
		ConceptDescriptor objAllergen = (ConceptDescriptor) cbxAgent.selectedCustom();

		// Completam obiectul allergy
		objAllergy.setStatusCode(EnumStatusCode.getStatusCode(strStatusCode));
		objAllergy.setEffectiveTime(objDateFrom);
		objAllergy.setEndTime(objDateTo);
		objAllergy.setIntoleranceType(objIntoleranceType);
		// The free-text description is stored as a Value through FormsMapper.
		objAllergy.setAllergyDescription(FormsMapper.mapValue(strAllergyDescription));
		objAllergy.setAgent(objAllergen);

		// Severitate
		objAllergy.setSeverity(objSeverity);

		// Clinical Status
		objAllergy.setStatus(objClinicalStatus);

		// Adaugam reactiile manifestate
		if (objManifestedReactionList != null) {
			// The reactions are appended to the new Allergy's own list rather than replacing it.
			objAllergy.getManifestedReactionList().addAll(objManifestedReactionList);
		}

		return objAllergy;
	}

	/**
	 * Valideaza entry-ul de tip {@link Allergy}.
	 * 
	 * @param objAllergy entry-ul de tip {@link Allergy}.
	 * @return true, daca entry-ul este valid, false altfel.
	 * @throws Exception
	 */
	@Override
	public boolean validateEntry(Allergy objAllergy) throws Exception {

		boolean bolIsValid = true;
		String strValidationResult = "";

		// Intolerance Type.
		if (objAllergy.getIntoleranceType() == null || ! objAllergy.getIntoleranceType().hasValue()) {
			lblIntoleranceType.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblIntoleranceType.removeStyleName("header6_invalid");
		}

		// Status
		if (objAllergy.getStatusCode() == null || objAllergy.getStatusCode().equals("")) {
			lblStatus.addStyleName("header6_invalid");
			bolIsValid = false;
		} else {
			lblStatus.removeStyleName("header6_invalid");
		}

		// Date From si To
		boolean bolDateInterval = getDateTimeMapper().validateDateRange(objAllergy.getEffectiveTime(), objAllergy.getEndTime());

		if (! bolDateInterval) {
			// Interval de date invalid
			lblDateFrom.addStyleName("header6_invalid");
			lblDateTo.addStyleName("header6_invalid");
			// Only the date range adds a message; missing required fields are shown only by the
			// label style.
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;

		} else {
			lblDateFrom.removeStyleName("header6_invalid");
			lblDateTo.removeStyleName("header6_invalid");
		}

		// The message is replaced on every call, so a passing validation clears earlier text.
		htmlValidation.setHTML(strValidationResult);

		return bolIsValid;
	}

	/**
	 * Sterge stilurile de pe ecran.
	 * 
	 * @throws Exception
	 */
	private void clearStyles() throws Exception {
		lblIntoleranceType.removeStyleName("header6_invalid");
		lblStatus.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
	}

	/**
	 * Adauga un entry de tip {@link Allergy} in lista.
	 * 
	 * @param objAllergy entry-ul de tip {@link Allergy}.
	 * @param bolIsUpdate indica daca este vorba de un update.
	 * @param bolIsEditable  <code>true</code>, entry-ul este editabil; altfel, <code>false</code>.
	 * @throws Exception
	 */
	@Override
	protected void addEntry(Allergy objAllergy, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {

		// On update the row keeps its table id, and both the overview and the map are overwritten
		// under it.
		if (bolIsUpdate) {

			// Pastreaza identificatorul entry-ului editat
			Allergy objOriginal = objAllergyMap.get(strEditId);
			if (objOriginal != null) {
				objAllergy.setId(objOriginal.getId());
			}

			// Actualizeaza entry-ul din overview
			tblOverview.updateEntry(strEditId, getTableEntry(objAllergy));

			// Actualizeaza objAllergyMap
			objAllergyMap.put(strEditId, objAllergy);

		} else {

			// Foloseste un nou UUID.
			objAllergy.setId(new Identifier(randomUUID()));

			// Adauga in lista de overview
			String strId = tblOverview.addEntry(getTableEntry(objAllergy), bolIsEditable);

			// Salveaza ultimul entry introdus
			objAllergyMap.put(strId, objAllergy);
		}
	}

	/**
	 * Editarea unui entry.
	 * 
	 * @param strId
	 * @return true entry-ul a fost editat cu succes; false daca nu a putut fi editat.
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected boolean editEntry(String strId) throws Exception {

		Allergy objAllergy = objAllergyMap.get(strId);

		if (objAllergy != null) {
			( (ValueSetDataProvider) cbxStatus.getDataProvider() ).setSelected(objAllergy.getStatusCode() != null ? objAllergy.getStatusCode().toString() : "");
			cbxIntoleranceType.setSelectedCustom(objAllergy.getIntoleranceType());
			txtDescription.setText(objAllergy.getAllergyDescription() != null && objAllergy.getAllergyDescription().getValue() != null ? objAllergy.getAllergyDescription().getValue().getDisplay() : "");

			// Severitate / Clinical Status
			cbxSeverity.setSelectedCustom(objAllergy.getSeverity());
			cbxClinicalStatus.setSelectedCustom(objAllergy.getStatus());

			// Date From / To
			datDateFrom.setValue(objAllergy.getEffectiveTime());
			datDateTo.setValue(objAllergy.getEndTime());

			// Agent
			cbxAgent.setSelectedCustom(objAllergy.getAgent());

			// Clinical Manifestation
			secClinicalManifestationSection.setData(objAllergy.getManifestedReactionList());

			strEditId = strId;
			return true;
		}

		return false;
	}

	/**
	 * Stergerea unui entry din lista.
	 * 
	 * @param strId
	 * @return true daca entry-ul a fost sters cu succes.
	 * @throws Exception daca entry-ul nu a putut fi sters.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception {

		boolean bolRemoved = tblOverview.removeEntry(strId);

		if (bolRemoved) {
			// Remove entry din map
			objAllergyMap.remove(strId);
			if (strId.equals(strEditId)) {
				strEditId = "";
			}

			// Schimba statusul
			changeSectionStatus();

			return bolRemoved;
		}

		// The method never returns false; a row the table could not remove is reported by
		// exception.
		throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
	}

	/**
	 * @return lista cu entry-urile ultimelor adaugate.
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected List<Entry> getEntryList() throws Exception {
		// Copie a listei de allergies
		ArrayList<? extends Entry> objEntryList = new ArrayList<Allergy>(objAllergyMap.values());
		return (List<Entry>) objEntryList;
	}

	/**
	 * Reset componentelor din pagina.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void clearComponents() throws Exception {
		( (ValueSetDataProvider<ConceptDescriptor>) cbxIntoleranceType.getDataProvider() ).clearSelection();
		txtDescription.setText("");
		( (ValueSetDataProvider<ConceptDescriptor>) cbxAgent.getDataProvider() ).clearSelection();
		datDateTo.setValue(null);
		datDateFrom.setValue(null);
		( (ValueSetDataProvider) cbxClinicalStatus.getDataProvider() ).clearSelection();
		( (ValueSetDataProvider) cbxSeverity.getDataProvider() ).clearSelection();
		( (ValueSetDataProvider) cbxStatus.getDataProvider() ).clearSelection();
		htmlValidation.setHTML("");
		secClinicalManifestationSection.reset();
		// Emptying strEditId makes the next Add create a new entry.
		strEditId = "";
		// This re-enables the buttons disabled by the Add handler after a successful add.
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);

		// Schimba statusul
		changeSectionStatus();

		// Sterge stilurile
		clearStyles();

		// Set Default Values
		setDefaultValues();
	}

	/**
	 * Reset componentelor din pagina.
	 */
	@Override
	public void reset() throws Exception {

		// The section's own entry list, the table and the map are all cleared, so none of them
		// keeps stale entries.
		if (objSection.getEntryList() != null) {
			objSection.getEntryList().clear();
		}

		tblOverview.clearTable();
		objAllergyMap.clear();
		clearComponents();
	}

	/**
	 * Evenimentul de onChange pentru campul Status.
	 */
	public void onChange() throws Exception {

		// Verifica statusul
		String strStatus = cbxStatus.selectedKey();

		// Date To is shown only for status Completed or Aborted.
		if (strStatus != null && (strStatus.equals(EnumStatusCode.Completed.toString()) || strStatus.equals(EnumStatusCode.Aborted.toString()))) {

			lblDateTo.setVisible(true);
			datDateTo.setVisible(true);

		} else {

			lblDateTo.setVisible(false);
			datDateTo.setVisible(false);
			// Otherwise Date To is hidden and emptied, so a hidden end date is never put into the
			// entry.
			datDateTo.setValue(null);
		}
	}

	/**
	 * Evenimentele de click pe butonul din tabel
	 * 
	 * @param objPushButton
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		String strButtonAction = objPushButton.getAction();

		if (strButtonAction.equals("remove")) {
			removeEntry(objPushButton.getId());
		} else if (strButtonAction.equals("edit")) {
			// Clearing first empties the fields of any previous edit and resets strEditId.
			// editEntry then sets it to the chosen row, so the next Add updates that row.
			clearComponents();
			editEntry(objPushButton.getId());
		} else {
			// Only "remove" and "edit" are handled; any other action from the table is an error.
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}

	/**
	 * Evenimentul de selectare al unui entry din {@link SchemeSetDefinition#UnknownAllergyCode}.
	 * 
	 * @param strSchemeSetCode codul entry-ului din codeSet-ul {@link SchemeSetDefinition#UnknownAllergyCode}.
	 */
	@Override
	public void onStatusContextSelect(String strSchemeSetCode) {

		if (strSchemeSetCode != null) {

			try {
				Allergy objAllergy = new Allergy();

				// The intolerance type is the fixed code looked up in the AllergyCode scheme set.
				// The description is the selected code from the UnknownAllergyCode set.
				objAllergy.setIntoleranceType( (ConceptDescriptor) FormsMapper.codeConceptDescriptorConverter.toCustom( VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.AllergyCode).getCodeNN("420134006")));
				objAllergy.setAllergyDescription( (Value) FormsMapper.codeValueConverter.toCustom( VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownAllergyCode).getCodeNN(strSchemeSetCode)));

				// Facem un reset inainte ca sa adaugam
				reset();

				// Adaugam entry-ul
				addEntry(objAllergy, false, false);

				// Schimba statusul
				changeSectionStatus();

			} catch (Throwable e) {
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		}
	}

	/**
	 * Indica daca sectiunea are date
	 * 
	 * @return true, daca are date; altfel, false.
	 */
	@Override
	public boolean hasContent() {

		// Content means at least one entry in the map; text still in the form fields does not
		// count.
		if ( ! objAllergyMap.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Eveniment de incarcare initiala de limba.
	 * 
	 * @param strSelectedLanguage codul de limba.
	 * @param objCurrentDirection directia curenta.
	 * @param objLanguageProperties obiectul de proprieati al limbii.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objCurrentDirection, LanguageProperties objLanguageProperties) {
		// Overview
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objCurrentDirection, objLanguageProperties);

		// Clinical Manifestation.
		secClinicalManifestationSection.onLanguageInitialRecieve(strSelectedLanguage, objCurrentDirection, objLanguageProperties);

		// Questionary
		changeLanguage(objLanguageProperties);
	}

	/**
	 * Evenimente de schimbare de cod de limba.
	 * 
	 * @param strSelectedLanguage codul de limba.
	 * @param objCurrentDirection directia curenta.
	 * @param objLanguageProperties obiectul de proprieati al limbii.
	 */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objCurrentDirection, LanguageProperties objLanguageProperties) {

		// Overview
		tblOverview.onLanguageChange(strSelectedLanguage, objCurrentDirection, objLanguageProperties);

		// Clinical Manifestation.
		secClinicalManifestationSection.onLanguageChange(strSelectedLanguage, objCurrentDirection, objLanguageProperties);

		// Questionary
		changeLanguage(objLanguageProperties);

		// Comboboxuri
		cbxAgent.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblAgent.getText()) ;
		cbxClinicalStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblClinicalStatus.getText()) ;
		cbxIntoleranceType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblIntoleranceType.getText()) ;
		cbxSeverity.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblSeverity.getText()) ;
		cbxStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblStatus.getText()) ;
	}

	/**
	 * Change language for components.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		super.changeLanguage(objLanguageProperties);

		// The required flag is appended again because the translated text replaces the whole
		// label.
		lblIntoleranceType.setText(objLanguageProperties.getString(strLabelPrefix + "intoleranceType") + strRequiredFlag);
		lblStatus.setText(objLanguageProperties.getString(strLabelPrefix + "status") + strRequiredFlag);
		lblAgent.setText(objLanguageProperties.getString(strLabelPrefix + "agent"));
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		lblSeverity.setText(objLanguageProperties.getString(strLabelPrefix + "severity"));
		lblClinicalStatus.setText(objLanguageProperties.getString(strLabelPrefix + "clinical.status"));
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
