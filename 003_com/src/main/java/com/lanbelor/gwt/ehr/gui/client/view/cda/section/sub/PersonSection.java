package com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritSplittedInputPanel;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDateTimePicker;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;

/**
 * Class for representation of {@link MedicalPerson}.
 */
public class PersonSection extends SubSectionBase implements SpiritPushListener {

	/** The translation path to the specified labels. */
	private static String strLabelPrefix = "section.person.";
	/** The suffix marking a required field. */
	private static String strRequiredFlag = " *";
	
	/** The splitted input panel to arrange the corresponding input manager. */
	private SpiritSplittedInputPanel pnlInputPanel;
	
	/** The label holding the identifier of the person. */
	private Label lblIdentifier;
	/** The input field for the identifier to set. */
	private TextBox tbxIdentifier;
	/** The label holding the surname of the person. */
	private Label lblSurname;
	/** The input field for the surname to set. */
	private TextBox tbxSurname;
	/** The label holding the firstname of the person. */
	private Label lblFirstname;
	/** The input field for the firstname to set. */
	private TextBox tbxFirstname;
	
	/** The label holding the organisation identifier of the person. */
	private Label lblOrganizationID;
	/** The input field for the organisation identifier to set. */
	private TextBox tbxOrganizationID;
	/** The label holding the organisation name of the person. */
	private Label lblOrganizationname;
	/** The input field for the organisation name to set. */
	private TextBox tbxOrganizationname;
	/** The label holding the address of the person. */
	private Label lblAddress;
	/** The input field for the address to set. */
	private TextBox tbxAddress;
	/** The label holding the postalcode info of the person. */
	private Label lblPostalcode;
	/** The input field for the postalcode to set. */
	private TextBox tbxPostalcode;
	/** The label holding the city info of the person. */
	private Label lblCity;
	/** The input field for the city to set. */
	private TextBox tbxCity;
	/** The label holding the phone info of the person. */
	private Label lblPhone;
	/** The input field for the phone to set. */
	private TextBox tbxPhone;
	/** The label holding the start effective time of the person. */
	private Label lblDateFrom;
	/** The input field for the start effective time to set. */
	private SpiritDateTimePicker datDateFrom;
	/** The label holding the end time of the person. */
	private Label lblDateTo;
	/** The input field for the end time to set. */
	private SpiritDateTimePicker datDateTo;
	/** The label holding the information of invalid set entries. */
	private HTML htmlValidation;
	
	/** The button to reset all input fields. */
	private Button btnClear;
	
	/**
	 * Constructor of {@link PersonSection}.
	 * @param		String strTitle					The title for the current section.
	 */
	public PersonSection(String strTitle) throws Exception {
		// The base constructor adds the title label before init runs, so the title always sits
		// above the input panel.
		super(strTitle);
		init();
	}
	
	/**
	 * Constructor of {@link PersonSection} including an {@link MedicalPerson} for initialization.
	 * @param		MedicalPerson objPerson			The instance to initialize the {@link PersonSection}.
	 * @param		String strTitle					The title for the current section.
	 */
	public PersonSection(MedicalPerson objPerson, String strTitle) throws Exception {
		super(strTitle);
		// init has to run before setPerson, because it creates the widgets a person would be
		// written into.
		init();
		setPerson(objPerson);
	}
	
	/**
	 * Function to initialize the current section.
	 */
	private void init() throws Exception {
		// Initialize the input panel
		this.pnlInputPanel = new SpiritSplittedInputPanel();
		
		// Initialize the components
		this.lblIdentifier = new Label(strLabelPrefix + "identifier" + strRequiredFlag);
		// Only identifier, surname, firstname and organization id carry strRequiredFlag. These are
		// exactly the fields hasContent and validateEntry require, and changeLanguage appends the
		// flag again, so all three places must change together.
		this.tbxIdentifier = ComponentUtilities.createTextBox(strLabelPrefix + "identifier");
		this.lblSurname = new Label(strLabelPrefix + "surname" + strRequiredFlag);
		this.tbxSurname = ComponentUtilities.createTextBox(strLabelPrefix + "surname");
		this.lblFirstname = new Label(strLabelPrefix + "firstname" + strRequiredFlag);
		this.tbxFirstname = ComponentUtilities.createTextBox(strLabelPrefix + "firstname");
		
		// Organization name is optional. Its label has no flag here or in changeLanguage.
		this.lblOrganizationname = new Label(strLabelPrefix + "organization.name");
		this.tbxOrganizationname = ComponentUtilities.createTextBox(strLabelPrefix + "organization.name");
		this.lblOrganizationID = new Label(strLabelPrefix + "organization.id" + strRequiredFlag);
		this.tbxOrganizationID = ComponentUtilities.createTextBox(strLabelPrefix + "organization.id");
		this.lblAddress = new Label(strLabelPrefix + "address");
		this.tbxAddress = ComponentUtilities.createTextBox(strLabelPrefix + "address");
		this.lblPostalcode = new Label(strLabelPrefix + "postalcode");
		this.tbxPostalcode = ComponentUtilities.createTextBox(strLabelPrefix + "postalcode");
		this.lblCity = new Label(strLabelPrefix + "city");
		this.tbxCity = ComponentUtilities.createTextBox(strLabelPrefix + "city");
		this.lblPhone = new Label(strLabelPrefix + "phone");
		this.tbxPhone = ComponentUtilities.createTextBox(strLabelPrefix + "phone");
		this.lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		this.datDateFrom = new SpiritDateTimePicker(true);

		
		this.lblDateTo = new Label(strLabelPrefix + "dateTo");
		this.datDateTo = new SpiritDateTimePicker(true);

		this.htmlValidation = new HTML();
		this.htmlValidation.setStyleName("section-Validation");
		
		this.btnClear = ComponentUtilities.createButton("button.clear");
		// Any exception from clearComponents is caught here. It is shown in a popup rather than
		// escaping from the click handler.
		this.btnClear.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				try {
					// Reset the data
					clearComponents();
				}
				catch (Exception e) {
					e.printStackTrace();
					// Inform the user
					new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
			
		});
		
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(this.btnClear);
		
		// Floating the input panel left lets later content in this section flow beside it rather
		// than below it.
		this.pnlInputPanel.getElement().getStyle().setFloat(Style.Float.LEFT);
		
		// Add the components
		this.add(this.pnlInputPanel);
		
		// On-screen placement comes from these addLeft/addRight calls, not from the creation order
		// above. Address and postal code both go left, and date-to is placed before date-from.
		this.pnlInputPanel.addLeft(this.lblIdentifier, this.tbxIdentifier);
		this.pnlInputPanel.addRight(this.lblSurname, this.tbxSurname);
		this.pnlInputPanel.addLeft(this.lblFirstname, this.tbxFirstname);
		this.pnlInputPanel.addRight(this.lblPhone, this.tbxPhone);
		this.pnlInputPanel.addLeft(this.lblOrganizationID, this.tbxOrganizationID);
		this.pnlInputPanel.addRight(this.lblOrganizationname, this.tbxOrganizationname);
		this.pnlInputPanel.addLeft(this.lblAddress, this.tbxAddress);
		this.pnlInputPanel.addLeft(this.lblPostalcode, this.tbxPostalcode);
		this.pnlInputPanel.addRight(this.lblCity, this.tbxCity);
		this.pnlInputPanel.addLeft(this.lblDateTo, this.datDateTo);
		this.pnlInputPanel.addRight(this.lblDateFrom, this.datDateFrom);
		// The validation text and the clear button come last, so messages appear under the fields
		// they refer to.
		this.pnlInputPanel.addLeft(this.htmlValidation);
		this.pnlInputPanel.addRight(pnlButtonPanel);
	}
	
	/**
	 * Function to get the specific {@link MedicalPerson} from the internal widget.
	 * @return MedicalPerson				The internal data as {@link MedicalPerson}.
	 */
	public MedicalPerson getPerson() throws Exception {
		// Get the data out of the components
		String strId = this.tbxIdentifier.getText().trim();
		// Every text is trimmed, so a field holding only spaces counts as empty and is left unset
		// below.
		String strSurname = this.tbxSurname.getText().trim();
		String strFirstname = this.tbxFirstname.getText().trim();
		String strOrgID = this.tbxOrganizationID.getText().trim();
		String strOrgName = this.tbxOrganizationname.getText().trim();
		String strAddress = this.tbxAddress.getText().trim();
		String strPostalcode = this.tbxPostalcode.getText().trim();
		String strCity = this.tbxCity.getText().trim();
		String strPhone = this.tbxPhone.getText().trim();
		Date objDateFrom = this.datDateFrom.getDate();
		Date objDateTo = this.datDateTo.getDate();
		
		// Generate the instance
		MedicalPerson objPerson = new MedicalPerson();
		// A user DTO is always attached, even when every field is empty.
		SpiritUserClientDto objUser = new SpiritUserClientDto();
		objPerson.setPerson(objUser);
		
		// Set the data
		if (!strId.equals("")) objUser.setUid(new String[] { strId });
		// Each value is stored as a one-element array, and only when non-empty. An empty field
		// leaves the attribute unset, which validateEntry reports as missing.
		if (!strFirstname.equals("")) objUser.setGivenName(new String[] { strFirstname });
		if (!strSurname.equals("")) objUser.setSurname(new String[] { strSurname });
		if (!strAddress.equals("")) objUser.setStreet(new String[] { strAddress });
		if (!strPostalcode.equals("")) objUser.setPostalCode(new String[] { strPostalcode });
		if (!strCity.equals("")) objUser.setLocality(new String[] { strCity });
		if (!strPhone.equals("")) objUser.setTelephoneNumber(new String[] { strPhone });
		
		// A fresh id is drawn on every call, so two calls on unchanged input give different
		// universal ids. randomUUID joins eight 4-hex-digit blocks as 8-4-4-4-12. Each block is
		// floor((1 + r) * 0x10000) in hex with the leading 1 dropped: r = 0.05 gives 68812 =
		// 0x10CCC, and the block is "0CCC", which keeps the leading zero.
		objPerson.setUniversalId(randomUUID());
		
		// The organisation is created only if id or name is filled. Otherwise getLoginOrganisation
		// stays unset and validateEntry reports no organization identifier.
		if (!strOrgID.equals("") || !strOrgName.equals("")) {
			// Generate the org instance
			SpiritOrganisationClientDto objOrg = new SpiritOrganisationClientDto();
			objUser.setLoginOrganisation(objOrg);
			
			// Set the data
			if (!strOrgID.equals("")) objOrg.setOid(strOrgID);
			if (!strOrgName.equals("")) objOrg.setOrganisationName(strOrgName);
		}
		
		// The dates are passed on exactly as the pickers return them. hasValue below then decides
		// whether the caller gets this person or null.
		objPerson.setEffectiveTime(objDateFrom);
		objPerson.setEndTime(objDateTo);
		
		// Return the instance
		if (objPerson.hasValue()) return objPerson;
		else
			return null;
	}
	
	/**
	 * Function to set the specific {@link MedicalPerson} into the internal section widgets.
	 * @param		MedicalPerson objPerson					The {@link MedicalPerson} instance whose data should be set in the internal widgets.
	 */
	public void setPerson(MedicalPerson objPerson) throws Exception {
		// Not implemented yet
		throw new Exception("Not implemented yet.");
	}
	
	@Override
	protected Object getEntry() throws Exception {
		throw new Exception("Method not supported");
	}

	@Override
	protected boolean validateEntry(Object object) throws Exception {
		// Declaration
		boolean bolIsValid = true;
		// Messages accumulate as HTML. Each is indented with three non-breaking spaces and ends
		// with a line break.
		String strValidationResult = "";
		
		// Convert the input object
		MedicalPerson objMedicalPerson = object == null || !(object instanceof MedicalPerson) ? null : (MedicalPerson)object;
		
		// An object that is not a MedicalPerson is treated like null. A missing person only fails
		// when the section is required; otherwise it passes with an empty message.
		if ((objMedicalPerson == null) && this.bolRequiredSection) {
			// Add a message to the validation process
			strValidationResult += "&nbsp;&nbsp;&nbsp;* no information set<br/>";
			bolIsValid = false;
		}
		else if (objMedicalPerson != null) {
			// Check the stated entries
			IPerson objPerson = objMedicalPerson.getPerson();
			// Only the first array element is checked. A null or empty array counts as missing,
			// the same as an empty string.
			String strUid = objPerson.getUid() == null || objPerson.getUid().length < 1 ? null : objPerson.getUid()[0];
			String strSurname = objPerson.getSurname() == null || objPerson.getSurname().length < 1 ? null : objPerson.getSurname()[0];
			String strFirstname = objPerson.getGivenName() == null || objPerson.getGivenName().length < 1 ? null : objPerson.getGivenName()[0];
			// There is no OID when the person has no login organisation.
			String strOID = objPerson.getLoginOrganisation() == null || objPerson.getLoginOrganisation().getOid() == null ? null : objPerson.getLoginOrganisation().getOid();
			
			if ((strUid == null) || (strUid.equals(""))) strValidationResult += "&nbsp;&nbsp;&nbsp;* no identifier<br/>";
			if ((strSurname == null) || (strSurname.equals(""))) strValidationResult += "&nbsp;&nbsp;&nbsp;* no surname<br/>";
			if ((strFirstname == null) || (strFirstname.equals(""))) strValidationResult += "&nbsp;&nbsp;&nbsp;* no firstname<br/>";
			if ((strOID == null) || (strOID.equals(""))) strValidationResult += "&nbsp;&nbsp;&nbsp;* no organization identifier<br/>";
			if (!strValidationResult.equals("")) bolIsValid = false;
		}
		
		// Set the results
		this.htmlValidation.setHTML(strValidationResult);
		
		// Return the final result
		return bolIsValid;
	}

	@Override
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception {
		throw new Exception("Method not supported");
	}

	@Override
	protected boolean editEntry(String strId) throws Exception {
		throw new Exception("Method not supported");
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception {
		throw new Exception("Method not supported");
	}

	@Override
	public boolean hasContent() {
		// Declaration of the internally used members
		String strId = this.tbxIdentifier.getText().trim();
		// Only the four required fields decide content. Optional fields and the dates are ignored,
		// so a section holding just an address reports no content.
		String strSurname = this.tbxSurname.getText().trim();
		String strFirstname = this.tbxFirstname.getText().trim();
		String strOrgID = this.tbxOrganizationID.getText().trim();
		
		// Check if the required fields has some content
		if ((strId == null) || (strId.equals(""))) return false;
		if ((strSurname == null) || (strSurname.equals(""))) return false;
		if ((strFirstname == null) || (strFirstname.equals(""))) return false;
		if ((strOrgID == null) || (strOrgID.equals(""))) return false;
		
		// All required fields has a value, return true
		return true;
	}
	
	@Override
	public void clearComponents() throws Exception {
		// Set the empty values
		this.tbxIdentifier.setText("");
		this.tbxSurname.setText("");
		this.tbxFirstname.setText("");
		this.tbxOrganizationID.setText("");
		this.tbxOrganizationname.setText("");
		this.tbxAddress.setText("");
		this.tbxPostalcode.setText("");
		this.tbxCity.setText("");
		this.tbxPhone.setText("");
		// The date pickers are reset through their own call, since they have no text to blank.
		this.datDateFrom.resetDate();
		this.datDateTo.resetDate();
		
		// The old validation messages are cleared too, so they don't linger over an empty form.
		this.htmlValidation.setHTML("");
		
		// Enable the button in order to do the reset
		this.btnClear.setEnabled(true);
	}
	
	/**
	 * This section keeps no state beyond its widgets, so a reset is the same as clearing them.
	 */
	@Override
	public void reset() throws Exception {
		// Make the clear
		this.clearComponents();
	}

	/**
	 * This class creates no push buttons, so any push callback that reaches it throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
		// No other button is allowed to be supported
		throw new Exception("Button is not supported.");
	}
	
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) {
		// The super call refreshes the section title first.
		super.changeLanguage(objLanguageProperties);
		
		// Refresh all information from the main panel
		this.lblIdentifier.setText(objLanguageProperties.getString(strLabelPrefix + "identifier") + strRequiredFlag);
		// The flag is appended after translation, so translated texts must not include it
		// themselves.
		this.lblSurname.setText(objLanguageProperties.getString(strLabelPrefix + "surname") + strRequiredFlag);
		this.lblFirstname.setText(objLanguageProperties.getString(strLabelPrefix + "firstname") + strRequiredFlag);
		this.lblOrganizationID.setText(objLanguageProperties.getString(strLabelPrefix + "organization.id") + strRequiredFlag);
		this.lblOrganizationname.setText(objLanguageProperties.getString(strLabelPrefix + "organization.name"));
		this.lblAddress.setText(objLanguageProperties.getString(strLabelPrefix + "address"));
		this.lblPostalcode.setText(objLanguageProperties.getString(strLabelPrefix + "postalcode"));
		this.lblCity.setText(objLanguageProperties.getString(strLabelPrefix + "city"));
		this.lblPhone.setText(objLanguageProperties.getString(strLabelPrefix + "phone"));
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		this.lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		// The button uses the shared "button.clear" key, not the section prefix.
		this.btnClear.setText(objLanguageProperties.getString("button.clear"));
	}

	/**
	 * The first language delivery and later changes both go through changeLanguage, so the labels
	 * are refreshed the same way.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		this.changeLanguage(objLanguageProperties);
	}
}
