package com.lanbelor.gwt.ehr.gui.client.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientImage;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientPhotoWebCam;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestion;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePicker;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDateTimePicker;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.textbox.SpiritEmailTextBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.ProtectionIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed as one row and two columns: cell (0,0) holds leftGrid and cell (0,1) holds rightGrid, and
 * subclasses add rows to those two inner grids one at a time.
 */
public abstract class PatientDataBase extends Grid implements LanguageChangeListener {

	/**
	 * internal data
	 */
	protected Grid leftGrid = null, rightGrid = null;

	/**
	 * description labels
	 */
	protected Label labelNameHeader = null;
	/**
	 * Field captions. changeLanguage appends " *" to a caption when its field is required, and
	 * isValidValue strips " *" and ":" again before it uses the caption in a warning.
	 */
	protected Label labelDegree = null, labelSurname = null, labelGivenName = null, labelFatherGivenName = null, labelMiddleName = null, labelMaidenName = null;
	protected Label labelBirthdate = null, labelBirthPlace = null, labelSex = null;
	protected Label labelAddressHeader = null;
	protected Label labelStreetAddress = null, labelCity = null, labelZipCode = null,labelCountry=null, labelState=null;
	protected Label labelPrivateHeader = null;
	protected Label labelNationality = null, labelCitizenship = null, labelEthnicity=null;
	protected Label labelMaritalStatus = null, labelReligion = null, labelPatientProtection = null;
	protected Label labelContactHeader = null;
	protected Label labelHomePhone = null, labelBusinessPhone = null;
	protected Label labelEMailHome = null, labelEMailBusiness = null;
	protected Label labelDayOfDeath = null;
	protected Label labelLastUpdate = null;
	/**
	 * View-mode value labels. Each starts empty, and setTextToLabel leaves a label unchanged when
	 * it is given null, so only clearInterface resets them.
	 */
	protected Label labelDataDegree = null, labelDataSurname = null, labelDataGivenName = null, labelDataFatherGivenName = null, labelDataMiddleName=null, labelDataMaidenName=null;
	protected Label labelDataBirthDate = null, labelDataBirthPlace = null, labelDataSex = null;
	protected Label labelDataStreetAddress = null, labelDataCity = null, labelDataZipCode=null, labelDataCountry=null, labelDataState=null;
	protected Label labelDataNationality = null, labelDataCitizenship = null, labelDataEthnicity=null, labelDataMaritalStatus=null, labelDataReligion=null, labelDataPatientProtection=null;
	protected Label labelDataHomePhone = null, labelDataBusinessPhone = null, labelDataEMailHome = null, labelDataEMailBusiness=null, labelDataDayOfDeath=null, labelDataLastUpdate=null;

	/**
	 * Edit-mode text fields, each made by createDataEdit, so each is 300px wide and accepts at
	 * most 64 characters.
	 */
	protected TextBox textBoxDegree = null, textBoxSurname = null, textBoxGivenName = null, textBoxFatherGivenName = null, textBoxMiddleName = null, textBoxMaidenName = null;
	protected SpiritDateTimePicker dateTimePickerBirthdate = null;
	protected TextBox textBoxBirthPlace = null;
	protected SpiritValueSetListBox listBoxGender = null;

	protected TextBox textBoxStreetAddress = null;
	protected SpiritSortableListBox listBoxCountry = null;
	/**
	 * textBoxState and listBoxState both edit the state, and only one of them sits in the state
	 * cell at a time. The list is used when its value set has more than one item, and the
	 * free-text box is used otherwise.
	 */
	protected TextBox textBoxState = null;
	/**
	 * createStateComboBox replaces this instance on every non-empty country change, so code that
	 * needs the current list must read the field again and not keep an old reference.
	 */
	protected SpiritValueSetListBox listBoxState = null;
	/**
	 * createCitySuggestBox replaces this box whenever the country or state changes, and each
	 * replacement gets a new oracle tied to that country and state.
	 */
	protected CitySuggestBox suggestBoxCity = null;
	protected TextBox textBoxZipCode = null;

	protected SpiritSortableListBox listBoxNationality = null, listBoxCitizenship = null;
	/**
	 * Never placed in a grid. It only loads the nationality value set, and its listener copies the
	 * loaded items into the country, citizenship and nationality lists.
	 */
	protected SpiritValueSetListBox countryProviderListBox = null;
	protected SpiritValueSetListBox listBoxEthnicity = null, listBoxMaritalStatus = null, listBoxReligion = null;
	/**
	 * Holds a blank first item followed by one item per ProtectionIndicator constant.
	 */
	protected SpiritListBox listBoxPatientProtection = null;

	protected TextBox textBoxHomePhone = null, textBoxBusinessPhone = null;
	protected SpiritEmailTextBox textBoxEMailHome = null, textBoxEMailBusiness = null;
	protected SpiritDateTimePicker dateTimePickerDayOfDeath = null;

	/**
	 * PatientPhoto
	 */
	protected Label labelPhotoHeader = null;
	protected PatientImage patientPhoto = null;
	/**
	 * Column of photo controls: the upload form, then the webcam button when the browser offers
	 * getUserMedia, then the clear button, so it has three rows or two.
	 */
	protected Grid gridUploadWebcam = null;
	/**
	 * The upload form's submit handler reads this field to check that a file was chosen, so the
	 * field must be set before any submit.
	 */
	private SpiritFileUpload uploadPhoto = null;
	private Button buttonUpload = null;
	private Button buttonWebcam = null;
	private Button buttonClearPhoto = null;

	/**
	 * default data
	 */
	protected List<String> mandatoryPatientData = null;
	/**
	 * Read from configuration in the constructor and applied only when setPatientData receives
	 * null.
	 */
	private String defaultCountry = null, defaultNationality = null, defaultCitizenship = null;
	/**
	 * One editor per configured ID classification. Each editor's domain string is matched against
	 * the authority universal ID of the patient's PIDs.
	 */
	private List<HealthcardID> healthcardIDs = null;
	
	/**
	 * internal data
	 */
	private EhrPatientClientDto patientDto = null;
	/**
	 * Set by changeLanguage and passed to every popup and value-set load; all three are null until
	 * the first language callback.
	 */
	private String selectedLanguageCode = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;

	/**
	 * Implemented by subclasses to switch every cell between label and editor; the argument-less
	 * changeToEdit and changeToView below call these with false.
	 */
	abstract public void changeToEdit(boolean rewrite);
	abstract public void changeToView(boolean rewrite);

	/**
	 * Rows of the state and city value cells in leftGrid. createStateComboBox,
	 * createCitySuggestBox and setPatientData write into column 1 of these rows, so the rows must
	 * already exist in leftGrid before the country changes or data is loaded.
	 */
	abstract public int getStatePosition();
	abstract public int getCityPosition();

	/**
	 * Reads the configuration, creates all captions, labels and editors, links the configured
	 * health cards to the given PIDs, and starts the country value set. Configuration lookups
	 * happen first because later steps use healthcardIDs.
	 */
	public PatientDataBase(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
		// The outer grid has one row and two columns, holding the left and right column grids.
		super(1, 2);

		this.setCellSpacing(0);
		this.setCellPadding(0);

		// Each configured value is a string code that is later matched with contains. For example,
		// getPatient checks "1" for the family name, and a health card is required when its domain
		// string is in this list.
		String[] requiredData = portalConfiguration.getStringMultiValue(new String[] { "Patient Registration", "Required Fields" }, "RequiredPatientData");
		this.mandatoryPatientData = new ArrayList<String>();
		for (String required : requiredData) {
			mandatoryPatientData.add(required);
		}

		this.defaultCountry = portalConfiguration.getStringValue(new String[] { "Patient Registration", "Patient Default Data" }, "Default Country");
		this.defaultNationality = portalConfiguration.getStringValue(new String[] { "Patient Registration", "Patient Default Data" }, "Default Nationality");
		this.defaultCitizenship = portalConfiguration.getStringValue(new String[] { "Patient Registration", "Patient Default Data" }, "Default Citizenship");

		// Each ID classification entry becomes a HealthcardID only when both "ID Name" and "ID"
		// are non-empty. The "ID" value becomes the card's domain.
		ConfigEntry[] entries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[] { "Patient Registration", "Patient ID Classification" }, "ID Name");

		healthcardIDs = new ArrayList<PatientDataBase.HealthcardID>();
		for (int i = 0; i < entries.length; i++) {
			String idName = entries[i].getStringValue("ID Name");
			if (idName == null || idName.length() == 0)
				continue;
			String id = entries[i].getStringValue("ID");
			// The regex may be null or blank, and HealthcardID.validate then accepts any value.
			String valiationRegex = entries[i].getStringValue("ID Validation");
			if (id != null && id.length() != 0) {
				healthcardIDs.add(new HealthcardID(idName, id, valiationRegex));
			}
		}

		// Both inner grids start with zero rows. setLeftColumnWidget and setRightColumnWidget grow
		// them to row+1 as rows are placed.
		leftGrid = new Grid(0, 0);
		rightGrid = new Grid(0, 0);

		this.setWidget(0, 0, leftGrid);
		this.setWidget(0, 1, rightGrid);

		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);

		// English defaults that stay visible until changeLanguage replaces them with translated
		// text.
		labelNameHeader = new Label("Patient");
		labelNameHeader.setStyleName("label_title");

		// createDescriptionLabel appends ":" only when the text lacks it, so these literals pass
		// through unchanged.
		labelDegree = createDescriptionLabel("Title:");
		labelSurname = createDescriptionLabel("Familyname:");
		labelGivenName = createDescriptionLabel("Givenname:");
		labelFatherGivenName = createDescriptionLabel("Father givenname:");
		labelMiddleName = createDescriptionLabel("Middlename:");
		labelMaidenName = createDescriptionLabel("Maidenname:");
		labelBirthdate = createDescriptionLabel("Birthdate:");
		labelBirthPlace = createDescriptionLabel("Place of Birth:");
		labelSex = createDescriptionLabel("Sex:");

		labelAddressHeader = new Label("Address");
		labelAddressHeader.setStyleName("label_title");
		labelStreetAddress = createDescriptionLabel("Address:");
		labelCity = createDescriptionLabel("City:");
		labelZipCode = createDescriptionLabel("Zip code:");
		labelCountry = createDescriptionLabel("Country:");
		labelState = createDescriptionLabel("State:");
		

		labelPrivateHeader = new Label("Private");
		labelPrivateHeader.setStyleName("label_title");
		labelCitizenship = createDescriptionLabel("Citizenship:");
		labelNationality = createDescriptionLabel("Nationality:");
		labelEthnicity=createDescriptionLabel("Ethnicity:");
		labelMaritalStatus = createDescriptionLabel("Family status:");
		labelReligion = createDescriptionLabel("Religion:");
		labelPatientProtection = createDescriptionLabel("Protection Indicator:");

		labelContactHeader = new Label("Contact");
		labelContactHeader.setStyleName("label_title");
		labelHomePhone = createDescriptionLabel("Phone private:");
		labelBusinessPhone = createDescriptionLabel("Phone business:");
		labelEMailHome = createDescriptionLabel("Mail private:");
		labelEMailBusiness = createDescriptionLabel("Mail business:");
		labelDayOfDeath = createDescriptionLabel("Day of death:");
		labelLastUpdate = createDescriptionLabel("Last update:");

		labelPhotoHeader = new Label("PatientPhoto");
		labelPhotoHeader.setStyleName("label_title");

		labelDataDegree = createDataLabel("");
		labelDataSurname = createDataLabel("");
		labelDataGivenName = createDataLabel("");
		labelDataFatherGivenName = createDataLabel("");
		labelDataMiddleName = createDataLabel("");
		labelDataMaidenName = createDataLabel("");
		labelDataBirthDate = createDataLabel("");
		labelDataBirthPlace = createDataLabel("");
		labelDataSex = createDataLabel("");
		labelDataStreetAddress = createDataLabel("");
		labelDataCity = createDataLabel("");
		labelDataZipCode = createDataLabel("");
		labelDataCountry = createDataLabel("");
		labelDataState= createDataLabel("");
		labelDataNationality = createDataLabel("");
		labelDataCitizenship = createDataLabel("");
		labelDataEthnicity= createDataLabel("");
		labelDataMaritalStatus = createDataLabel("");
		labelDataReligion = createDataLabel("");
		labelDataPatientProtection = createDataLabel("");
		labelDataHomePhone = createDataLabel("");
		labelDataBusinessPhone = createDataLabel("");
		labelDataEMailHome = createDataLabel("");
		labelDataEMailBusiness = createDataLabel("");
		labelDataDayOfDeath = createDataLabel("");
		labelDataLastUpdate = createDataLabel("");

		// Starts without a patient. The picture is filled later by setPatient, the upload result,
		// or the webcam dialog.
		patientPhoto = new PatientImage(null);

		buttonClearPhoto = new Button("clear");
		buttonClearPhoto.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Clears only the displayed picture by giving the image a fresh DTO with no photo;
				// patientDto is not touched. getPatient later copies the image's photo back into
				// the DTO, so the clear takes effect when the data is read out.
				EhrPatientClientDto patient = new EhrPatientClientDto();
				patient.setBase64Photo(null);
				patientPhoto.setPatient(patient);
			}
		});

		buttonWebcam = new Button("WebCam");
		buttonWebcam.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Each click opens a new webcam dialog that writes into patientPhoto. It passes
				// the current language, which is null before the first language callback.
				new PatientPhotoWebCam(patientPhoto, language);
			}
		});

		// The webcam button is added only when hasGetUserMedia reports browser support, which
		// decides whether the grid has three rows or two.
		if (hasGetUserMedia()) {
			gridUploadWebcam = new Grid(3, 1);
			gridUploadWebcam.setWidget(0, 0, getPhotoUpload());
			gridUploadWebcam.setWidget(1, 0, buttonWebcam);
			gridUploadWebcam.setWidget(2, 0, buttonClearPhoto);
		} else {
			gridUploadWebcam = new Grid(2, 1);
			gridUploadWebcam.setWidget(0, 0, getPhotoUpload());
			gridUploadWebcam.setWidget(1, 0, buttonClearPhoto);
		}

		textBoxDegree = createDataEdit();
		textBoxSurname = createDataEdit();
		textBoxGivenName = createDataEdit();
		textBoxFatherGivenName = createDataEdit();
		textBoxMiddleName = createDataEdit();
		textBoxMaidenName = createDataEdit();
		// The boolean is createDateEdit's ascending flag, passed as the picker's first argument:
		// true for the birth date and false for the day of death.
		dateTimePickerBirthdate = createDateEdit(true);
		textBoxBirthPlace = createDataEdit();
		listBoxGender = new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Gender);
		listBoxGender.setWidth("300px");

		textBoxStreetAddress = createDataEdit();

		// The returned list already has a change handler that rebuilds the state list and the city
		// box for the chosen country.
		listBoxCountry = createCountryStateCombinationCombobox();
		textBoxState = createDataEdit();
		// Initial state list with no country filter; the first country change replaces it.
		listBoxState = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality);
		listBoxState.setWidth("300px");
		
		// The first city box has no country, so its oracle makes no server call until a country is
		// chosen and the box is rebuilt.
		suggestBoxCity = createSuggestEdit(null, null) ;
		textBoxZipCode = createDataEdit();

		// Citizenship, nationality and country lists start empty, and the countryProviderListBox
		// listener fills them once the value set loads.
		listBoxCitizenship = new SpiritSortableListBox("listBoxCitizenship", false, null);
		listBoxCitizenship.setWidth("300px");

		listBoxNationality = new SpiritSortableListBox("listBoxNationality", false, null);
		listBoxNationality.setWidth("300px");

		listBoxEthnicity=new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Ethnicity);
		listBoxEthnicity.setWidth("300px");
		listBoxMaritalStatus = new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.MaritalStatus);
		listBoxMaritalStatus.setWidth("300px");
		listBoxReligion = new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Religion);
		listBoxReligion.setWidth("300px");

		// The blank first item lets "no indicator" be selected. setRemotePatientData selects it
		// when the DTO has no indicator, and clearInterface selects it by index 0.
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		items.add(new SpiritListBoxItem("", "", null));
		ProtectionIndicator[] pis = ProtectionIndicator.values();
		for (ProtectionIndicator pi : pis) {
			// Each item's value is the constant's V3 code, its text is the constant name, and the
			// constant itself is attached.
			items.add(new SpiritListBoxItem(pi.getV3Code(), pi.name(), pi));
		}
		listBoxPatientProtection = new SpiritListBox("patientProtection", false, items);
		listBoxPatientProtection.setWidth("300px");

		textBoxHomePhone = createDataEdit();
		textBoxBusinessPhone = createDataEdit();
		textBoxEMailHome = new SpiritEmailTextBox("patientEmailHome");
		textBoxEMailHome.setWidth("300px");
		textBoxEMailBusiness = new SpiritEmailTextBox("patientEmailBusiness");
		textBoxEMailBusiness.setWidth("300px");
		dateTimePickerDayOfDeath = createDateEdit(false);

		// Links each configured health card to the passed PID whose domain UID equals the card's
		// domain, so updateCard has a PID to fill in and add. If several PIDs match one card, the
		// last one wins.
		if (hcPids != null) {
			for (EhrPIDClientDto hcPid : hcPids) {
				EhrDomainClientDto domain = hcPid.getDomain();
				for (HealthcardID healthcardID : healthcardIDs) {
					if (healthcardID.getDomain().equals(domain.getAuthUniversalID())) {
						healthcardID.setEhrPIDClientDto(hcPid);
					}
				}
			}
		}

		// Must run after the country, citizenship and nationality lists exist, because its
		// listener fills them. changeLanguage later calls the provider's onLanguageChange with the
		// current language.
		initializeCountryValueSet();
	}

	/**
	 * Builds a multipart POST form whose server reply is the uploaded photo as base64 text, which
	 * is then shown in patientPhoto.
	 */
	private Grid getPhotoUpload() {
		Grid uploadGrid = new Grid(1, 1);

		FormPanel uploadForm = new FormPanel();
		uploadForm.setHeight("1");
		uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
		uploadForm.setMethod(FormPanel.METHOD_POST);
		uploadForm.setAction(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadPatientPhoto");
		uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {
			@Override
			public void onSubmit(FormPanel.SubmitEvent event) {
				// Cancels the submit and shows a warning when no file is chosen, so an empty form
				// is never posted.
				if (uploadPhoto.getFilename().length() == 0) {
					new SpiritMessagePopup(true).showWarning("report.choose.upload.file", null, language, direction);
					event.cancel();
				}
			}
		});
		uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				String result = event.getResults();
				// The reply is checked case-insensitively. Either login-failure marker opens the
				// re-login popup in place of an error message.
				if (result.toLowerCase().contains("USR_VALIDATION_FAILED".toLowerCase()) || result.toLowerCase().contains("USER_IS_NULL".toLowerCase())) {
					LoginRedirectPopup.getInstance().showReLogin(language, direction);
				} else {
					// Any reply containing "exception" or "error" is treated as a failed upload,
					// and the raw reply is shown as the error detail.
					if (result.toLowerCase().contains("exception") || result.toLowerCase().contains("error")) {
						new SpiritMessagePopup(true).showError("report.document.upload.failed", result, null, language, direction);
					} else {
						// Otherwise the reply is the base64 image, possibly wrapped in markup.
						// Exact "<pre>" and "</pre>" are removed, and then everything up to the
						// first ">" is dropped. For example, "<pre class=x>XYZ</pre>" becomes
						// "<pre class=x>XYZ" and then "XYZ". With no ">", indexOf gives -1, so
						// substring(0) keeps the whole text.
						String plainBase64 = result.replace("<pre>", "").replace("</pre>", "");
						plainBase64 = plainBase64.substring(plainBase64.indexOf(">") + 1, plainBase64.length());
						patientPhoto.setBase64Photo(plainBase64);
					}
				}
			}
		});

		// The upload widget is bound to the form. The input's name "uploadPhotoElement" is the
		// name of the multipart part the server receives.
		uploadPhoto = new SpiritFileUpload(uploadForm);
		FileUpload photoFileUpload = uploadPhoto.getFileUpload();
		photoFileUpload.setWidth("300px");
		photoFileUpload.setName("uploadPhotoElement");
		uploadForm.add(uploadPhoto);

		uploadGrid.setWidget(0, 0, uploadForm);
		uploadGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);

		return uploadGrid;
	}


	/**
	 * JSNI check on the browser window's navigator for the standard or any vendor-prefixed
	 * getUserMedia; "!!" turns the function-or-undefined result into a boolean.
	 */
	public static native boolean hasGetUserMedia() /*-{
		return !!($wnd.navigator.getUserMedia || $wnd.navigator.webkitGetUserMedia || $wnd.navigator.mozGetUserMedia || $wnd.navigator.msGetUserMedia);
	}-*/;


	/**
	 * Creates the hidden nationality value-set list whose loaded items feed all three country-type
	 * lists.
	 */
	private void initializeCountryValueSet() {
		countryProviderListBox = new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Nationality);
		countryProviderListBox.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				// Each list's selected value is saved before the refill and restored after it. A
				// default or patient value set before the items arrived, or before a language
				// reload, therefore stays selected when that value exists in the new items.
				String value = listBoxCountry.getSelectedValue();
				listBoxCountry.initListBox(items);
				listBoxCountry.setSelectedValue(value);
				value = listBoxCitizenship.getSelectedValue();
				listBoxCitizenship.initListBox(items);
				listBoxCitizenship.setSelectedValue(value);
				value = listBoxNationality.getSelectedValue();
				listBoxNationality.initListBox(items);
				listBoxNationality.setSelectedValue(value);
			}
		});
	}

	/**
	 * Adds a trailing ":" when missing, e.g. "Title" becomes "Title:", and styles the label bold.
	 */
	private Label createDescriptionLabel(String label_text) {
		if (!label_text.endsWith(":"))
			label_text = label_text + ":";
		Label label = new Label(label_text);
		label.setStyleName("label_normal_bold");
		return label;
	}

	private Label createDataLabel(String label_text) {
		Label label = new Label(label_text);
		label.setStyleName("label_normal");
		return label;
	}

	/**
	 * Every plain edit field shares the same width and the 64-character limit.
	 */
	private TextBox createDataEdit() {
		TextBox text_box = new TextBox();
		text_box.setWidth("300px");
		text_box.setMaxLength(64);
		return text_box;
	}

	/**
	 * The new box's oracle keeps country and state, and the box itself keeps neither.
	 */
	private CitySuggestBox createSuggestEdit(String country, String state) {
		CitySuggestBox suggestBox = new CitySuggestBox(new CitySuggestOracle(country, state));
		return suggestBox;
	}

	/**
	 * Only the first flag varies; the other four picker options are fixed for every date field
	 * here.
	 */
	private SpiritDateTimePicker createDateEdit(boolean ascending) {
		SpiritDateTimePicker date = new SpiritDateTimePicker(ascending, true, false, false, false);
		date.setWidth("300px");
		return date;
	}

	/**
	 * The final local shadows the field of the same name. It is the instance returned and assigned
	 * to the field, so the handler reads the same list the form shows.
	 */
	private SpiritSortableListBox createCountryStateCombinationCombobox() throws Exception {
		final SpiritSortableListBox listBoxCountry = new SpiritSortableListBox("listBoxCountry", false, null);
		listBoxCountry.setWidth("300px");
		listBoxCountry.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				String selectedCountry = listBoxCountry.getSelectedValue();
				createStateComboBox(selectedCountry);
			}
		});
		return listBoxCountry;
	}

	/**
	 * Rebuilds the state list for the given country, chooses list or text box for the state cell
	 * once items load, and rebuilds the city box.
	 */
	private void createStateComboBox(final String country) {
		try {
			Map<String, String> filter = new HashMap<String, String>();
			// With no country, the state cell goes back to the free-text box, the current list is
			// cleared, and the city box is rebuilt without a country, which turns off server
			// suggestions.
			if (country == null || country.length() == 0) {
				leftGrid.setWidget(getStatePosition(), 1, textBoxState);
				listBoxState.clear();
				createCitySuggestBox(null, null);
				return;
			}
			filter.put("state", country);
			// A new instance on each call. Handlers already attached to earlier instances keep
			// referring to the field, which now points at this one.
			listBoxState = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality);
			listBoxState.setWidth("300px");
			// The value set is filtered with key "state" set to the country code.
			listBoxState.setFilter(filter);
			listBoxState.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
				@Override
				public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
					// The list is taken out of the grid first, then the cell gets the list only
					// when it loaded more than one item, and the text box otherwise. For example,
					// a list holding a single item leads to the text box.
					leftGrid.remove(listBoxState);
					if (listBoxState != null && listBoxState.getItemCount() > 1) {
						leftGrid.setWidget(getStatePosition(), 1, listBoxState);
					} else {
						leftGrid.setWidget(getStatePosition(), 1, textBoxState);
					}
				}
			});
			listBoxState.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					// A state choice rebuilds the city box, narrowed to both the country and that
					// state.
					String state = listBoxState.getSelectedValue();
					createCitySuggestBox(country, state);
				}
			});
			// Starts the load in the current language; the listener above runs once the items
			// arrive.
			listBoxState.onLanguageChange(selectedLanguageCode, direction, language);			
			// Rebuilds the city box at once with only the country. A null state makes
			// createCitySuggestBox keep the city already typed.
			createCitySuggestBox(country, null);
		} catch (Exception e) {
			e.printStackTrace();
			listBoxState.clear();
		}
	}

	/**
	 * Replaces suggestBoxCity with a box for the given country and state, attaches its handlers,
	 * places it in the city cell and returns it.
	 */
	private CitySuggestBox createCitySuggestBox(String country, String state) {
		String tmpCityCode = null;
		String tmpCityLabel = null;
		// The previous code and text are carried over only when state is null, as on a country
		// change. After a state choice the new box starts empty.
		if (suggestBoxCity != null && state == null) {
			tmpCityCode = suggestBoxCity.getCityCode();
			tmpCityLabel = suggestBoxCity.getText();
		}
		suggestBoxCity = createSuggestEdit(country, state);
		// getCityCode falls back to the text, so whenever an old box existed both values are
		// non-null. For example, typed text "abc" with no chosen suggestion is restored as both
		// code and text "abc".
		if (tmpCityCode != null && tmpCityLabel != null) {
			suggestBoxCity.setCityCode(tmpCityCode);
			suggestBoxCity.setText(tmpCityLabel);
		}
		suggestBoxCity.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
			public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {
				// A picked suggestion sets the visible text and the city code, and selects the
				// suggestion's state in the current state list. The casts rely on the RPC
				// returning CitySuggestion objects.
				suggestBoxCity.setText(event.getSelectedItem().getDisplayString());
				suggestBoxCity.setCityCode(((CitySuggestion) event.getSelectedItem()).getCityCode());
				listBoxState.setSelectedValue(((CitySuggestion) event.getSelectedItem()).getState());
			}
		});
		suggestBoxCity.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				// Enter is stopped both as a GWT event and as a native event, so it does not reach
				// handlers or default actions outside the box.
				if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
					event.stopPropagation();
					event.getNativeEvent().stopPropagation();
					event.getNativeEvent().preventDefault();
				}
			}
		});
		suggestBoxCity.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				// Any key release drops the stored code, so getCityCode returns the visible text
				// until a suggestion is picked again.
				suggestBoxCity.setCityCode(null);
				if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
					event.stopPropagation();
					event.getNativeEvent().stopPropagation();
					event.getNativeEvent().preventDefault();
				}
			}
		});
		// The city cell must already exist in leftGrid at getCityPosition().
		leftGrid.setWidget(getCityPosition(), 1, suggestBoxCity);
		return suggestBoxCity;
	}

	/**
	 * resize sets the row count to row+1, which drops any rows below. Rows must therefore be
	 * placed in ascending order, or later rows are lost.
	 */
	protected void setLeftColumnWidget(int row, Label label, Widget widget) {
		leftGrid.resize(row + 1, 2);
		leftGrid.getCellFormatter().setWidth(row, 0, "200");
		leftGrid.getCellFormatter().setWidth(row, 1, "324");
		leftGrid.getCellFormatter().setHeight(row, 0, "20");
		leftGrid.setWidget(row, 0, label);
		// A null widget leaves the value cell empty, e.g. for section headers.
		if (widget != null)
			leftGrid.setWidget(row, 1, widget);
	}

	/**
	 * Same rules as setLeftColumnWidget, with a 300px value column.
	 */
	protected void setRightColumnWidget(int row, Label label, Widget widget) {
		rightGrid.resize(row + 1, 2);
		rightGrid.getCellFormatter().setWidth(row, 0, "200");
		rightGrid.getCellFormatter().setWidth(row, 1, "300");
		rightGrid.getCellFormatter().setHeight(row, 0, "20");
		rightGrid.setWidget(row, 0, label);
		if (widget != null)
			rightGrid.setWidget(row, 1, widget);
	}

	/**
	 * Shows a stored patient in the view labels and presets the pickers, health cards, state list
	 * and city box. A null DTO applies the configured defaults.
	 */
	public void setPatientData(EhrPatientClientDto patientDto) {
		this.patientDto = patientDto;
		// With no patient, a configured default country is selected and the state and city are
		// rebuilt as if the user had chosen it. Without a default country, the state list is just
		// cleared. Citizenship and nationality get their defaults even when these are null.
		if (patientDto == null) {
			if (defaultCountry != null && defaultCountry.length() != 0) {
				listBoxCountry.setSelectedValue(defaultCountry);
				createStateComboBox(defaultCountry);
			} else {
				listBoxState.clear();
			}
			listBoxCitizenship.setSelectedValue(defaultCitizenship);
			listBoxNationality.setSelectedValue(defaultNationality);
			return;
		}

		// Labels are written only for non-null values, so a null field keeps the label's earlier
		// text.
		setTextToLabel(patientDto.getDegree(), labelDataDegree);
		setTextToLabel(patientDto.getFamilyName(), labelDataSurname);
		setTextToLabel(patientDto.getGivenName(), labelDataGivenName);
		setTextToLabel(patientDto.getFatherGivenName(), labelDataFatherGivenName);
		setTextToLabel(patientDto.getMiddleName(), labelDataMiddleName);
		setTextToLabel(patientDto.getSecondFamilyName(), labelDataMaidenName);
		String birthdate = null;
		// The label shows the formatted date, and the picker gets the raw stored string.
		if (patientDto.getBirthdate() != null && patientDto.getBirthdate().length() != 0) {
			birthdate = EhrDateTimeFormater.parseDateTime(patientDto.getBirthdate());
			dateTimePickerBirthdate.setDateString(patientDto.getBirthdate());
		}
		setTextToLabel(birthdate, labelDataBirthDate);
		setTextToLabel(patientDto.getBirthPlace(), labelDataBirthPlace);
		// Sex is shown as the gender list's translated label for the stored code.
		setTextToLabel(listBoxGender.getTranslatedLabel(patientDto.getSex()), labelDataSex);

		// Each PID whose domain UID matches a card's domain writes its patient ID into that card,
		// which also updates the card's data label. PIDs without a domain are skipped.
		List<EhrPIDClientDto> pids = patientDto.getPid();
		if (pids != null) {
			for (EhrPIDClientDto pid : pids) {
				EhrDomainClientDto domain = pid.getDomain();
				if (domain != null) {
					String uid = domain.getAuthUniversalID();
					for (HealthcardID healthcardID : healthcardIDs) {
						if (healthcardID.getDomain().equals(uid)) {
							healthcardID.setText(pid.getPatientID());
						}
					}
				}
			}
		}

		setTextToLabel(patientDto.getStreetAddress(), labelDataStreetAddress);
		setTextToLabel(patientDto.getZip(), labelDataZipCode);
		// The three-argument form shows the list's item text for the stored code, or the raw code
		// when the list has no such value.
		setTextToLabel(patientDto.getCountry(), labelDataCountry, listBoxCountry);
		try {
			// The raw state goes into the text box and label first. A hidden list then loads the
			// states for the country, its items are copied into listBoxState, and the label is
			// upgraded to the translated name when the code is found.
			if (patientDto.getState() != null && patientDto.getState().length() != 0) {
				Map<String, String> filter = new HashMap<String, String>();
				if (patientDto.getCountry() != null)
					filter.put("state", patientDto.getCountry());
				textBoxState.setText(patientDto.getState());
				setTextToLabel(patientDto.getState(), labelDataState);
				// Used only to load items and never placed in a grid.
				final SpiritValueSetListBox tmpListBoxState = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality);
				tmpListBoxState.addItem("");
				tmpListBoxState.setWidth("300px");
				tmpListBoxState.setFilter(filter);
				
				tmpListBoxState.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
					@Override
					public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
						listBoxState.initListBox(items);
						// When the code is found, the list replaces whatever is in the state cell
						// unless that cell holds a Label (view mode). Otherwise the raw value and
						// the text box are used on the same terms.
						if(listBoxState.setSelectedValue(patientDto.getState())) {
							setTextToLabel(listBoxState.getSelectedLabel(), labelDataState);
							if(!(leftGrid.getWidget(getStatePosition(), 1) instanceof Label)) {								
								leftGrid.setWidget(getStatePosition(), 1, listBoxState);
							}
						} else{
							setTextToLabel(patientDto.getState(), labelDataState);
							if(!(leftGrid.getWidget(getStatePosition(), 1) instanceof Label)) {								
								leftGrid.setWidget(getStatePosition(), 1, textBoxState);
							}
						}
					}
				});
				tmpListBoxState.onLanguageChange(selectedLanguageCode, direction, language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		try {
			// Rebuilds the city box for the country and state, then looks up the city's display
			// name in the Cities value set filtered by key = the stored city code.
			if (patientDto.getCity() != null && patientDto.getCity().length() != 0) {
				final CitySuggestBox tmpSuggestBoxCity = createCitySuggestBox(patientDto.getCountry(), patientDto.getState());
				Map<String, String> filter = new HashMap<String, String>();
				filter.put("key", patientDto.getCity());
				final SpiritValueSetListBox tmpDataListBox = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Cities);
				tmpDataListBox.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
					@Override
					public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
						// When the lookup finds the code, the box keeps the code and shows the
						// translated name. When it does not, the raw stored value serves as both
						// code and text.
						if (tmpDataListBox.setSelectedValue(patientDto.getCity())) {
							tmpSuggestBoxCity.setCityCode(patientDto.getCity());
							tmpSuggestBoxCity.setText(tmpDataListBox.getSelectedLabel());
							setTextToLabel(tmpDataListBox.getSelectedLabel(), labelDataCity);							
						}else{
							tmpSuggestBoxCity.setCityCode(patientDto.getCity());
							tmpSuggestBoxCity.setText(patientDto.getCity());
							setTextToLabel(patientDto.getCity(), labelDataCity);		
						}
					}
				});
				tmpDataListBox.setFilter(filter);
				tmpDataListBox.onLanguageChange(selectedLanguageCode, direction, language);
			}
		} catch (Exception e) {
			e.printStackTrace();						
		}
		
		// Each coded field shows the matching list's item text, falling back to the raw code.
		setTextToLabel(patientDto.getNationality(), labelDataNationality, listBoxNationality);
		setTextToLabel(patientDto.getCitizenship(), labelDataCitizenship, listBoxCitizenship);
		setTextToLabel(patientDto.getEthnicGroup(), labelDataEthnicity, listBoxEthnicity);
		setTextToLabel(patientDto.getMaritalStatus(), labelDataMaritalStatus, listBoxMaritalStatus);
		setTextToLabel(patientDto.getReligion(), labelDataReligion, listBoxReligion);
		setTextToLabel(patientDto.getProtectionIndicator(), labelDataPatientProtection, listBoxPatientProtection);
		setTextToLabel(patientDto.getHomePhone(), labelDataHomePhone);
		setTextToLabel(patientDto.getBusinessPhone(), labelDataBusinessPhone);
		setTextToLabel(patientDto.getEmailHome(), labelDataEMailHome);
		setTextToLabel(patientDto.getEmailBusiness(), labelDataEMailBusiness);
		String death = null;
		if (patientDto.getDeathdate() != null && patientDto.getDeathdate().length() != 0) {
			death = EhrDateTimeFormater.parseDateTime(patientDto.getDeathdate());
			dateTimePickerDayOfDeath.setDateString(patientDto.getDeathdate());
		}
		setTextToLabel(death, labelDataDayOfDeath);
		// The last-update time is always formatted with its time zone and then written to the
		// label.
		String update = EhrDateTimeFormater.formatDateWithTimeZone(patientDto.getLastUpdtateTime());
		setTextToLabel(update, labelDataLastUpdate);

		patientPhoto.setPatient(patientDto);
	}

	/**
	 * Loads a patient into the edit widgets without a view switch. Only the city label, from the
	 * async lookup, and the last-update label change among the view labels.
	 */
	public void setRemotePatientData(EhrPatientClientDto patient_dto) {
		patientDto = patient_dto;

		setValueToEdit(patient_dto.getDegree(), textBoxDegree);
		setValueToEdit(patient_dto.getFamilyName(), textBoxSurname);
		setValueToEdit(patient_dto.getGivenName(), textBoxGivenName);
		setValueToEdit(patient_dto.getFatherGivenName(), textBoxFatherGivenName);
		setValueToEdit(patient_dto.getMiddleName(), textBoxMiddleName);
		setValueToEdit(patient_dto.getSecondFamilyName(), textBoxMaidenName);
		// The picker receives the raw birth date string, which may be null.
		dateTimePickerBirthdate.setDateString(patient_dto.getBirthdate());
		setValueToEdit(patient_dto.getBirthPlace(), textBoxBirthPlace);
		listBoxGender.setSelectedValue(patient_dto.getSex());

		List<EhrPIDClientDto> pids = patient_dto.getPid();
		if (pids != null) {
			for (EhrPIDClientDto pid : pids) {
				EhrDomainClientDto domain = pid.getDomain();
				String id = pid.getPatientID();
				if (domain != null) {
					String uid = domain.getAuthUniversalID();
					for (HealthcardID healthcardID : healthcardIDs) {
						if (healthcardID.getDomain().equals(uid)) {
							healthcardID.setText(id);
						}
					}
				}
			}
		}

		setValueToEdit(patient_dto.getStreetAddress(), textBoxStreetAddress);
		// Only the selection changes here. createStateComboBox is not called, so the existing
		// state list is re-filtered below.
		listBoxCountry.setSelectedValue(patient_dto.getCountry());
		try {
			Map<String, String> filter = new HashMap<String, String>();
			// An empty or missing country still sets the "state" filter, to "".
			if (patient_dto.getCountry() != null && patient_dto.getCountry().length() != 0)
				filter.put("state", patient_dto.getCountry());
			else
				filter.put("state", "");
			listBoxState.setFilter(filter);
			listBoxState.onLanguageChange(selectedLanguageCode, direction, language);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		// The text box always gets the raw state, whichever state widget is shown.
		setValueToEdit(patient_dto.getState(), textBoxState);
		// Looks up the city's name filtered by country ("state") and by state ("municipality")
		// when present. The result sets the city box's code and tooltip and the city label, but
		// not the box text.
		try {
			Map<String, String> filter = new HashMap<String, String>();
				if (patient_dto.getCountry() != null && patient_dto.getCountry().length() != 0)
					filter.put("state", patient_dto.getCountry());
				if (patient_dto.getState() != null && patient_dto.getState().length() != 0)
					filter.put("municipality", patient_dto.getState());
				final SpiritValueSetListBox tmpDataListBox = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Cities);
				tmpDataListBox.setFilter(filter);
				tmpDataListBox.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
					@Override
					public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
						tmpDataListBox.setSelectedValue(patient_dto.getCity());
						suggestBoxCity.setCityCode(patient_dto.getCity());
						setTextToLabel(tmpDataListBox.getSelectedLabel(), labelDataCity);
						suggestBoxCity.setTitle(tmpDataListBox.getSelectedLabel());
					}
				});
				tmpDataListBox.onLanguageChange(selectedLanguageCode, direction, language);
		} catch (Exception e) {
			e.printStackTrace();						
		}
		
		setValueToEdit(patient_dto.getZip(), textBoxZipCode);

		listBoxNationality.setSelectedValue(patient_dto.getNationality());
		listBoxCitizenship.setSelectedValue(patient_dto.getCitizenship());
		listBoxEthnicity.setSelectedValue(patient_dto.getEthnicGroup());
		listBoxMaritalStatus.setSelectedValue(patient_dto.getMaritalStatus());
		listBoxReligion.setSelectedValue(patient_dto.getReligion());
		// A null indicator selects the blank first item.
		if(patient_dto.getProtectionIndicator() == null){
			listBoxPatientProtection.setSelectedValue("");
		}else{	
			listBoxPatientProtection.setSelectedValue(patient_dto.getProtectionIndicator());
		}
		setValueToEdit(patient_dto.getHomePhone(), textBoxHomePhone);
		setValueToEdit(patient_dto.getBusinessPhone(), textBoxBusinessPhone);
		setValueToEdit(patient_dto.getEmailHome(), textBoxEMailHome);
		setValueToEdit(patient_dto.getEmailBusiness(), textBoxEMailBusiness);
		dateTimePickerDayOfDeath.setDateString(patient_dto.getDeathdate());

		// Only the last-update label is emptied; other view labels keep their earlier text.
		labelDataLastUpdate.setText("");
	}

	/**
	 * The same instance that getPatientDtoEdited updates in place.
	 */
	public EhrPatientClientDto getPatientDto() {
		return patientDto;
	}

	/**
	 * Returns null when a required field is missing, a date check fails, or an e-mail is invalid;
	 * a popup has already been shown by then. Fields are written to patientDto one by one, so
	 * after a failure the DTO holds the fields written before the failing step.
	 */
	public EhrPatientClientDto getPatientDtoEdited() {
		try {
			return getPatient();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Validates the editors in a fixed order and writes them into patientDto, creating it when
	 * absent. The first failing required field throws, and an invalid e-mail returns null.
	 */
	private EhrPatientClientDto getPatient() throws ValidationException {
		// The new DTO is stored in the field, so hasPatientData reports true from then on.
		if (patientDto == null) {
			patientDto = new EhrPatientClientDto();
		}
		// Each field is required when its configuration code is in mandatoryPatientData, e.g. "6"
		// for the title.
		patientDto.setDegree(isValidValue(labelDegree.getText(), textBoxDegree.getText(), mandatoryPatientData.contains("6")));
		patientDto.setFamilyName(isValidValue(labelSurname.getText(), textBoxSurname.getText(), mandatoryPatientData.contains("1")));
		patientDto.setGivenName(isValidValue(labelGivenName.getText(), textBoxGivenName.getText(), mandatoryPatientData.contains("2")));
		patientDto.setFatherGivenName(isValidValue(labelFatherGivenName.getText(), textBoxFatherGivenName.getText(),mandatoryPatientData.contains("64")));  
		patientDto.setMiddleName(isValidValue(labelMiddleName.getText(), textBoxMiddleName.getText(), mandatoryPatientData.contains("3")));
		patientDto.setSecondFamilyName(isValidValue(labelMaidenName.getText(), textBoxMaidenName.getText(), mandatoryPatientData.contains("8")));
		// The second given and middle names copy the current given and middle names only when a
		// maiden name is present; otherwise both are set to null.
		if(patientDto.getSecondFamilyName()!=null && patientDto.getSecondFamilyName().length()!=0 ){
			patientDto.setSecondGivenName(getValue(textBoxGivenName));
			patientDto.setSecondMiddleName(getValue(textBoxMiddleName));
		}else {
			patientDto.setSecondGivenName(null);
			patientDto.setSecondMiddleName(null);
		}
		// The date overload checks that the birth date is not in the future and not after a valid
		// day of death.
		patientDto.setBirthdate(isValidValue(labelBirthdate.getText(), dateTimePickerBirthdate, mandatoryPatientData.contains("20")));
		patientDto.setBirthPlace(isValidValue(labelBirthPlace.getText(), textBoxBirthPlace.getText(), mandatoryPatientData.contains("38")));
		patientDto.setSex(isValidValue(labelSex.getText(), listBoxGender.getSelectedValue(), mandatoryPatientData.contains("21")));

		// HealthcardID.getText returns null when the regex fails, so an invalid ID counts as
		// empty. For example, with regex "[0-9]{4}" the value "12a" is empty: a required card
		// throws, and an optional one makes updateCard mark an existing PID for removal.
		for (HealthcardID healthcardID : healthcardIDs) {
			String id = isValidValue(healthcardID.getLabel().getText(), healthcardID.getText(), mandatoryPatientData.contains("" + healthcardID.getDomain()));
			updateCard(id, healthcardID.getEhrPIDClientDto());
		}

		patientDto.setCountry(isValidValue(labelCountry.getText(), listBoxCountry.getSelectedValue(), mandatoryPatientData.contains("28")));
		
		// The state comes from the list when it has a selected value and from the text box
		// otherwise, whichever widget is on screen.
		if(listBoxState != null && listBoxState.getSelectedValue() != null) {			
			patientDto.setState(isValidValue(labelState.getText(), listBoxState.getSelectedValue(), mandatoryPatientData.contains("26")));	
		} else {
			patientDto.setState(isValidValue(labelState.getText(), textBoxState.getText(), mandatoryPatientData.contains("26")));
		}
		// getCityCode gives the chosen suggestion's code, or the typed text when none was chosen.
		patientDto.setCity(isValidValue(labelCity.getText(), suggestBoxCity.getCityCode(), mandatoryPatientData.contains("25")));
		patientDto.setStreetAddress(isValidValue(labelStreetAddress.getText(), textBoxStreetAddress.getText(), mandatoryPatientData.contains("24")));
		patientDto.setZip(isValidValue(labelZipCode.getText(), textBoxZipCode.getText(), mandatoryPatientData.contains("27")));
		
		// These fields are copied without any required check.
		patientDto.setNationality(listBoxNationality.getSelectedValue());
		patientDto.setCitizenship(listBoxCitizenship.getSelectedValue());
		patientDto.setEthnicGroup(listBoxEthnicity.getSelectedValue());
		patientDto.setMaritalStatus(listBoxMaritalStatus.getSelectedValue());
		patientDto.setReligion(listBoxReligion.getSelectedValue());
		patientDto.setProtectionIndicator(listBoxPatientProtection.getSelectedValue());
		patientDto.setHomePhone(getValue(textBoxHomePhone));
		patientDto.setBusinessPhone(getValue(textBoxBusinessPhone));
		patientDto.setEmailHome(getValue(textBoxEMailHome));
		patientDto.setEmailBusiness(getValue(textBoxEMailBusiness));
		// The death date is written only when the picker holds a valid date; otherwise the DTO
		// keeps the death date it already had.
		if(dateTimePickerDayOfDeath.isValidDate()){
			patientDto.setDeathdate(dateTimePickerDayOfDeath.getDateString());
		}

		// The e-mail checks run after all fields are written, so a null return still leaves the
		// DTO updated.
		if (!textBoxEMailHome.validate()) {
			new SpiritMessagePopup(true).showWarning("message.insert.values", new String[] { labelEMailHome.getText() }, null, language, direction);
			return null;
		}

		if (!textBoxEMailBusiness.validate()) {
			new SpiritMessagePopup(true).showWarning("message.insert.values", new String[] { labelEMailBusiness.getText() }, null, language, direction);
			return null;
		}

		// The photo is copied from the image widget, which reflects uploads, webcam captures and
		// the clear button.
		if (patientPhoto != null) {
			patientDto.setBase64Photo(patientPhoto.getBase64Photo());
		}

		return patientDto;
	}

	/**
	 * card is the PID linked to this health card in the constructor. Without such a link the ID is
	 * ignored. Otherwise the patient's PID in the same domain is updated, flagged for removal, or
	 * replaced by the card itself.
	 */
	private void updateCard(String id, EhrPIDClientDto card) {
		if (card == null) {
			return;
		}
		List<EhrPIDClientDto> patientPids = patientDto.getPid();
		EhrPIDClientDto existingCard = null;
		if (patientPids != null) {
			// Finds the patient's PID in the card's domain; if several share the domain, the last
			// one wins.
			for (EhrPIDClientDto patientPid : patientPids) {
				EhrDomainClientDto domain = patientPid.getDomain();
				if (domain != null) {
					String uid = domain.getAuthUniversalID();
					if (uid.equals(card.getDomain().getAuthUniversalID())) {
						existingCard = patientPid;
					}
				}
			}
		}

		// An empty ID flags an existing PID with setFlagADTREMOVE, or does nothing when the
		// patient has no PID in that domain.
		if (id == null || id.length() == 0) {
			if (existingCard == null) {
				return;
			}
			existingCard.setFlagADTREMOVE();
			return;
		}
		// A new ID is written into the linked card, which is then added to the DTO. On a later
		// call that same card is found as existingCard and updated in place.
		if (existingCard == null) {
			card.setPatientID(id);
			patientDto.addPid(card);
		} else {
			existingCard.setPatientID(id);
		}
	}

	/**
	 * Returns the trimmed value, or null when blank, and throws after a warning popup when the
	 * value is blank but required. For example, caption "Familyname: *" becomes "Familyname", and
	 * value "  Doe " gives "Doe".
	 */
	private String isValidValue(String label, String value, boolean required) throws ValidationException{
		label= label.replace(" *" , "");
		label= label.replace(":", "");
		
		if (!isValidValue(value)){
			if(required){
				new SpiritMessagePopup(true).showWarning("message.insert.values", new String[] { label }, null, language, direction);
				throw new ValidationException(label + " is required!");
			} 
		}
		return getValue(value);
	}

	/**
	 * A valid date must not lie after now or after a valid day of death, each checked in
	 * milliseconds. A missing date throws only when required, and otherwise the picker's date
	 * string is returned as it is.
	 */
	private String isValidValue(String label, SpiritDatePicker birthdate, boolean required) throws ValidationException {
		label= label.replace(" *" , "");
		label= label.replace(":" , "");
		if (birthdate.isValidDate()) {		
			if(new Date().getTime() < birthdate.getDate().getTime()){
				new SpiritMessagePopup(true).showWarning("message.birthdate.future", new String[] { label }, null, language, direction);
				throw new ValidationException(label + " in the future!");
			}
			if(dateTimePickerDayOfDeath.isValidDate() && dateTimePickerDayOfDeath.getDate().getTime() < birthdate.getDate().getTime()){
				new SpiritMessagePopup(true).showWarning("message.birth.greater.death", null, language, direction);
				throw new ValidationException(label + " greater then death date!");
			}
		} else if(required){
			new SpiritMessagePopup(true).showWarning("message.insert.values", new String[] { label }, null, language, direction);
			throw new ValidationException(label + " is required!");
		}
		return birthdate.getDateString();
	}

	/**
	 * Clears patientDto, every editor and every view label. Lists go to index 0 and pickers are
	 * reset; the health cards are emptied through setText, which also clears their data labels.
	 */
	public void clearInterface() {
		patientDto = null;

		textBoxDegree.setText("");
		textBoxSurname.setText("");
		textBoxGivenName.setText("");
		textBoxFatherGivenName.setText("");
		textBoxMiddleName.setText("");
		textBoxMaidenName.setText("");
		dateTimePickerBirthdate.resetDate();
		textBoxBirthPlace.setText("");
		// Gender is cleared by selecting the item whose label is empty.
		listBoxGender.setSelectedLabel("");
		for (HealthcardID healthcardID : healthcardIDs) {
			healthcardID.setText("");
		}
		textBoxStreetAddress.setText("");
		listBoxCountry.setSelectedIndex(0);
		textBoxState.setText("");
		// listBoxState and suggestBoxCity are checked for null before use, since both fields are
		// reassigned at run time.
		if (listBoxState != null) {
			listBoxState.setSelectedIndex(0);
		}
		if(suggestBoxCity != null){
			suggestBoxCity.setText("");			
		}
		textBoxZipCode.setText("");
		listBoxNationality.setSelectedIndex(0);
		listBoxCitizenship.setSelectedIndex(0);
		listBoxEthnicity.setSelectedIndex(0);
		listBoxMaritalStatus.setSelectedIndex(0);
		listBoxReligion.setSelectedIndex(0);
		listBoxPatientProtection.setSelectedIndex(0);
		textBoxHomePhone.setText("");
		textBoxBusinessPhone.setText("");
		textBoxEMailHome.setText("");
		textBoxEMailBusiness.setText("");
		dateTimePickerDayOfDeath.resetDate();

		labelDataDegree.setText("");
		labelDataSurname.setText("");
		labelDataGivenName.setText("");
		labelDataFatherGivenName.setText("");
		labelDataMiddleName.setText("");
		labelDataMaidenName.setText("");
		labelDataBirthDate.setText("");
		labelDataBirthPlace.setText("");
		labelDataSex.setText("");
		labelDataStreetAddress.setText("");
		labelDataCity.setText("");
		labelDataZipCode.setText("");
		labelDataCountry.setText("");
		labelDataState.setText("");
		labelDataNationality.setText("");
		labelDataCitizenship.setText("");
		labelDataEthnicity.setText("");
		labelDataMaritalStatus.setText("");
		labelDataReligion.setText("");
		labelDataPatientProtection.setText("");
		labelDataHomePhone.setText("");
		labelDataBusinessPhone.setText("");
		labelDataEMailHome.setText("");
		labelDataEMailBusiness.setText("");
		labelDataDayOfDeath.setText("");
		labelDataLastUpdate.setText("");
	}

	/**
	 * A null box gives null; otherwise the text goes through getValue(String).
	 */
	private String getValue(TextBox text) {
		if (text == null)
			return null;
		return getValue(text.getText());
	}

	/**
	 * Returns the trimmed value, or null for null and whitespace-only input, e.g. "  " gives null.
	 */
	private String getValue(String value) {
		if (isValidValue(value)) {
			return value.trim();
		}
		return null;
	}

	/**
	 * True only for non-null text with at least one non-whitespace character.
	 */
	private boolean isValidValue(String value) {
		if (value != null && value.trim().length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * A null text leaves the label unchanged.
	 */
	private void setTextToLabel(String text, Label labelText) {
		if (text != null) {
			labelText.setText(text);
		}
	}

	/**
	 * Scans the list's values and shows the item text of the first value equal to text, e.g. a
	 * stored code shows its translated name. An unmatched code is shown as raw text, and null
	 * changes nothing.
	 */
	private void setTextToLabel(String text, Label labelText, SpiritListBox listBoxMapping) {
		if (text != null) {
			for (int i = 0; i < listBoxMapping.getItemCount(); i++) {
				if (text.equals(listBoxMapping.getValue(i))) {
					labelText.setText(listBoxMapping.getItemText(i));
					return;
				}
			}
			labelText.setText(text);
		}
	}

	/**
	 * A null value leaves the editor's text unchanged.
	 */
	private void setValueToEdit(String value, TextBox edit) {
		if (value != null) {
			edit.setText(value);
		}
	}
	
	private void setValueToEdit(String value, SuggestBox edit) {
		if (value != null) {
			edit.setText(value);
		}
	}

	public void changeToEdit() {
		changeToEdit(false);
	}

	public void changeToView() {
		changeToView(false);
	}

	/**
	 * Puts the editor in place of the label at (row, column). With write set, the label's text is
	 * copied into a text or suggest box, or selects the list item with that label. Date pickers
	 * get no copied value but are switched to calendar mode after they are placed.
	 */
	protected void changeInterface(Label source, Widget target, Grid grid, int row, int column, boolean write) {
		if (write) {
			if (target instanceof TextBox) {
				((TextBox) target).setText(source.getText());
			}else if (target instanceof SuggestBox) {
				((SuggestBox) target).setText(source.getText());
			} else if (target instanceof SpiritListBox) {
				((SpiritListBox) target).setSelectedLabel(source.getText());
			}
		}
		// The source label is removed before the target is set into the same cell.
		grid.remove(source);
		grid.setWidget(row, column, target);
		if (target instanceof SpiritDateTimePicker) {
			((SpiritDateTimePicker)target).setCalendarMode();
		}
	}

	/**
	 * Puts the label in place of the editor. With rewrite set, the label takes the editor's text,
	 * the list's selected label, or the picker's formatted date; a null formatted date leaves the
	 * label's text unchanged.
	 */
	protected void changeInterface(Widget source, Label target, Grid grid, int row, int column, boolean rewrite) {
		if (rewrite) {
			if (source instanceof TextBox) {
				target.setText(((TextBox) source).getText());
			} else if(source instanceof SuggestBox){
				target.setText(((SuggestBox) source).getText());
			}else if (source instanceof SpiritListBox) {
				target.setText(((SpiritListBox) source).getSelectedLabel());
			} else if (source instanceof SpiritDateTimePicker) {
				String date = EhrDateTimeFormater.formatDate(((SpiritDateTimePicker) source).getDate());
				setTextToLabel(date, target);
			}
		}
		grid.remove(source);
		grid.setWidget(row, column, target);
	}


	/**
	 * True once a patient was set or getPatient created a DTO, and false after clearInterface.
	 */
	public boolean hasPatientData() {
		return patientDto != null;
	}

	/**
	 * The initial language delivery and later changes go through the same changeLanguage path.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode, direction, languageProperties);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode, direction, languageProperties);
	}

	/**
	 * Stores the language settings for later popups and loads, retranslates every caption and
	 * button, reloads the value-set lists in the new language, and then marks required fields with
	 * " *".
	 */
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;

		labelNameHeader.setText(language.getString("patient.data.name.header"));
		labelDegree.setText(language.getString("patient.data.title"));
		labelSurname.setText(language.getString("patient.data.surname"));
		labelGivenName.setText(language.getString("patient.data.givenname"));
		labelFatherGivenName.setText(language.getString("patient.data.father.givenname"));
		labelMiddleName.setText(language.getString("patient.data.middlename"));
		labelMaidenName.setText(language.getString("patient.data.maidenname"));
		labelBirthdate.setText(language.getString("patient.data.birth.date"));
		labelBirthPlace.setText(language.getString("patient.data.birth.place"));
		labelSex.setText(language.getString("patient.data.sex"));

		labelAddressHeader.setText(language.getString("patient.data.address.header"));
		labelStreetAddress.setText(language.getString("patient.data.street.address"));
		labelCity.setText(language.getString("patient.data.city"));

		labelZipCode.setText(language.getString("patient.data.code"));
		labelCountry.setText(language.getString("patient.data.country"));
		labelState.setText(language.getString("patient.data.state"));
		labelPrivateHeader.setText(language.getString("patient.data.private.header"));
		labelNationality.setText(language.getString("patient.data.nationality"));
		labelCitizenship.setText(language.getString("patient.data.citizen.ship"));
		labelEthnicity.setText(language.getString("patient.data.ethnicity"));
		labelMaritalStatus.setText(language.getString("patient.data.family.status"));
		labelReligion.setText(language.getString("patient.data.religion"));
		labelContactHeader.setText(language.getString("patient.data.contact.header"));
		labelHomePhone.setText(language.getString("patient.data.phone.private"));
		labelBusinessPhone.setText(language.getString("patient.data.phone.business"));
		labelEMailHome.setText(language.getString("patient.data.mail.home"));
		labelEMailBusiness.setText(language.getString("patient.data.mail.business"));
		labelDayOfDeath.setText(language.getString("patient.data.day.of.death"));
		labelLastUpdate.setText(language.getString("patient.data.last.update"));
		
		// Pickers, the upload widget and the value-set lists get the same language so their own
		// texts and items follow it.
		dateTimePickerBirthdate.onLanguageChange(selectedLanguageCode, direction, language);
		dateTimePickerDayOfDeath.onLanguageChange(selectedLanguageCode, direction, language);

		/**
		 * patient photo
		 */
		labelPhotoHeader.setText(language.getString("patient.data.photo.header"));
		uploadPhoto.onLanguageChange(selectedLanguageCode, direction, language);
		buttonWebcam.setText(language.getString("patient.data.webcam"));
		buttonClearPhoto.setText(language.getString("patient.data.photo.delete"));

		if(listBoxGender !=null){
			listBoxGender.onLanguageChange(selectedLanguageCode, direction, language);
		}
		// Reaches only the current state list instance, the one last created by
		// createStateComboBox.
		if (listBoxState != null) {
			listBoxState.onLanguageChange(selectedLanguageCode, direction, language);
		}
		// Reloading the provider makes its listener refill the country, citizenship and
		// nationality lists in the new language.
		if (countryProviderListBox != null) {
			countryProviderListBox.onLanguageChange(selectedLanguageCode, direction, language);
		}
		if (listBoxEthnicity != null) {
			listBoxEthnicity.onLanguageChange(selectedLanguageCode, direction, language);
		}
		if (listBoxMaritalStatus != null) {
			listBoxMaritalStatus.onLanguageChange(selectedLanguageCode, direction, language);
		}
		if (listBoxReligion != null) {
			listBoxReligion.onLanguageChange(selectedLanguageCode, direction, language);
		}
		
		// Each caption was just reset from the language, so the " *" is added once per call and
		// never builds up.
		if (mandatoryPatientData.contains("6"))
			labelDegree.setText(labelDegree.getText() + " *");
		if (mandatoryPatientData.contains("1"))
			labelSurname.setText(labelSurname.getText() + " *");
		if (mandatoryPatientData.contains("2"))
			labelGivenName.setText(labelGivenName.getText() + " *");
		if (mandatoryPatientData.contains("64"))
			labelFatherGivenName.setText(labelFatherGivenName.getText() + " *");
		if (mandatoryPatientData.contains("3"))
			labelMiddleName.setText(labelMiddleName.getText() + " *");
		if (mandatoryPatientData.contains("8"))
			labelMaidenName.setText(labelMaidenName.getText() + " *");
		if (mandatoryPatientData.contains("20"))
			labelBirthdate.setText(labelBirthdate.getText() + " *");
		if (mandatoryPatientData.contains("38"))
			labelBirthPlace.setText(labelBirthPlace.getText() + " *");
		if (mandatoryPatientData.contains("21"))
			labelSex.setText(labelSex.getText() + " *");
		
		// The card caption's current text is used as the translation key; on the first call that
		// is the configured ID name with ":" added by createDescriptionLabel. A " *" follows when
		// the card's domain is in the required list.
		for (HealthcardID healthcardID : healthcardIDs) {
			String label = healthcardID.getLabel().getText();
			label = language.getString(label);
			if (mandatoryPatientData.contains("" + healthcardID.getDomain())) {
				healthcardID.getLabel().setText(label + " *");
			} else {
				healthcardID.getLabel().setText(label);
			}
		}
		
		if (mandatoryPatientData.contains("28"))
			labelCountry.setText(labelCountry.getText() + " *");
		if (mandatoryPatientData.contains("26"))
			labelState.setText(labelState.getText() + " *");
		if (mandatoryPatientData.contains("25"))
			labelCity.setText(labelCity.getText() + " *");
		if (mandatoryPatientData.contains("24"))
			labelStreetAddress.setText(labelStreetAddress.getText() + " *");
		if (mandatoryPatientData.contains("27"))
			labelZipCode.setText(labelZipCode.getText() + " *");
		
	}

	/**
	 * The live list, shared with the rest of the form; subclasses place each card's label, editor
	 * or data label.
	 */
	public List<HealthcardID> getHealthcardIDs() {
		return healthcardIDs;
	}

	/**
	 * 
	 * HealthcardID
	 * 
	 */
	class HealthcardID extends TextBox {

		/**
		 * label is the caption shown in edit and view mode, and dataLabel mirrors the ID text for
		 * view mode.
		 */
		private Label label = null, dataLabel = null;
		private String domain = null;
		private EhrPIDClientDto pid = null;
		private String  validationRegex = null;

		/**
		 * Validates on every key release so the failure border follows what is typed.
		 */
		public HealthcardID(String label, String domain, String validationRegex) {
			this.label = createDescriptionLabel(label);
			this.dataLabel = createDataLabel("");
			this.domain = domain;
			this.validationRegex = validationRegex;
			this.setStyleName("spirit-TextBox");
			this.setWidth("300px");
			this.addKeyUpHandler(new KeyUpHandler() {
				@Override
				public void onKeyUp(KeyUpEvent event) {
					validate();
				}
			});
			this.setMaxLength(64);
		}

		/**
		 * Empty text or a missing regex counts as valid. Otherwise String.matches must match the
		 * whole value, and the "validationFailedBorder" style is set or removed to match. For
		 * example, regex "[0-9]{9}" fails "12345678" and adds the border.
		 */
		private boolean validate() {
			String value = super.getText().trim();
			if (value == null || value.length() == 0) {
				removeStyleName("validationFailedBorder");
				return true;
			}
			if(validationRegex == null || validationRegex.trim().length() == 0){
				removeStyleName("validationFailedBorder");
				return true;
			}
			boolean validResult = value.matches(validationRegex);
			if (validResult) {
				removeStyleName("validationFailedBorder");
			} else {
				addStyleName("validationFailedBorder");
			}
			return validResult;
		}
		
		public Label getLabel() {
			return label;
		}

		/**
		 * Refreshes the view text from getText first, which is null when the current value fails
		 * its regex.
		 */
		public Label getDataLabel() {
			dataLabel.setText(getText());
			return dataLabel;
		}

		/**
		 * Keeps the data label in step with the editor and refreshes the validation border.
		 */
		@Override
		public void setText(String id) {
			super.setText(id);
			dataLabel.setText(id);
			validate();
		}

		/**
		 * Returns the untrimmed text when valid and null for a non-empty value that fails the
		 * regex, which callers such as getPatient treat as no ID.
		 */
		@Override
		public String getText() {
			boolean isValid = validate();
			if(isValid) {
				return super.getText();
			} else {
				return null;	
			}
		}
		
		/**
		 * The configured "ID" value, compared with a PID domain's authority universal ID.
		 */
		public String getDomain() {
			return domain;
		}

		/**
		 * The PID linked in the constructor; updateCard fills and adds it, and null makes
		 * updateCard ignore this card.
		 */
		public void setEhrPIDClientDto(EhrPIDClientDto pid) {
			this.pid = pid;
		}

		public EhrPIDClientDto getEhrPIDClientDto() {
			return pid;
		}

	}

	/**
	 * 
	 * CitySuggestBox
	 * 
	 */
	class CitySuggestBox extends SuggestBox {

		/**
		 * Code of the last picked suggestion, or a value set by code. Key release sets it to null.
		 */
		private String cityCode = null;

		public CitySuggestBox(SuggestOracle suggestOracle) {
			super(suggestOracle);
			this.setWidth("300px");
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		/**
		 * Falls back to the visible text when no code is set, so free-typed cities are still
		 * returned.
		 */
		public String getCityCode() {
			if(cityCode == null || cityCode.length() == 0) {
				return super.getText();
			}
			return cityCode;
		}

	}

	/**
	 * 
	 * CitySuggestOracle
	 * 
	 */
	class CitySuggestOracle extends SuggestOracle {

		/**
		 * Fixed for this oracle's lifetime; a country or state change builds a new box with a new
		 * oracle.
		 */
		private String country = null;
		private String state = null;

		public CitySuggestOracle(String country, String state) {
			this.country = country;
			this.state = state;
		}

		/**
		 * An empty query is answered with an empty list. With no country no server call is made.
		 * Otherwise the service is asked for cities matching the query in the country and the
		 * optional state, and a failed call is answered with an empty list so the box always gets
		 * a response.
		 */
		public void requestSuggestions(final Request request, final Callback callback) {
			String query = request.getQuery().trim();
			if (query.length() < 1) {
				callback.onSuggestionsReady(request, new Response(new ArrayList<Suggestion>()));
			}
			if(country == null){
				return;
			}
			CitySuggestService.Util.getInstance().getCity(country, state, query, new AsyncCallback<List<Suggestion>>() {
				@Override
				public void onFailure(Throwable caught) {
					List<Suggestion> result = new ArrayList<Suggestion>();
					Response response = new Response(result);
					callback.onSuggestionsReady(request, response);
				}

				@Override
				public void onSuccess(List<Suggestion> result) {
					Response response = new Response(result);
					callback.onSuggestionsReady(request, response);
				}
			});
		}
		


	}

	
	/**
	 * Thrown by the isValidValue overloads after their warning popup is already shown, so
	 * getPatientDtoEdited only prints it and returns null.
	 */
	private class ValidationException extends Exception {

		private static final long serialVersionUID = -4056077069410596423L;
		
		public ValidationException(String exception){
			super(exception);	
		}
		
	}
	
}
