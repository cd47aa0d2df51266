/*
 * Edits the encompassing encounter of a document header: a visit number, a patient contact type
 * picked from a value set, and admit and discharge dates, laid out in the two-column input panel
 * inherited from HeaderBase. setSectionEntries copies an existing EncompassingEncounter into the
 * widgets, getEntry builds a new one from them, and validateEntry flags invalid labels and writes
 * messages into the validation HTML. The title status is recomputed from the contact type and
 * admit date whenever either changes, and through changeSectionStatus after loading or clearing.
 * The add, edit and remove entry operations throw, so the section holds exactly one encounter.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.header;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;

public class EncounterSection extends HeaderBase implements SpiritPushListener
{	
	/**
	 * Prefix of the language keys for this section's labels; the labels show the raw key until
	 * changeLanguage replaces it with translated text.
	 */
	private static String strLabelPrefix = "section.encompassingEncounter.";
	/**
	 * Appended to the contact type and admit date labels, both in init and in changeLanguage, to
	 * mark them as required.
	 */
	private static String strRequiredFlag = " *";
	
	private Label lblVisitNumber;
	private TextBox tbxVisitNumber;
	private Label lblPatientContactType;
	private SValueSetComboConceptDescriptor cbxPatientContactType;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblDateTo;
	private DateBox datDateTo;
	
	private HTML htmlValidation;
	private Button btnClear;
	
	
	public EncounterSection(boolean bolRequiredSection) throws Exception
	{
		super("section.encompassingEncounter", bolRequiredSection);

		// init must follow the super call because it adds widgets to pnlSection, which HeaderBase
		// creates; initSectionStatus must come after init because it calls hasContent, which reads
		// these widgets through getEntry.
		init();
		
		initSectionStatus();
	}
	
	private void init() throws Exception
	{
		// initialize all
		lblVisitNumber = new Label(strLabelPrefix + "visitNr");
		tbxVisitNumber = ComponentUtilities.createTextBox(strLabelPrefix + "visitNr");
		
		lblPatientContactType = new Label(strLabelPrefix + "contactType" + strRequiredFlag);
		cbxPatientContactType = FormsComboBoxUtilities.getInstance().createPatientContactTypeCombobox(true);
		
		lblDateFrom = new Label(strLabelPrefix + "dateFrom" + strRequiredFlag);
		datDateFrom = new DateBox();
		DateTimeMapper.getInstance().setDateTimeFormat(datDateFrom);
		
		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		DateTimeMapper.getInstance().setDateTimeFormat(datDateTo);
	
		// add value change handler for entire section status
		// date field
		datDateFrom.addValueChangeHandler(new ValueChangeHandler<Date>()
		{
			// Complete needs both a selected contact type and an admit date; the discharge date
			// and visit number play no part, and no validation styles are touched here.
			public void onValueChange(ValueChangeEvent<Date> event)
			{
				try
				{
					if(cbxPatientContactType.selected() != null && datDateFrom.getValue() != null)
						pnlTitle.onStatusChange(EnumSectionStatus.complete);
					else if(isRequiredSection())
						pnlTitle.onStatusChange(EnumSectionStatus.required);
					else
						pnlTitle.onStatusChange(EnumSectionStatus.optional);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Inside this anonymous handler getClass() names the handler's own class, not
					// EncounterSection.
					new SpiritMessagePopup(true).showError("Error in component '" +  getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				} 
			}
		});
		// combobox field
		ValueSetDataProvider<ConceptDescriptor> dpPatientContactTypeValues = (ValueSetDataProvider<ConceptDescriptor>)(Object)cbxPatientContactType.getDataProvider();
		// Uses the same rule as the date handler, but takes the new selection from the event; a
		// null selection drops the status back to required or optional.
		dpPatientContactTypeValues.addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>()
		{
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal)
			{
				try
				{
					if(newSelected != null && datDateFrom.getValue() != null)
						pnlTitle.onStatusChange(EnumSectionStatus.complete);
					else if(isRequiredSection())
						pnlTitle.onStatusChange(EnumSectionStatus.required);
					else
						pnlTitle.onStatusChange(EnumSectionStatus.optional);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '" +  getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}					
			}
		});

		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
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
					new SpiritMessagePopup(true).showError("Error clearing component '" +  getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}	
			}
		});
		// button panel
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnClear);
		
		// Fields are placed in pairs: visit number left and contact type right, then admit date
		// left and discharge date right, then the validation text left and the clear button right.
		pnlSection.addLeft(lblVisitNumber, tbxVisitNumber);
		pnlSection.addRight(lblPatientContactType, cbxPatientContactType);
		pnlSection.addLeft(lblDateFrom, datDateFrom);
		pnlSection.addRight(lblDateTo, datDateTo);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}

	
	public void setSectionEntries(EncompassingEncounter objEncounter) throws Exception
	{
		// A null encounter leaves the form and its status as they are.
		if(objEncounter != null)
		{
			// Only the first identifier is shown; a null or empty list leaves the visit number box
			// untouched.
			Identifier objId = (objEncounter.getEncounterIdList() != null &&
								objEncounter.getEncounterIdList().size() > 0) ? objEncounter.getEncounterIdList().get(0) : null;
			if(objId != null)
			{
				// The extension is preferred; the root is shown only when the extension is null or
				// empty.
				if(objId.getExtension() != null && !objId.getExtension().equals(""))
					tbxVisitNumber.setText(objId.getExtension());
				else
					tbxVisitNumber.setText(objId.getRoot());

				// A disabled box marks the number as loaded: clearComponents skips disabled boxes,
				// so a loaded visit number survives the Clear button, while reset still empties
				// its text.
				tbxVisitNumber.setEnabled(false);
			}
			
			cbxPatientContactType.setSelectedCustom(objEncounter.getCode());
			datDateFrom.setValue(objEncounter.getAdmitDateTime());
			datDateTo.setValue(objEncounter.getDischargeDateTime());
			
			// Runs after all values are set; it goes through hasContent and so also runs
			// validateEntry, updating label styles and the validation text.
			changeSectionStatus();
		}
	}
	
	@Override
	protected EncompassingEncounter getEntry() throws Exception
	{
		EncompassingEncounter objEncounter = new EncompassingEncounter();
		String strVisitNr = tbxVisitNumber.getText().trim();
		ConceptDescriptor objPatientContactType = (ConceptDescriptor)cbxPatientContactType.selectedCustom();
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();
		
		objEncounter.setCode(objPatientContactType);
		objEncounter.setAdmitDateTime(objDateFrom);
		objEncounter.setDischargeDateTime(objDateTo);
		
		// A visit number that is empty after trimming, including one of only spaces, adds no
		// identifier list.
		if(strVisitNr != null && !strVisitNr.equals(""))
		{
			Identifier objId = new Identifier(strVisitNr);
			
			ArrayList<Identifier> objEncounterIdList = new ArrayList<Identifier>();
			objEncounterIdList.add(objId);
			objEncounter.setEncounterIdList(objEncounterIdList);
		}
		
		// hasValue is asked before the facility is attached, so the login organisation alone never
		// yields a non-null entry; an empty form returns null, which hasContent and
		// validateSection treat as no content.
		if(objEncounter.hasValue())
		{
			// add current organization
			SpiritUserClientDto objUser = MainForm.getInstance().getUser();
			// Without a logged-in user or a login organisation no healthcare facility is set.
			SpiritOrganisationClientDto objOrganization = (objUser != null) ? objUser.getLoginOrganisation() : null;
			if(objOrganization != null)
			{
				HealthcareFacility objHealthcareFacility = new HealthcareFacility();
				objEncounter.setHealthcareFacility(objHealthcareFacility);
				objHealthcareFacility.setOrganization(objOrganization);
			}
			
			// return entry
			return objEncounter;
		}
		else
			return null;
	}

	
	@Override
	protected boolean validateEntry(Object object) throws Exception
	{
		boolean bolIsValid = true;
		String strValidationResult = "";

		// A null entry, meaning an empty form, counts as valid and leaves styles and messages
		// unchanged.
		if(object == null)
			return bolIsValid;

		EncompassingEncounter objEncounter = (EncompassingEncounter)object;
		
		// Each check adds or removes the header6_invalid style on its own label, so every call
		// reflects the current values.
		if(objEncounter.getCode() != null && objEncounter.getCode().hasValue())
			lblPatientContactType.removeStyleName("header6_invalid");
		else
		{
			lblPatientContactType.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		
		boolean bolIsValidAdmitDate = true;
		// The admit date must have parsed to a Date and its text must pass validateDate; a missing
		// admit date flags the label and adds the invalid-date message.
		if(objEncounter.getAdmitDateTime() != null &&
		   DateTimeMapper.getInstance().validateDate(datDateFrom.getTextBox().getText(), true))
			lblDateFrom.removeStyleName("header6_invalid");
		else
		{
			lblDateFrom.addStyleName("header6_invalid");
			// Messages build up as HTML lines, each indented by three non-breaking spaces and
			// prefixed with an asterisk; a bad admit date plus a bad range, for example, yields
			// two lines.
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>");
			bolIsValid = false;
			bolIsValidAdmitDate = false;			
		}
		
		boolean bolIsValidDischargeDate = true;
		// The discharge date has no null check; only its text is passed to validateDate, with
		// false where the admit check passes true.
		if(!DateTimeMapper.getInstance().validateDate(datDateTo.getTextBox().getText(), false))
		{
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>");
			bolIsValid = false;			
			bolIsValidDischargeDate = false;
		}
		else
			lblDateTo.removeStyleName("header6_invalid");

		// The range check runs even after a format failure; when it fails both date labels are
		// flagged.
		if(!DateTimeMapper.getInstance().validateDateRange(objEncounter.getAdmitDateTime(), objEncounter.getDischargeDateTime()))
		{
			lblDateFrom.addStyleName("header6_invalid");
			lblDateTo.addStyleName("header6_invalid");
			
			strValidationResult += ("&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>");

			bolIsValid = false;
		}
		else
		{
			// On a good range a label is cleared only if its own check passed: with a bad admit
			// date and a good range, the admit label keeps its invalid style.
			if(bolIsValidAdmitDate == true)
				lblDateFrom.removeStyleName("header6_invalid");

			if(bolIsValidDischargeDate == true)
				lblDateTo.removeStyleName("header6_invalid");
		}
			
		// Replaces earlier messages; when every check passes the text becomes empty.
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}

	/**
	 * Covers the three labels validateEntry can flag; the visit number label is never flagged.
	 */
	private void clearStyles() throws Exception
	{
		lblPatientContactType.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
	}
	
	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception
	{
		// This section holds a single encounter, so the list operations declared by HeaderBase are
		// refused with an exception.
		throw new Exception("'addEntry' is not supported..");
	}

	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		throw new Exception("'editEntry' is not supported..");
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception
	{
		throw new Exception("'removeEntry' is not supported..");
	}
	
	//=================================================================================================================

	public EncompassingEncounter getEntryList() throws Exception
	{
		// Returns the single encounter from getEntry, or null when the form is empty.
		return getEntry();
	}
	
	//=================================================================================================================

	@Override
	public void clearComponents() throws Exception
	{
		// A visit number loaded by setSectionEntries, whose box is disabled, is kept.
		if(tbxVisitNumber.isEnabled())
			tbxVisitNumber.setText("");

		ValueSetDataProvider<ConceptDescriptor> dpPatientContactTypeValues =(ValueSetDataProvider<ConceptDescriptor>)(Object)cbxPatientContactType.getDataProvider();
		dpPatientContactTypeValues.clearSelection();          

		datDateFrom.setValue(null);
		datDateTo.setValue(null);
		btnClear.setEnabled(true);
		
		// Recomputing the status runs validateEntry, which can set invalid styles and validation
		// text. clearStyles and the text reset come afterwards so the cleared form shows none.
		changeSectionStatus();
		
		clearStyles();
		htmlValidation.setHTML("");
	}
	
	@Override
	public void reset() throws Exception
	{
		clearComponents();
		// Empties the visit number even when clearComponents kept it because the box was disabled;
		// the box itself stays disabled.
		tbxVisitNumber.setText("");
	}
	
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();
		
		// Each branch ends in an exception: removeEntry and editEntry throw in this class and
		// other actions are rejected; for edit the form is cleared before the exception.
		if(strButtonAction.equals("remove"))
			removeEntry(objPushButton.getId());
		else if(strButtonAction.equals("edit"))
		{
			clearComponents();
			editEntry(objPushButton.getId());
		}
		else
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
	}
	
	//=================================================================================================================

	public void onStatusContextSelect(String strItemValue)
	{
		// The status context menu is not supported here, so any selection only shows an error
		// popup.
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" +  getClass().toString() + "'.");
	}
	
	@Override
	public boolean hasContent()
	{
		try
		{
			// Content means a non-null entry that also passes validateEntry, which as a side
			// effect updates label styles and validation text; any exception is printed and
			// counted as no content.
			EncompassingEncounter objEncounter = getEntry();
			
			if(objEncounter == null)
				return false;
			else
				return validateEntry(objEncounter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean validateSection() throws Exception
	{
		boolean bolIsValid = true;
		// An empty form is valid here whether the section is required or not; only a filled but
		// invalid entry marks the title incomplete.
		EncompassingEncounter objEncounter = getEntry();
		
		if(objEncounter != null)
			bolIsValid = validateEntry(objEncounter);
		
		if(bolIsValid == false)
		{
			pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
			return false;
		}
		else
		{
			if(bolRequiredSection == true && bolIsValid == false)
			{
				pnlTitle.onStatusChange(EnumSectionStatus.incomplete);
				return false;
			}
			else
				return true;
		}
	}
	
	//=================================================================================================================

	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// The first language delivery updates only the labels; the combobox is relabelled only in
		// onLanguageChange.
		changeLanguage(objLanguageProperties);
	}
	
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// changeLanguage runs first so the combobox receives the newly translated contact type
		// label, required marker included.
		changeLanguage(objLanguageProperties);
		cbxPatientContactType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblPatientContactType.getText());
	}
	
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		// The base class translates the title panel; this section's labels and button follow.
		super.changeLanguage(objLanguageProperties);
		lblVisitNumber.setText(objLanguageProperties.getString(strLabelPrefix + "visitNr"));
		lblPatientContactType.setText(objLanguageProperties.getString(strLabelPrefix + "contactType") + strRequiredFlag);
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom") + strRequiredFlag);		
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
