/*
 * Builds a form section for entering one assessments organizer. It has an organization picker and
 * a user picker, four combos that hold coded values, and a free-text comment. The user picker is
 * filtered by the selected organization. setSectionEntries loads the first organizer it is given
 * into the widgets by matching each observation's type code to a widget. getEntryList goes the
 * other way: it builds one observation per filled widget and puts them all under a single
 * organizer with the current time and, when both pickers have a selection, an author. Every value
 * widget reports changes to changeSectionStatus. getEntry, addEntry, editEntry and removeEntry all
 * throw, so the section is only driven through the list-based methods.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.ConfigReader;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.SComboMultiSelector;
import com.lanbelor.gwt.valueset.client.SComboSelectorItem;
import com.lanbelor.gwt.valueset.client.SValueSetCombo;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class realizes the assessments section
 * 
 */
public class AssessmentsSection extends EntrySection<ObservationOrganizer> implements
		SpiritPushListener {

	/**
	 * Shared prefix for label keys, the comment text area key and the language lookups in
	 * changeLanguage; for example, the comment key becomes "section.assessments.comment".
	 */
	private static String strLabelPrefix = "section.assessments.";

	private Label lblOrganization;
	/**
	 * Parent picker of the multi selector built in init; its selection narrows which users cbxUser
	 * offers.
	 */
	private SValueSetCombo cbxOrganization;

	private Label lblUser;
	private SValueSetCombo cbxUser;

	private Label lblGlasgowComaScoreTotal;
	/**
	 * These combos are SValueSetComboValue, so they are read and written as Value objects through
	 * selectedCustom and setSelectedCustom rather than as plain codes.
	 */
	private SValueSetComboValue cbxGlasgowComaScoreTotal;
	private Label lblGlasgowComaScoreMotor;
	private SValueSetComboValue cbxGlasgowComaScoreMotor;
	private Label lblLevelOfResponsiveness;
	private SValueSetComboValue cbxLevelOfResponsiveness;
	private Label lblPainSeverity;
	private SValueSetComboValue cbxPainSeverity;
	private Label lblCommentField;
	private TextArea txtCommentField;

	/**
	 * Target for the HTML messages written by validateEntry; clearComponents empties it.
	 */
	private HTML htmlValidation;

	private Button btnClear;

	/**
	 * The constructor
	 * 
	 * @param bolRequiredSection : true if section is required
	 * @throws Exception : on any error
	 */
	public AssessmentsSection(boolean bolRequiredSection) throws Exception {
		// Passes a new data-model assessments section object to the superclass along with the
		// section key and required flag.
		super("section.assessments", bolRequiredSection,
				new com.lanbelor.cda.base.data.section.AssessmentsSection());

		// All widget fields are assigned in init, and the section status is initialized only after
		// every one of them exists.
		init();

		// initialize section status
		initSectionStatus();
	}

	/**
	 * Initialize
	 * 
	 * @throws Exception : on any error
	 */
	private void init() throws Exception {
		// get show code and text
		boolean bolShowCodeAndText = ConfigReader.getInstance(
				MainForm.getInstance().getConfiguration()).getConfiguration()
				.getBooleanValue(ConstConfiguration.PARENTS_BodyConfiguration,
						"AssessmentsOrganizationShowCode");

		// initialize organization combo
		this.lblOrganization = new Label(AssessmentsSection.strLabelPrefix
				+ "organization");
		// The configuration flag read above is passed as the first argument, so only the
		// organization combo's display depends on the AssessmentsOrganizationShowCode setting.
		this.cbxOrganization = FormsComboBoxUtilities.createOrganizationCombobox(
				bolShowCodeAndText, false);

		// initialize user combo
		this.lblUser = new Label(AssessmentsSection.strLabelPrefix
				+ "author");
		this.cbxUser = FormsComboBoxUtilities.createUserCombobox(false);

		// initialize glasgow coma score total combo
		this.lblGlasgowComaScoreTotal = new Label(AssessmentsSection.strLabelPrefix
				+ "glasgow.coma.score.total");
		this.cbxGlasgowComaScoreTotal = FormsComboBoxUtilities
				.createGlasgowComaScoreTotalCombobox(false);

		// initialize glasgow coma score motor combo
		this.lblGlasgowComaScoreMotor = new Label(AssessmentsSection.strLabelPrefix
				+ "glasgow.coma.score.motor");
		this.cbxGlasgowComaScoreMotor = FormsComboBoxUtilities
				.createGlasgowComaScoreMotorCombobox(false);

		// initialize level of responsiveness combo
		this.lblLevelOfResponsiveness = new Label(AssessmentsSection.strLabelPrefix
				+ "level.of.responsiveness");
		this.cbxLevelOfResponsiveness = FormsComboBoxUtilities
				.createLevelOfResponsivenessCombobox(false);

		// initialize pain severity combo
		this.lblPainSeverity = new Label(AssessmentsSection.strLabelPrefix + "pain.severity");
		this.cbxPainSeverity = FormsComboBoxUtilities.createPainSeverityCombobox(false);

		// initialize comment field
		this.lblCommentField = new Label(AssessmentsSection.strLabelPrefix + "comment");
		this.txtCommentField = ComponentUtilities.createTextArea(AssessmentsSection.strLabelPrefix
				+ "comment");

		// only offer displayable organizations
		Map<String, String> objAttrFilter = new HashMap<String, String>();
		// Limits the organization entries to those whose "displayable" attribute equals the string
		// "true".
		objAttrFilter.put("displayable", "true");
		cbxOrganization.getDataProvider().setAttributeFilter(objAttrFilter);

		// initialize multi selector
		SComboMultiSelector objMultiComboSelector = new SComboMultiSelector(true);
		// The organization item is registered as the parent and receives cbxUser as its child.
		SComboSelectorItem orgSelector = new SComboSelectorItem(cbxOrganization,
				new ArrayList<SValueSetCombo>(), null, false);
		orgSelector.childs().add(cbxUser);
		objMultiComboSelector.add(orgSelector);

		SComboSelectorItem userSelector = new SComboSelectorItem(cbxUser, null,
				new ArrayList<SValueSetCombo>(), false);
		// The user item filters by the selected organization's "key" against the users'
		// "organizations" attribute, and it is declared dependent on the organization combo.
		userSelector.addFilter(cbxOrganization, "key",
				"organizations");
		userSelector.dependsOn().add(cbxOrganization);
		objMultiComboSelector.add(userSelector);

		// Called once, after both selector items have been added, so the initial state covers the
		// two linked pickers together.
		objMultiComboSelector.toggleState(null);

		// add selection listener to all combo boxes
		// glasgow coma score total combo box
		cbxGlasgowComaScoreTotal
				.getDataProvider()
				.addSelectionListener(
						new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
							// The same handler is repeated for each of the four value combos;
							// changedExternal is not examined, so every reported selection change
							// triggers a status update.
							@Override
							public void selectionChanged(
									ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected,
									Code oldSelected, String newDisplay, boolean changedExternal) {
								changeSectionStatus();
							}
						});

		// glasgow coma score motor combo box
		cbxGlasgowComaScoreMotor
				.getDataProvider()
				.addSelectionListener(
						new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
							@Override
							public void selectionChanged(
									ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected,
									Code oldSelected, String newDisplay, boolean changedExternal) {
								changeSectionStatus();
							}
						});

		// level of responsiveness combo box
		cbxLevelOfResponsiveness
				.getDataProvider()
				.addSelectionListener(
						new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
							@Override
							public void selectionChanged(
									ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected,
									Code oldSelected, String newDisplay, boolean changedExternal) {
								changeSectionStatus();
							}
						});

		// pain severity combo box
		cbxPainSeverity.getDataProvider().addSelectionListener(
				new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
					@Override
					public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp,
							Code newSelected, Code oldSelected, String newDisplay,
							boolean changedExternal) {
						changeSectionStatus();
					}
				});

		// comment field
		txtCommentField.addChangeHandler(new ChangeHandler() {
			// A change event on a text area fires when an edited value is committed, not on each
			// keystroke, so the status follows the comment only after the edit ends.
			public void onChange(ChangeEvent event) {
				changeSectionStatus();
			}
		});

		// initialize html for validation
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		// initialize clear button
		btnClear = ComponentUtilities.createButton("button.clear");
		// Click handlers cannot throw checked exceptions, so a failure while clearing is printed
		// and shown in an error popup with the stack trace instead of being propagated.
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					clearComponents();
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError(
							"Error clearing component '" + getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnClear);

		// add components to left and right column
		pnlSection.addLeft(lblOrganization, cbxOrganization);
		pnlSection.addRight(lblUser, cbxUser);
		pnlSection.addLeft(lblGlasgowComaScoreTotal, cbxGlasgowComaScoreTotal);
		pnlSection.addRight(lblGlasgowComaScoreMotor, cbxGlasgowComaScoreMotor);
		pnlSection.addLeft(lblLevelOfResponsiveness, cbxLevelOfResponsiveness);
		pnlSection.addRight(lblPainSeverity, cbxPainSeverity);
		pnlSection.addLeft(lblCommentField, txtCommentField);

		// add validation component
		pnlSection.addLeft(htmlValidation);

		// add button panel to right column
		pnlSection.addRight(pnlButtonPanel);
	}

	/** {@inheritDoc} */
	@Override
	public void setSectionEntries(List<ObservationOrganizer> objObservationOrganizerList)
			throws Exception {
		// check if is there anything to do...
		if (objObservationOrganizerList == null || objObservationOrganizerList.isEmpty()) {
			// A null or empty list returns at once and leaves whatever the widgets already show
			// untouched.
			return;
		}

		// check if more than one organizer in list...
		if (objObservationOrganizerList.size() > 1) {
			// Only the first organizer is loaded; any extra ones are logged and ignored.
			MainForm.getInstance().logger
					.warning("More than one organizer has been found! Using first entry found...");
		}

		// get organizer
		ObservationOrganizer objObservationOrganizer = objObservationOrganizerList.get(0);

		// handle observations
		for (Observation objObservation : objObservationOrganizer.getObservationList()) {
			// get value...
			Value objValue = null;
			// A value is taken only when there is exactly one; with zero or several values
			// objValue stays null, and the matching combo receives null.
			if (objObservation.getObservationValueList() != null
					&& objObservation.getObservationValueList().size() == 1) {
				objValue = objObservation.getObservationValueList().get(0);
			}

			// Each observation is sent to a widget by its type code. For example, an observation
			// typed "38208-5" sets the pain severity combo. Unmatched codes are skipped, and a
			// later observation with the same code overwrites the earlier one.
			ConceptDescriptor objCode = objObservation.getObservationType();

			// glasgow coma score total
			if (objCode.getCode().equals("9269-2")) {
				cbxGlasgowComaScoreTotal.setSelectedCustom(objValue);
				continue;
			}

			// glasgow coma score motor
			if (objCode.getCode().equals("9268-4")) {
				cbxGlasgowComaScoreMotor.setSelectedCustom(objValue);
				continue;
			}

			// level of responsiveness
			if (objCode.getCode().equals("11454-6")) {
				cbxLevelOfResponsiveness.setSelectedCustom(objValue);
				continue;
			}

			// pain severity
			if (objCode.getCode().equals("38208-5")) {
				cbxPainSeverity.setSelectedCustom(objValue);
				continue;
			}

			// comment field
			if (objCode.getCode().equals("48767-8")) {
				// The comment text prefers the value's display. If that is null or empty, it falls
				// back to the value's code, or to "" when the value or its inner value is missing.
				String strComment = (objValue != null && objValue.getValue() != null) ? objValue
						.getValue().getDisplay() : null;

				if (strComment == null || strComment.equals("")) {
					strComment = (objValue != null && objValue.getValue() != null) ? objValue
							.getValue().getCode() : "";
				}

				txtCommentField.setText(strComment);
				continue;
			}
		}

		// handle organization and author
		if (objObservationOrganizer.getAuthorList() != null
				&& !objObservationOrganizer.getAuthorList().isEmpty()) {
			// get the author
			MedicalPerson objAuthor = objObservationOrganizer.getAuthorList().get(0);
			// Only the first author is read; its person supplies both the organization and the
			// user selection.
			IPerson objPerson = objAuthor.getPerson();

			if (objPerson != null) {
				// set organization
				IOrganization objOrganization = objPerson.getLoginOrganisation();

				if (objOrganization != null) {
					// set selected
					cbxOrganization.getDataProvider().setSelected(objOrganization.getOid());
				}

				// set user
				String strUid = (objPerson.getUid() != null && objPerson.getUid().length > 0) ? objPerson
						.getUid()[0] : null;

				if (strUid != null) {
					// set selected
					cbxUser.getDataProvider().setSelected(strUid);
				}
			}
		}

		// update section state
		this.changeSectionStatus();
	}

	/** {@inheritDoc} */
	@Override
	protected ObservationOrganizer getEntry() throws Exception {
		// Single-entry access is not offered; callers get data through getEntryList instead.
		throw new Exception("'getEntry' is not supported...");
	}

	/** {@inheritDoc} */
	@Override
	public boolean validateEntry(ObservationOrganizer objObservationOrganizer) throws Exception {
		// The organizer counts as invalid only when the section is required and the organizer is
		// null or has no observations.
		boolean bolIsValid = true;

		// prepare validation result
		String strValidationResult = "";

		// check if section is required
		if (bolRequiredSection
				&& (objObservationOrganizer == null || objObservationOrganizer.getObservationList()
						.isEmpty())) {
			// no input
			strValidationResult += "&nbsp;&nbsp;&nbsp;* "
					+ MainForm.getInstance().getLanguageProperties()
							.getString("message.no.input")
					+ "<br/>";

			bolIsValid = false;
		}

		// set validation result
		htmlValidation.setHTML(strValidationResult);

		// The validation HTML is overwritten on every call, so a passing validation also removes
		// earlier messages.
		return bolIsValid;
	}

	/** {@inheritDoc} */
	@Override
	protected void addEntry(ObservationOrganizer objObservationOrganizer, boolean bolIsUpdate,
			boolean bolIsEditable) throws Exception {
		// Entries cannot be added one by one; the widgets themselves hold the single organizer.
		throw new Exception("'addEntry' is not supported..");
	}

	/** {@inheritDoc} */
	@Override
	protected boolean editEntry(String strId) throws Exception {
		throw new Exception("'editEntry' is not supported..");
	}

	/** {@inheritDoc} */
	@Override
	protected boolean removeEntry(String strId) throws Exception {
		throw new Exception("'removeEntry' is not supported..");
	}

	/** {@inheritDoc} */
	@Override
	protected List<Entry> getEntryList() throws Exception {
		// list of entries
		ArrayList<Entry> objObservationOrganizerList = new ArrayList<Entry>();

		// get values
		Value objGlasgowComaScoreMotor = (Value) cbxGlasgowComaScoreMotor.selectedCustom();
		// Values are read once up front; the observations below are created in a fixed order:
		// motor, total, level of responsiveness, pain severity, comment.
		Value objGlasgowComaScoreTotal = (Value) cbxGlasgowComaScoreTotal.selectedCustom();
		Value objLevelOfResponsiveness = (Value) cbxLevelOfResponsiveness.selectedCustom();
		Value objPainSeverity = (Value) cbxPainSeverity.selectedCustom();
		// The comment is trimmed and mapped to a Value, and its hasValue result decides whether a
		// comment observation is created.
		Value objComment = FormsMapper.mapEDValue(txtCommentField.getText().trim());

		// create observation list
		ArrayList<Observation> objObservationList = new ArrayList<Observation>();

		// check if glasgow coma score motor is given...
		if (objGlasgowComaScoreMotor != null && objGlasgowComaScoreMotor.hasValue()) {
			// create observation
			Observation objObservation = new Observation();
			// Each filled widget becomes one observation with one value. Its type code comes from
			// SectionTypeCodes and is the same code setSectionEntries matches, so a saved
			// organizer loads back into the same widget.
			ConceptDescriptor objCode = FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "9268-4");
			objObservation.setObservationType(objCode);
			objObservation.getObservationValueList().add(objGlasgowComaScoreMotor);

			// add to list
			objObservationList.add(objObservation);
		}

		// check if glasgow coma score total is given...
		if (objGlasgowComaScoreTotal != null && objGlasgowComaScoreTotal.hasValue()) {
			// create observation
			Observation objObservation = new Observation();
			ConceptDescriptor objCode = FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "9269-2");
			objObservation.setObservationType(objCode);
			objObservation.getObservationValueList().add(objGlasgowComaScoreTotal);

			// add to list
			objObservationList.add(objObservation);
		}

		// check of level of responsiveness is given...
		if (objLevelOfResponsiveness != null && objLevelOfResponsiveness.hasValue()) {
			// create observation
			Observation objObservation = new Observation();
			ConceptDescriptor objCode = FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "11454-6");
			objObservation.setObservationType(objCode);
			objObservation.getObservationValueList().add(objLevelOfResponsiveness);

			// add to list
			objObservationList.add(objObservation);
		}

		// check if pain severity is given...
		if (objPainSeverity != null && objPainSeverity.hasValue()) {
			// create observation
			Observation objObservation = new Observation();
			ConceptDescriptor objCode = FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "38208-5");
			objObservation.setObservationType(objCode);
			objObservation.getObservationValueList().add(objPainSeverity);

			// add to list
			objObservationList.add(objObservation);
		}

		// check if comment is given...
		if (objComment != null && objComment.hasValue()) {
			// create observation
			Observation objObservation = new Observation();
			ConceptDescriptor objCode = FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "48767-8");
			objObservation.setObservationType(objCode);
			objObservation.getObservationValueList().add(objComment);

			// add to list
			objObservationList.add(objObservation);
		}

		// create organizer if needed
		if (!objObservationList.isEmpty()) {
			// An organizer is built only when at least one observation exists. It gets the type
			// code "X-ASSESS" and a fresh timestamp on each call.
			ObservationOrganizer objObservationOrganizer = new ObservationOrganizer();
			objObservationOrganizer.setType(FormsMapper.getCode(
					SchemeSetDefinition.SectionTypeCodes, "X-ASSESS"));
			objObservationOrganizer.setEffectiveTime(new Date());
			objObservationOrganizer.setObservationList(objObservationList);

			// add organizer to list
			objObservationOrganizerList.add(objObservationOrganizer);

			// create medical person
			MedicalPerson objMedicalPerson = new MedicalPerson();

			// get selected organization
			Code objOrganizationCode = (Code) cbxOrganization.getDataProvider().selected();

			// An author is added only when both an organization and a user are selected; the
			// selections are cast to the item types used by the two pickers.
			if (objOrganizationCode != null) {
				// get dto of organization
				OrgCodeItem objOrgCodeItem = (OrgCodeItem) objOrganizationCode;
				SpiritOrganisationClientDto objOrganization = objOrgCodeItem.getDto();

				// get selected user
				Code objUserCode = (Code) cbxUser.getDataProvider().selected();

				if (objUserCode != null) {
					// get dto of user
					UserCodeItem objUserCodeItem = (UserCodeItem) objUserCode;
					// A new SpiritUserClientDto is built from the user item's DTO and given the
					// selected organization as its login organisation, which setSectionEntries
					// later reads back with getLoginOrganisation.
					SpiritUserClientDto objUser = new SpiritUserClientDto(objUserCodeItem.getDto());

					// set organization
					objUser.setLoginOrganisation(objOrganization);

					// set user
					objMedicalPerson.setPerson(objUser);

					// add to organizer
					objObservationOrganizer.getAuthorList().add(objMedicalPerson);
				}
			}

			// validate entry
			if (validateEntry(objObservationOrganizer)) {
				// The result is a one-element list when the organizer validates and null when it
				// does not.
				return objObservationOrganizerList;
			} else {
				return null;
			}
		}

		// When nothing is filled, the empty list is returned and validateEntry is not called.
		return objObservationOrganizerList;
	}

	/** {@inheritDoc} */
	@Override
	public void clearComponents() throws Exception {
		// clear organization combo box
		cbxOrganization.getDataProvider().clearSelection();

		// clear user combo box
		cbxUser.getDataProvider().clearSelection();

		// clear glasgow coma score motor combo box
		cbxGlasgowComaScoreMotor.getDataProvider().clearSelection();

		// clear glasgow coma score total combo box
		cbxGlasgowComaScoreTotal.getDataProvider().clearSelection();

		// clear level of responsiveness combo box
		cbxLevelOfResponsiveness.getDataProvider().clearSelection();

		// clear pain severity combo box
		cbxPainSeverity.getDataProvider().clearSelection();

		// clear comment field
		txtCommentField.setText("");

		// clear html
		htmlValidation.setHTML("");

		// enable clear button
		btnClear.setEnabled(true);

		// update section state
		this.changeSectionStatus();
	}

	/** {@inheritDoc} */
	@Override
	public void reset() throws Exception {
		// reset entry list
		if (objSection.getEntryList() != null) {
			// The section's data-model entry list is emptied before the widgets are cleared.
			objSection.getEntryList().clear();
		}

		// reset components
		clearComponents();
	}

	/** {@inheritDoc} */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// Push-button clicks are rejected with an exception; this section does not use tooltip
		// push buttons.
		throw new Exception("SpiritTooltipPushButton.onClick is not supported.");
	}

	/** {@inheritDoc} */
	@Override
	public void onStatusContextSelect(String strItemValue) {
		// The method declares no exception, so the unsupported context menu is reported in an
		// error popup instead of being thrown.
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '"
				+ getClass().toString() + "'.");
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasContent() {
		// Returns true as soon as any value combo has a value, checked in the order motor, total,
		// level, pain; otherwise the trimmed comment decides. Any exception is printed and treated
		// as no content.
		try {
			// get glasgow coma score motor...
			Value objValue = (Value) cbxGlasgowComaScoreMotor.selectedCustom();

			if (objValue != null && objValue.hasValue()) {
				return true;
			}

			// get glasgow coma score total...
			objValue = (Value) cbxGlasgowComaScoreTotal.selectedCustom();

			if (objValue != null && objValue.hasValue()) {
				return true;
			}

			// get level of responsiveness...
			objValue = (Value) cbxLevelOfResponsiveness.selectedCustom();

			if (objValue != null && objValue.hasValue()) {
				return true;
			}

			// get pain severity...
			objValue = (Value) cbxPainSeverity.selectedCustom();

			if (objValue != null && objValue.hasValue()) {
				return true;
			}

			// get comment field
			String strComment = txtCommentField.getText().trim();

			if (strComment == null || strComment.equals("")) {
				return false;
			}

			// default has content
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** {@inheritDoc} */
	public void onLanguageInitialRecieve(String strSelectedLanguage,
			HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		// The first language delivery only updates labels and the button; the combos receive
		// language data only through onLanguageChange.
		changeLanguage(objLanguageProperties);
	}

	/** {@inheritDoc} */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection,
			LanguageProperties objLanguageProperties) {
		// handle labels and comboboxes
		changeLanguage(objLanguageProperties);
		// Each combo gets the language code, the full property map and its label's text.
		// changeLanguage runs first, so the label text passed here is already translated.
		cbxGlasgowComaScoreMotor.changeLanguage(strSelectedLanguage,
				objLanguageProperties.getInternalMap(), lblGlasgowComaScoreMotor.getText());
		cbxGlasgowComaScoreTotal.changeLanguage(strSelectedLanguage,
				objLanguageProperties.getInternalMap(), lblGlasgowComaScoreTotal.getText());
		cbxLevelOfResponsiveness.changeLanguage(strSelectedLanguage,
				objLanguageProperties.getInternalMap(), lblLevelOfResponsiveness.getText());
		cbxOrganization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblOrganization.getText());
		cbxPainSeverity.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblPainSeverity.getText());
		cbxUser.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(),
				lblUser.getText());
	}

	/** {@inheritDoc} */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// The superclass is updated first, and then each label is set from the same keys init
		// used.
		super.changeLanguage(objLanguageProperties);
		lblOrganization.setText(objLanguageProperties
				.getString(AssessmentsSection.strLabelPrefix
						+ "organization"));
		lblUser.setText(objLanguageProperties.getString(AssessmentsSection.strLabelPrefix
				+ "author"));
		lblGlasgowComaScoreTotal.setText(objLanguageProperties
				.getString(AssessmentsSection.strLabelPrefix + "glasgow.coma.score.total"));
		lblGlasgowComaScoreMotor.setText(objLanguageProperties
				.getString(AssessmentsSection.strLabelPrefix + "glasgow.coma.score.motor"));
		lblLevelOfResponsiveness.setText(objLanguageProperties
				.getString(AssessmentsSection.strLabelPrefix + "level.of.responsiveness"));
		lblPainSeverity.setText(objLanguageProperties
				.getString(AssessmentsSection.strLabelPrefix + "pain.severity"));
		lblCommentField.setText(objLanguageProperties.getString(AssessmentsSection.strLabelPrefix
				+ "comment"));
		// Uses the same "button.clear" key the button was created with.
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
