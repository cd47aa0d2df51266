package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritSplittedInputPanel;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDateTimePicker;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * This subsection makes it possible to gather and display patient specific data.
 */
public class PatientSection extends SpiritSplittedInputPanel implements LanguageChangeListener
{ //#(
	
	/**
	 * This object is created up front so getPatient can fill and return an object even if
	 * setPatient was never called.
	 */
	private EhrPatientClientDto objPatient = null; 								//Patient object to transport data between server and client
	private String strLabelPrefix 	= "patient."; 									//Prefix for the language entries
	/**
	 * The required fields are the ones whose label carries this flag: identifier, domain, surname,
	 * firstname, sex, birthdate and birthPlace. These same seven are checked in validate and reset
	 * in clearStyles, so all three places must change together. As an example, "surname" + " *"
	 * gives "surname *".
	 */
	private static String strRequiredFlag = " *"; 									//String to explain the use of a * right into the caption. This is for fields which must be filled out
	private Label 					lblTitle;
	private Label 					lblIdentifier; 									//Label for patient id
	private TextBox 				tbxIdentifier; 									//TextBox for patient id.
	private Label 					lblDomain; 										//Label for Domain
	private SValueSetComboConceptDescriptor 		cbxDomain; 										//ComboBox to select the Domain for this patient
    private Label 			lblSurname; 								//Label for patient surname
    private TextBox 	    tbxSurname; 								//TextBox for patient surname
    private Label 			lblFirstname; 								//Label for patient forename
    private TextBox 	    tbxFirstname; 								//TextBox for patient forename
    private Label 			lblPrefix; 								//Label for patient prefix
    private TextBox 	    tbxPrefix; 								//TextBox for patient prefix
    private Label 			lblSex; 									//Label for patient sex
    private SValueSetComboConceptDescriptor 		cbxSex; 									//ComboBox to select the sex for this patient
    private Label 			lblBirthdate; 									//Label for patient birthdtate
    private SpiritDateTimePicker 	datBirthdate; 								//Calendar Control to select the birthdate for this patient
    private Label 		lblBirthPlace; 									//Label for Birthplace
    private TextBox 	tbxBirthPlace; 									//TextBox for Birthplace
    private Label 		lblAddress; 								//Label for patient address
    private TextBox 	tbxAddress; 								//TextBox for patient address
    private Label 		lblPostalcode; 							//Label for patient postal code
    private TextBox	    tbxPostalcode; 							//TextBox for patient postal code
    private Label 		lblCity; 									//Label for patient City
    private TextBox 	tbxCity; 									//TextBox for patient city
    private Label 		lblCountry; 										//Label for patient country
    private TextBox 	tbxCountry; 										//TextBox for patient country
    private Label 		lblState; 										//Label for patient state
    private TextBox 	tbxState; 										//TextBox for patient state
    private Label 		lblPhone; 										//Label for patient phone number
    private TextBox 	tbxPhone; 										//TextBox for patient phone number
    private Label lblMail; 											//Label for patient mail
    private TextBox 	tbxMail; 											//TextBox for patient mail
	private HTML    htmlValidation;
	
	/**********************************************************************************
	***  PatientSection.
	**********************************************************************************/
	public PatientSection() throws Exception
	{ //#(
		
		//###################################################################################################################
		//MEMBER CREATION
		//###################################################################################################################
		//Patient object
		objPatient = new EhrPatientClientDto();

		//Patient Tab		
		lblTitle = ComponentUtilities.createHeader7Label("Patient");
		// These captions only show until changeLanguage replaces them with the texts taken from
		// the language properties.
		lblIdentifier = new Label("identifier" + strRequiredFlag);
		tbxIdentifier = ComponentUtilities.createTextBox(strLabelPrefix + "identifier");
		lblDomain = new Label("domain" + strRequiredFlag);
		cbxDomain = FormsComboBoxUtilities.createXdsDomainCombobox(true);
		lblSurname = new Label("surname" + strRequiredFlag);
		tbxSurname = ComponentUtilities.createTextBox(strLabelPrefix + "surname");
		lblFirstname = new Label("firstname" + strRequiredFlag);
		tbxFirstname = ComponentUtilities.createTextBox(strLabelPrefix + "firstname");
		lblPrefix = new Label("prefix");
		tbxPrefix = ComponentUtilities.createTextBox(strLabelPrefix + "prefix");
		lblSex = new Label("Sex" + strRequiredFlag);
		cbxSex = FormsComboBoxUtilities.createGenderCombobox(true);
		lblBirthdate = new Label("birthdate" + strRequiredFlag);
		datBirthdate = new SpiritDateTimePicker(true);
		lblBirthPlace = new Label("birthPlace" + strRequiredFlag);
		tbxBirthPlace = ComponentUtilities.createTextBox(strLabelPrefix + "birthPlace");
		lblAddress = new Label("address");
		tbxAddress = ComponentUtilities.createTextBox(strLabelPrefix + "address");
		lblPostalcode = new Label("postalcode");
		tbxPostalcode = ComponentUtilities.createTextBox(strLabelPrefix + "postalcode");
		lblCity = new Label("city");
		tbxCity = ComponentUtilities.createTextBox(strLabelPrefix + "city");
		lblCountry = new Label("country");
		tbxCountry = ComponentUtilities.createTextBox(strLabelPrefix + "country");
		lblState = new Label("state");
		tbxState = ComponentUtilities.createTextBox(strLabelPrefix + "state");
		lblPhone = new Label("phone");
		tbxPhone = ComponentUtilities.createTextBox(strLabelPrefix + "phone");
		lblMail = new Label("mail");
		tbxMail = ComponentUtilities.createTextBox(strLabelPrefix + "mail");
		
		//Validation
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
												
		//###################################################################################################################
		//MEMBER INITIALIZATION
		//###################################################################################################################
		//INPUT		
		//Add widgets to panel
		addCenter(lblTitle);
		addLeft(lblIdentifier, tbxIdentifier);
		addRight(lblDomain, cbxDomain);
		addLeft(lblSurname, tbxSurname);
		addRight(lblFirstname, tbxFirstname);
		addLeft(lblPrefix, tbxPrefix);
		addRight(lblSex, cbxSex);
		addLeft(lblBirthdate, datBirthdate);
		addRight(lblBirthPlace, tbxBirthPlace);
		addLeft(lblPostalcode, tbxPostalcode);
		addRight(lblCity, tbxCity);
		addLeft(lblCountry, tbxCountry);
		addRight(lblState, tbxState);
		addLeft(lblAddress, tbxAddress);
		addRight(lblPhone, tbxPhone);
		addLeft(lblMail, tbxMail);
		// The validation area takes the right cell of the last row, beside the mail field.
		addRight(htmlValidation);
		
	} //#)
	
	
   /**********************************************************************************
	***  setPatient
	**********************************************************************************/
	public void setPatient(EhrPatientClientDto objPatient) throws Exception
	{ //#(
		// A null argument leaves both the form and the stored object unchanged.
		if (objPatient != null)
		{
			//Transfer
			this.objPatient = objPatient;
			
			//Patient Tab
			EhrPIDClientDto objPid = objPatient.getXDSPIDForSubmit();
			// Without a PID the identifier and domain fields keep their previous contents rather
			// than being cleared.
			if (objPid != null)
			{
				tbxIdentifier.setText(objPid.getPatientID());
				cbxDomain.setSelected(objPid.getDomain().getAuthUniversalID()); 
			}
			 
			tbxSurname.setText(objPatient.getFamilyName());
			tbxFirstname.setText(objPatient.getGivenName());
			tbxAddress.setText(objPatient.getStreetAddress());
			tbxPostalcode.setText(objPatient.getZip());
			tbxCity.setText(objPatient.getCity());
			tbxCountry.setText(objPatient.getCountry());
			tbxState.setText(objPatient.getState());
			tbxPhone.setText(objPatient.getHomePhone());
			datBirthdate.setDate(objPatient.getBirthdate());
			tbxBirthPlace.setText(objPatient.getBirthPlace());
			tbxPrefix.setText(objPatient.getDegree());
			// The stored sex value selects the combo entry by key, which is the same key that
			// getPatient reads back through selectedKey.
			cbxSex.setSelected(objPatient.getSex());
			
		}
	} //#)
    
   /**********************************************************************************
	***  getPatient
	**********************************************************************************/
	public EhrPatientClientDto getPatient() throws Exception
	{ //#(
		
		//Get Member
		String strsIdentifier 	= tbxIdentifier.getText();
		String strsDomain 		= cbxDomain.selectedKey();
		String strsSurname		= tbxSurname.getText();
		String strsFirstname	= tbxFirstname.getText();
		String strsAddress 		= tbxAddress.getText();
		String strsPostalcode 	= tbxPostalcode.getText();
		String strsCity 		= tbxCity.getText();
		String strsCountry 		= tbxCountry.getText();
		String strsState 		= tbxState.getText();
		String strsBirthPlace 	= tbxBirthPlace.getText();
		// The birthdate is stored as the picker's date string, and validate checks this same
		// string for emptiness.
		String strsBirthdate 	= datBirthdate.getDateString();

		String strsPhone 		= tbxPhone.getText();
		// The key of the selected gender entry is what gets stored, not its displayed text.
		String strsSex 			= cbxSex.selectedKey();
		String strsPrefix 		= tbxPrefix.getText();
		
		//Fill Object
		objPatient.setFamilyName(strsSurname); 
		objPatient.setGivenName(strsFirstname); 
		objPatient.setZip(strsPostalcode); 
		objPatient.setCity(strsCity); 
		objPatient.setHomePhone(strsPhone); 
		objPatient.setStreetAddress(strsAddress); 
		objPatient.setCountry(strsCountry); 
		objPatient.setState(strsState); 
		objPatient.setSex(strsSex);
		objPatient.setDegree(strsPrefix);
		objPatient.setBirthPlace(strsBirthPlace);
		objPatient.setBirthdate(strsBirthdate);
		// The identifier and domain go into the patient's XDS id, which setPatient shows; a patient
		// without one gets a new one.
		EhrPIDClientDto objPid = objPatient.getXDSPIDForSubmit();
		if (objPid == null)
		{
			objPid = new EhrPIDClientDto();
			objPid.setFlagXDS();
			objPatient.addPid(objPid);
		}
		objPid.setPatientID(strsIdentifier);
		if (objPid.getDomain() == null || strsDomain == null || !strsDomain.equals(objPid.getDomain().getAuthUniversalID()))
		{
			objPid.setDomain(new EhrDomainClientDto());
			objPid.getDomain().setAuthUniversalID(strsDomain);
		}
		// These two flags are set on every call, whatever the form holds. The value 2 is passed as
		// it stands.
		objPatient.setSubsetPatIdBehavior(2);
		objPatient.setAllowRemoteSubmit(true);
		
		// The returned object is the same instance that setPatient stored, or the empty one made
		// in the constructor or by reset. It is changed in place, so every caller holding it sees these
		// updates. Fields this method does not write keep whatever value they had before.
		return objPatient;
	} //#)
    
   /**********************************************************************************
	***  validate
	**********************************************************************************/
	public boolean validate() throws Exception
	{ //#(
		
		//Get Member
		String strsIdentifier 	= tbxIdentifier.getText();
		String strsDomain 		= cbxDomain.selectedKey();
		String strsSurname		= tbxSurname.getText();
		String strsFirstname	= tbxFirstname.getText();
		
		
		String strsBirthdate = datBirthdate.getDateString();
		String strsBirthplace = tbxBirthPlace.getText();
		String strsSex = cbxSex.selectedKey();
		
		//Validate
		boolean bolIsValid = true;
		// Nothing in this method adds to this string, so the call below always empties
		// htmlValidation. Missing fields are shown only through the label styles.
		String strValidationResult = "";
		
	      // All seven checks always run, with no early exit, so every empty required field is
	      // marked in one pass. Only null or "" fails a check; text made only of spaces counts as
	      // filled. addStyleName adds "header6_invalid" beside the label's other style names, and
	      // removeStyleName drops only "header6_invalid". A label that fails once and later passes
	      // therefore keeps its other style names.
	      if (strsIdentifier!=null && !strsIdentifier.equals("")) lblIdentifier.removeStyleName("header6_invalid"); 
	      else {lblIdentifier.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsDomain!=null && !strsDomain.equals("")) lblDomain.removeStyleName("header6_invalid"); 
	      else {lblDomain.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsSurname!=null && !strsSurname.equals("")) lblSurname.removeStyleName("header6_invalid"); 
	      else {lblSurname.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsFirstname!=null && !strsFirstname.equals("")) lblFirstname.removeStyleName("header6_invalid"); 
	      else {lblFirstname.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsBirthdate!=null && !strsBirthdate.equals("")) lblBirthdate.removeStyleName("header6_invalid"); 
	      else {lblBirthdate.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsBirthplace!=null && !strsBirthplace.equals("")) lblBirthPlace.removeStyleName("header6_invalid"); 
	      else {lblBirthPlace.addStyleName("header6_invalid");bolIsValid = false;}
	      
	      if (strsSex!=null && !strsSex.equals("")) lblSex.removeStyleName("header6_invalid"); 
	      else {lblSex.addStyleName("header6_invalid");bolIsValid = false;}
	      
		
		
		// This runs on every validation, so any earlier content of htmlValidation is removed here.
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	} //#)
    
    
    
   /**********************************************************************************
	***  clearStyles
	**********************************************************************************/
	private void clearStyles() throws Exception
	{ //#(
		// Only the seven required labels can carry this style, because validate sets it on no
		// other label.
		lblIdentifier.removeStyleName("header6_invalid");
	    lblDomain.removeStyleName("header6_invalid");
	    lblSurname.removeStyleName("header6_invalid");
	    lblFirstname.removeStyleName("header6_invalid");
	    lblBirthdate.removeStyleName("header6_invalid");
	    lblBirthPlace.removeStyleName("header6_invalid");
	    lblSex.removeStyleName("header6_invalid");
	} //#)
    
   /**********************************************************************************
	***  reset.
	**********************************************************************************/
	public void reset() throws Exception 
	{ //#(
		//Patient Tab
		objPatient = new EhrPatientClientDto();
		tbxIdentifier.setText("");
		((ValueSetDataProvider) cbxDomain.getDataProvider()).clearSelection();
		tbxAddress.setText("");
		tbxSurname.setText("");
		tbxFirstname.setText("");
		datBirthdate.resetDate();
		tbxBirthPlace.setText("");
		tbxCity.setText("");
		tbxCountry.setText("");
		tbxPhone.setText("");
		tbxPostalcode.setText("");
		tbxMail.setText("");
		htmlValidation.setHTML("");
		tbxState.setText("");
		tbxPrefix.setText("");
		((ValueSetDataProvider) cbxSex.getDataProvider()).clearSelection();
		
		// This runs last so that the labels lose any invalid marking from an earlier validate once
		// the fields are emptied.
		clearStyles();
	} //#)
	
   /**********************************************************************************
	***  changeLanguage
	**********************************************************************************/
	protected void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties languageProperties) 
	{ //#(

		//Patient
		lblTitle.setText(languageProperties.getString(strLabelPrefix + "header"));
		// The required flag is appended after the translated text, so it shows the same in every
		// language.
		lblIdentifier .setText(languageProperties.getString(strLabelPrefix + "identifier") + strRequiredFlag);
		lblDomain.setText(languageProperties.getString(strLabelPrefix + "domain") + strRequiredFlag); 
		lblSurname.setText(languageProperties.getString(strLabelPrefix + "surname") + strRequiredFlag);
		lblFirstname.setText(languageProperties.getString(strLabelPrefix + "firstname") + strRequiredFlag);
		lblPrefix.setText(languageProperties.getString(strLabelPrefix + "prefix")); 
		lblSex.setText(languageProperties.getString(strLabelPrefix + "sex") + strRequiredFlag);
		lblBirthdate.setText(languageProperties.getString(strLabelPrefix + "birthdate") + strRequiredFlag);
		lblBirthPlace.setText(languageProperties.getString(strLabelPrefix + "birthPlace") + strRequiredFlag);
		lblAddress.setText(languageProperties.getString(strLabelPrefix + "address"));
		lblPostalcode.setText(languageProperties.getString(strLabelPrefix + "postalCode"));
		lblCity.setText(languageProperties.getString(strLabelPrefix + "city"));
		lblCountry.setText(languageProperties.getString(strLabelPrefix + "country"));
		lblState.setText(languageProperties.getString(strLabelPrefix + "state"));
		lblPhone.setText(languageProperties.getString(strLabelPrefix + "phone"));
		lblMail.setText(languageProperties.getString(strLabelPrefix + "mail"));
				
		
	} //#)
	
	/**********************************************************************************
	 *** LanguageChangeListener methods.
	 **********************************************************************************/
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection,
			LanguageProperties objLanguageProperties) 
	{ //#(	
		// On the initial receive only the labels are translated; the combo texts are updated only
		// from onLanguageChange.
		changeLanguage(strSelectedLanguage, objDirection, objLanguageProperties);			
	} //#)
	
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection,
			LanguageProperties objLanguageProperties) 
	{ //#(		
		// This must run before the two combo calls below, because they read lblDomain and lblSex
		// after this call has set them, so the combos receive the translated caption with the
		// required flag already appended.
		changeLanguage(strSelectedLanguage, objDirection, objLanguageProperties);
		cbxDomain.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblDomain.getText());
		cbxSex.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblSex.getText());
	} //#)
	
} //#)
