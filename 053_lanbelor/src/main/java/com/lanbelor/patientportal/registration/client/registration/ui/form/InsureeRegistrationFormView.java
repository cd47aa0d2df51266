package com.lanbelor.patientportal.registration.client.registration.ui.form;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.listbox.SpiritMaterialListValueBox;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.validator.ValidatorFieldMatch;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicator;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilStringValidationInfo;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.base.window.WindowInfo;
import com.lanbelor.patientportal.registration.client.registration.ui.window.SpiritMaterialWindowInfoInsureeNumber;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.base.AbstractValueWidget;
import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.BlankValidator;
import gwt.material.design.client.constants.DatePickerLanguage;
import gwt.material.design.client.constants.InputType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialListValueBox;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registration form view. Blur and value-change validation runs on every field. Backend
 * availability checks run for insuree number with birthday and for user name, and optionally for
 * email and mobile phone. The forward button runs the insuree check and then requests an SMS.
 * Calls to the backend go through handlers set from outside, and any of them may be null.
 */
public class InsureeRegistrationFormView extends Composite {

	private static InsureeRegistrationFormViewUiBinder uiBinder = GWT.create(InsureeRegistrationFormViewUiBinder.class);

	/**************************************************************************
	 * Attributes
	 *************************************************************************/

	/**
	 * Client-Factory
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * {@link #panelView}: The main-view of the registration-form
	 */
	@UiField
	protected MaterialPanel panelView = null;

	/**
	 * {@link #panelBase}: Panel without further framing-panels to add other
	 * widgets to
	 */
	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;

	/**
	 * {@link #textBoxInsureeNumber}: Text-Box for entering insuree-number
	 */
	@UiField
	protected MaterialTextBox textBoxInsureeNumber = null;

	/**
	 * {@link #datePickerBirthday}: DatePicker for defining the birthday of an
	 * insuree
	 */
	@UiField(provided = true)
	protected SpiritMaterialDatePicker datePickerBirthday = null;

	/**
	 * {@link #listBoxGender}: ListBox for selecting the gender of an insuree
	 */
	@UiField
	protected SpiritMaterialListValueBox<Code> listBoxGender = null;

	/**
	 * {@link #textBoxGivenName}: Text-Box for entering the given-name of an
	 * insuree
	 */
	@UiField
	protected MaterialTextBox textBoxGivenName = null;

	/**
	 * {@link #textBoxFamilyName}: Text-Box for entering the family-name of an
	 * insuree
	 */
	@UiField
	protected MaterialTextBox textBoxFamilyName = null;

	/**
	 * {@link #textBoxMobilePhoneNumber}: Text-Box for entering the mobile-phone
	 * number of an insuree
	 */
	@UiField
	protected MaterialTextBox textBoxMobilePhoneNumber = null;

	/**
	 * {@link #textBoxEmail}: Text-Box for entering the email-address of an
	 * insuree
	 */
	@UiField
	protected MaterialTextBox textBoxEmail = null;

	/**
	 * {@link #textBoxUsername}: Text-Box for entering the user-name for a
	 * patient-account for an insuree
	 */
	@UiField
	protected MaterialTextBox textBoxUsername = null;

	/**
	 * {@link #textBoxPassword}: Text-Box for entering the password for a
	 * patient-account for an insuree
	 */
	@UiField
	protected MaterialTextBox textBoxPassword = null;

	/**
	 * {@link #textBoxPasswordRepeat}: Text-Box for repeating the password for a
	 * patient-account for an insuree
	 */
	@UiField
	protected MaterialTextBox textBoxPasswordRepeat = null;
	
	/**
	 * {@link #buttonBack}: Button to go back to the agreement-dialog
	 */
	@UiField
	protected MaterialButton buttonBack = null;

	/**
	 * {@link #buttonReset}: Button to reset the information of the
	 * registration-dialog
	 */
	@UiField
	protected MaterialButton buttonReset = null;

	/**
	 * {@link #buttonForward}: Button to validate the data and continue with the
	 * registration
	 */
	@UiField
	protected MaterialButton buttonForward = null;

	/**
	 * {@link #buttonWindowInfoPw}: Button to show information-window for
	 * password-information
	 */
	@UiField
	protected SpiritMaterialIconButton buttonWindowInfoPw = null;
	
	/**
	 * {@link #buttonWindowInfoPwRepeat}: Button to show information-window for
	 * password-repeat information
	 */
	@UiField
	protected SpiritMaterialIconButton buttonWindowInfoPwRepeat = null;

	/**
	 * {@link #buttonWindowInfoInsureeNumber}: Button to show
	 * information-window for insuree-number information
	 */
	@UiField
	protected SpiritMaterialIconButton buttonWindowInfoInsureeNumber = null;
	
	/**
	 * {@link #loadingIndicatorCheckEmail}: Indicates that the email is checked
	 * if it exist and valid
	 */
	@UiField
	protected SimpleLoadingIndicator loadingIndicatorCheckEmail = null;
	
	/**
	 * {@link #loadingIndicatorCheckMobilephone}: Indicates that the
	 * mobile-phone-number is checked if it exist and valid
	 */
	@UiField
	protected SimpleLoadingIndicator loadingIndicatorCheckMobilephone = null;
	

	/**
	 * {@link #buttonWindowInfoUsername}: Button to show information-window for
	 * user-name information
	 */
	@UiField
	protected SpiritMaterialIconButton buttonWindowInfoUsername = null;
	
	/**
	 * {@link #loadingIndicatorCheckKvnrDob}: Indicates that the
	 * authentication-data are checked if they exist and match
	 */
	@UiField
	protected SimpleLoadingIndicator loadingIndicatorCheckKvnrDob = null;

	/**
	 * {@link #loadingIndicatorCheckUsername}: Indicates that the user-name
	 * selection is checked if it already uniquely exists as kind
	 */
	@UiField
	protected SimpleLoadingIndicator loadingIndicatorCheckUsername = null;
	
	/**
	 * Panel-Row for displaying invalid-fields-info
	 */
	@UiField
	protected MaterialRow panelErrorInvalidFields = null;
	
	/**
	 * Panel for displaying invalid-fields-info
	 */
	@UiField
	protected HTMLPanel textErrorInvalidFields = null;

	/**
	 * {@link #handlerOnShowAgreement}: Handler to call, if to go on with the
	 * terms & agreements
	 */
	protected ActionHandlerSimple handlerOnShowAgreement = null;

	/**
	 * {@link #secretQuestionCodesAvailable}: All available secret-question
	 * codes
	 */
	protected List<Code> secretQuestionCodesAvailable = new ArrayList<>(0);

	/**
	 * {@link #windowInfoPw}: Window showing information for text box password
	 */
	protected WindowInfo windowInfoPw;

	/**
	 * {@link #windowInfoInsureeNumber}: Window showing information for text box
	 * insuree-number
	 */
	protected SpiritMaterialWindowInfo windowInfoInsureeNumber;
	
	/**
	 * {@link #windowInfoSecurityQuestions}: Window showing information for
	 * security-questions
	 */
	protected WindowInfo windowInfoSecurityQuestions;

	/**
	 * Window showing information for text box user-name
	 */
	protected WindowInfo windowInfoUsername;
	
	/**
	 * {@link #locked}: <code>true</code> = view is locked
	 */
	protected boolean locked = false;
	
	/**
	 * {@link #handlerOnCheckKvnrDob}: Handler to check the authentication-data of an insuree
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>> handlerOnCheckKvnrDob = null;

	/**
	 * {@link #kvnrDobAvailable}: <code>true</code> = authentication-data is
	 * available
	 */
	protected boolean kvnrDobAvailable = false;

	/**
	 * {@link #checkAvailiblityKvnrDob}: <code>true</code> = request if
	 * authentication-data is available to the backend necessary
	 */
	protected boolean checkAvailiblityKvnrDob = true;
	
	/**
	 * {@link #emailAvailable}: <code>true</code> = email is available
	 */
	protected boolean emailAvailable = false;

	/**
	 * {@link #mobilephoneAvailable}: <code>true</code> = mobile-phone-number is
	 * available
	 */
	protected boolean mobilephoneAvailable = false;

	/**
	 * {@link #usernameAvailable}: <code>true</code> = user-name is available
	 */
	protected boolean usernameAvailable = false;
	
	/**
	 * {@link #checkAvailiblityUsername}: <code>true</code> = request if
	 * user-name is available to the backend necessary
	 */
	protected boolean checkAvailiblityUsername = true;
	
	/**
	 * {@link #checkAvailiblityEmail}: <code>true</code> = request if email is
	 * available to the backend necessary
	 */
	protected boolean checkAvailiblityEmail = true;

	/**
	 * {@link #checkAvailiblityMobilephone}: <code>true</code> = request if
	 * mobile-phone-number is available to the backend necessary
	 */
	protected boolean checkAvailiblityMobilephone = true;
	
	/**
	 * {@link #handlerOnCheckUsername}: Handler to check the username
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationCheckUsernameRsp>> handlerOnCheckUsername = null;
	
	/**
	 * {@link #handlerOnCheckEmail}: Handler to check the email
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handlerOnCheckEmail = null;
	
	/**
	 * {@link #handlerOnCheckMobilephone}: Handler to check the mobile-phone-number
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handlerOnCheckMobilephone = null;
	
	/**
	 * {@link #handlerOnShowSms}: Handler to call, if to show the sms-dialog
	 */
	protected ActionHandlerSimple handlerOnShowSms = null;
	
	/**
	 * {@link #checkInsuree}: <code>true</code> = check consistency of insuree data
	 */
	protected boolean checkInsuree = true;
	
	/**
	 * {@link #handlerOnCheckInsuree}: Handler to check insuree data for consistency
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationCheckInsureeRsp>> handlerOnCheckInsuree = null;
	
	/**
	 * {@link #handlerOnSendSms}: Handler to request a sms by backend
	 */
	protected ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handlerOnSendSms = null;
	
	/**
	 * {@link #sendSms}: <code>true</code> = send SMS. Default:
	 * <code>true</code>
	 */
	protected boolean sendSms = true;
	
	/**
	 * {@link #widgetFirstFailedValidation}: First widget, for which the
	 * registered validation failed
	 */
	protected MaterialWidget widgetFirstFailedValidation;
	
	/**
	 * {@link #handlerOnResetSmsState}: Handler to reset the sms-state
	 */
	protected ActionHandlerSimple handlerOnResetSmsState = null;
	
	/**
	 * {@link #checkUniqueEmail}: Check and require the email to be unique
	 */
	protected boolean checkUniqueEmail = true;
	
	/**
	 * {@link #checkUniqueMobilePhone}: Check and require the mobile-phone to be
	 * unique
	 */
	protected boolean checkUniqueMobilePhone = true;
	
	@UiField
	protected Element headerTextPersonalData;
	@UiField
	protected Element headerTextContactData;
	@UiField
	protected Element headerTextLoginData;
	@UiField
	protected HTMLPanel textInfoRequiredFields;
	
	/**************************************************************************
	 * Methods
	 *************************************************************************/

	/**
	 * Constructor
	 */
	public InsureeRegistrationFormView() {

		// Create date-picker
		this.datePickerBirthday = new SpiritMaterialDatePicker();

		// datePickerBirthday is declared @UiField(provided = true), so UiBinder uses the existing
		// instance instead of creating one. It must therefore be assigned before createAndBindUi.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

	}

	/**
	 * Initialize the view
	 * 
	 * @param clientConfig
	 *            Client-configuration of the registration
	 */
	public void init(InsureeRegistrationClientConfigRegistration clientConfig) {

		// Get language
		LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

		// emails requires to be unique ?
		this.checkUniqueEmail = clientConfig.isCheckUniqueEmail();
		// This runs before any handler is registered. It sets the email flags once from the
		// configuration. With the uniqueness check off they become "no check due, available", and
		// the guarded setters never change them later.
		applyCheckUniqueEmail(this.checkUniqueEmail);

		// mobile-phone numbers requires to be unique ?
		this.checkUniqueMobilePhone = clientConfig.isCheckUniqueMobilePhone();
		// Same rule for the mobile-phone flags as for email above.
		applyCheckUniqueMobilePhone(this.checkUniqueMobilePhone);

		// Init header of panel base
		this.panelBase.setTextHeader(language.getLanguageProperties().getString("registration.form.header"));
		
		// Init header texts
		this.headerTextPersonalData.setInnerText(language.getLanguageProperties().getString("registration.form.header.personal.data"));
		this.headerTextContactData.setInnerText(language.getLanguageProperties().getString("registration.form.header.contact.data"));
		this.headerTextLoginData.setInnerText(language.getLanguageProperties().getString("registration.form.header.login.data"));
		this.textInfoRequiredFields.getElement().setInnerText(language.getLanguageProperties().getString("registration.form.info.required.fields"));
		this.textErrorInvalidFields.getElement().setInnerText(language.getLanguageProperties().getString("registration.form.error.invalid.fields"));

		// Init insuree-number text box
		this.textBoxInsureeNumber.setLabel(language.getLanguageProperties().getString("registration.form.input.insuree.number"));
		this.textBoxInsureeNumber.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxInsureeNumber, clientConfig.getValidationInfoKvnr());
		// The format validator for the insuree number is added only when configured. The
		// availability validator below is always added.
		if (clientConfig.isValidateKvnr()) {
			this.textBoxInsureeNumber.addValidator(
					UtilityValidator.getKvnrValidator(language.getLanguageProperties().getString("registration.form.invalid.insuree.number")));
		}
		this.textBoxInsureeNumber.addValidator(new AbstractValidator<String>(language.getLanguageProperties().getString("registration.form.value.not.available")) {

			@Override
			public int getPriority() {
				return 1;
			}

			@Override
			public boolean isValid(String value) {
				// This passes while a backend check is still due or after the backend confirmed
				// the pair. It fails only once a finished check (or a null response) left
				// kvnrDobAvailable false.
				return checkAvailiblityKvnrDob || kvnrDobAvailable;
			}
		});
		this.textBoxInsureeNumber.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();

				// check insurance-number and date-of-birth
				checkAvailiblityKvnrDob = true;
				kvnrDobAvailable = false;
				
				// Any change to the number makes the next forward click verify the insuree again.
				checkInsuree = true;

				// Both flags must be reset before this call. checkKvnrDob first validates
				// silently, and with a stale failed result the availability validator would reject
				// the value and no new request would be sent.
				checkKvnrDob();
			}
		});
		this.buttonWindowInfoInsureeNumber.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				createWindowInformationInsureeNumber().open();

			}
		});

		// Init birthday date-picker
		this.datePickerBirthday.setLabel(language.getLanguageProperties().getString("registration.form.input.birthday"));
		this.datePickerBirthday.setHideButtonToday(true);
		this.datePickerBirthday.setValidateOnBlur(true);
		this.datePickerBirthday.addValidator(
				UtilityValidator.getBirthDateValidator(language.getLanguageProperties().getString("registration.form.invalid.birth.date")));
		this.datePickerBirthday.addValidator(new BlankValidator(language.getLanguageProperties().getString("registration.form.required.field")));
		this.datePickerBirthday.addValidator(UtilityValidator.getLegalAgeValidator(clientConfig.getLegalAge()));
		// The picker offers 130 years back from the current year.
		this.datePickerBirthday.setYearsToDisplay(130);
		// The maximum date is fixed when init runs. It is not updated while the form stays open.
		this.datePickerBirthday.setDateMax(new Date());
		UtilStringValidationInfo.applyStringValidatorInfo(this.datePickerBirthday, clientConfig.getValidationInfoBirthdate());
		// Enum.valueOf throws IllegalArgumentException when the selected language code,
		// upper-cased, has no matching DatePickerLanguage constant.
		this.datePickerBirthday.setLanguage(DatePickerLanguage.valueOf(LanguageManager.getInstance().getLanguageSelected().getCode().toUpperCase()));
		this.datePickerBirthday.addValidator(new AbstractValidator<Date>(language.getLanguageProperties().getString("registration.form.value.not.available")) {

			@Override
			public int getPriority() {
				return 1;
			}

			@Override
			public boolean isValid(Date value) {
				// This uses the same shared state as the insuree-number validator, so one check
				// result marks both fields valid or both invalid.
				return checkAvailiblityKvnrDob || kvnrDobAvailable;
			}
		});
		this.datePickerBirthday.addValueChangeHandler(new ValueChangeHandler<Date>() {

			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {

				GWT.log("datePickerBirthday-onValueChange");

				// check insurance-number and date-of-birth
				checkAvailiblityKvnrDob = true;
				kvnrDobAvailable = false;
				
				// A changed birthday also forces a new insuree check on the next forward click.
				checkInsuree = true;

				formDataChanged();

				checkKvnrDob();
			}
		});

		// Init gender list-box
		this.listBoxGender.setLabel(language.getLanguageProperties().getString("registration.form.input.gender"));
		UtilStringValidationInfo.applyStringValidatorInfo(this.listBoxGender, clientConfig.getValidationInfoGender());
		this.listBoxGender.addValueChangeHandler(new ValueChangeHandler<Code>() {

			@Override
			public void onValueChange(ValueChangeEvent<Code> value) {

				// The gender box has no validate-on-blur, so it is validated right after each
				// selection.
				formDataChanged();

				// Validate
				listBoxGender.validate();
			}
		});

		// Init family-name text box
		this.textBoxFamilyName.setLabel(language.getLanguageProperties().getString("registration.form.input.family.name"));
		this.textBoxFamilyName.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxFamilyName, clientConfig.getValidationInfoFamilyName());
		this.textBoxFamilyName.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();
			}
		});

		// Init given-name text box
		this.textBoxGivenName.setLabel(language.getLanguageProperties().getString("registration.form.input.given.name"));
		this.textBoxGivenName.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxGivenName, clientConfig.getValidationInfoGivenName());
		this.textBoxGivenName.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();
			}
		});

		// Init mobile-phone number text box
		this.textBoxMobilePhoneNumber.setLabel(language.getLanguageProperties().getString("registration.form.input.mobile.phone.number"));
		this.textBoxMobilePhoneNumber.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxMobilePhoneNumber, clientConfig.getValidationInfoMobilePhone());
		this.textBoxMobilePhoneNumber.addValidator(new AbstractValidator<String>(language.getLanguageProperties().getString("registration.form.value.not.available")) {

			@Override
			public int getPriority() {
				return 1;
			}

			@Override
			public boolean isValid(String value) {
				return checkAvailiblityMobilephone || mobilephoneAvailable;
			}
		});
		this.textBoxMobilePhoneNumber.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();

				// check mobile-phone-number
				if (checkUniqueMobilePhone) {
					// The flags are reset to "check due" before checkMobilephone so its silent
					// validation does not fail on the previous result. This block only runs with
					// the uniqueness check enabled.
					setCheckAvailiblityMobilephone(true);
					setMobilephoneAvailable(false);
					checkMobilephone();
				}
			}
		});

		// Init email text box
		this.textBoxEmail.setLabel(language.getLanguageProperties().getString("registration.form.input.email"));
		this.textBoxEmail.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxEmail, clientConfig.getValidationInfoEmail());
		this.textBoxEmail.addValidator(new AbstractValidator<String>(language.getLanguageProperties().getString("registration.form.value.not.available")) {

			@Override
			public int getPriority() {
				return 1;
			}

			@Override
			public boolean isValid(String value) {
				return checkAvailiblityEmail || emailAvailable;
			}
		});
		this.textBoxEmail.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();

				// check email
				if (checkUniqueEmail) {
					// Same ordering rule as for the mobile phone: reset the flags first, then
					// check.
					setCheckAvailiblityEmail(true);
					setEmailAvailable(false);
					checkEmail();
				}
			}
		});

		// Init user-name text box
		this.textBoxUsername.setLabel(language.getLanguageProperties().getString("registration.form.input.user.name"));
		this.textBoxUsername.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxUsername, clientConfig.getValidationInfoUsername());
		this.textBoxUsername.addValidator(new AbstractValidator<String>(language.getLanguageProperties().getString("registration.form.value.not.available")) {

			@Override
			public int getPriority() {
				return 1;
			}

			@Override
			public boolean isValid(String value) {
				return checkAvailiblityUsername || usernameAvailable;
			}
		});
		this.textBoxUsername.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				// check username
				checkAvailiblityUsername = true;
				usernameAvailable = false;

				formDataChanged();
				// The user-name check has no configuration switch and always runs on change.
				checkUsername();
			}
		});
		this.buttonWindowInfoUsername.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				createWindowInformationUsername().open();
			}
		});

		// Init password text box
		this.textBoxPassword.setLabel(language.getLanguageProperties().getString("registration.form.input.password"));
		this.textBoxPassword.setType(InputType.PASSWORD);
		this.textBoxPassword.setValidateOnBlur(true);
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxPassword, clientConfig.getValidationInfoPassword());
		this.textBoxPassword.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();
			}
		});
		this.buttonWindowInfoPw.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				createWindowInformationPw().open();
			}
		});

		// Init repeat password text box
		this.textBoxPasswordRepeat.setLabel(language.getLanguageProperties().getString("registration.form.input.password.repeat"));
		this.textBoxPasswordRepeat.setType(InputType.PASSWORD);
		this.textBoxPasswordRepeat.setValidateOnBlur(true);
		this.textBoxPasswordRepeat.addValidator(new ValidatorFieldMatch(this.textBoxPassword,
				language.getLanguageProperties().getString("registration.form.passwords.not.equal"), 0));
		// The repeat box gets the same string validation info as the password box.
		UtilStringValidationInfo.applyStringValidatorInfo(this.textBoxPasswordRepeat, clientConfig.getValidationInfoPassword());
		this.textBoxPasswordRepeat.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				formDataChanged();
			}
		});
		this.buttonWindowInfoPwRepeat.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Both password info buttons open the same cached window.
				createWindowInformationPw().open();
			}
		});

		// Init back button
		this.buttonBack.setText(language.getLanguageProperties().getString("registration.form.button.back"));
		this.buttonBack.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				// Show agreement dialog
				if (handlerOnShowAgreement != null) {
					// With no handler set, the back button does nothing.
					handlerOnShowAgreement.onAction();
				}
			}
		});

		// Init reset button
		this.buttonReset.setText(language.getLanguageProperties().getString("registration.form.button.reset"));
		// Reset clears widget contents and the SMS state. Availability flags and checkInsuree are
		// not touched here.
		this.buttonReset.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Reset all contents
				reset();
				
				// reset state of SMS
				resetStateSms();
			}
		});

		// Init next button
		this.buttonForward.setText(language.getLanguageProperties().getString("registration.form.button.continue"));
		this.buttonForward.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// validateData validates every field, which shows all errors. It also records the
				// first failed widget used by the else branch.
				if (validateData()) {
					
					// Hide error-info about invalid fields
					showErrorTextInvalidFields(false);
					
					// checkInsuree stays true until an insuree check succeeds. It goes back to
					// true whenever the insuree number or birthday changes.
					if (checkInsuree) {
						
						// While checkInsuree is set and no handler is registered, the click does
						// nothing further.
						if (handlerOnCheckInsuree != null) {

							// Get language
							LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
							
							final String errorTitle = language.getLanguageProperties().getString("registration.form.validate.data.error.title");
							final String errorText = language.getLanguageProperties().getString("registration.form.validate.data.error.description");
							
							// Lock
							setLocked(true);
							
							// Execute
							handlerOnCheckInsuree.onAction(new AsyncCallback<InsureeRegistrationCheckInsureeRsp>() {

								// The form is unlocked and checkInsuree stays true, so the next
								// click retries the check.
								@Override
								public void onFailure(Throwable caught) {
									
									GWT.log("handlerOnCheckInsuree-onFailure");
									
									// show error
									setLocked(false);
									new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
								}

								@Override
								public void onSuccess(InsureeRegistrationCheckInsureeRsp result) {
									
									GWT.log("handlerOnCheckInsuree-onSuccess");
									
									// Unlock GUI
									setLocked(false);
									
									// A null response is shown as the generic validation error and
									// leaves checkInsuree set.
									if (result != null) {
										
										if (result.isInsuree()) {
											
											// Deactivate the insuree-check because it's already done
											checkInsuree = false;
											
											// show success-info
											MaterialToast.fireToast(language.getLanguageProperties().getString("registration.form.validate.data.success"));
											
											// An SMS is only requested after the backend confirmed
											// the insuree. Later clicks skip straight to onSendSms
											// until the number or birthday changes.
											onSendSms();
											
										} else {
											
											// show error
											new SpiritMaterialWindowInfoText(
													language.getLanguageProperties().getString("registration.form.validate.data.insuree.non.existent.title"),
													language.getLanguageProperties().getString("registration.form.validate.data.insuree.non.existent.description")).open();
										}
									} else {
										
										// show error
										new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
									}
								}
							});
						}
					} else {
						
						// Show SMS-dialog
						onSendSms();
					}
										
				} else {
					
					// Show error-text about invalid fields
					showErrorTextInvalidFields(true);

					// Jump to first failed validated data-field
					jumpToFirstFailedValidatedDataField();
				}
			}
		});

		// Init loading-indicators
		this.loadingIndicatorCheckKvnrDob.setText(language.getLanguageProperties().getString("registration.form.checking.insuree.number"));
		this.loadingIndicatorCheckUsername.setText(language.getLanguageProperties().getString("registration.form.checking.user.name"));
		this.loadingIndicatorCheckEmail.setText(language.getLanguageProperties().getString("registration.form.checking.email"));
		this.loadingIndicatorCheckMobilephone.setText(language.getLanguageProperties().getString("registration.form.checking.mobile.phone.number"));

		// Reset all contents
		reset();
	}
	
	/**
	 * Show or hide error-text about invalid fields
	 * 
	 * @param show
	 */
	protected void showErrorTextInvalidFields(boolean show) {
		
		if (show) {
			// INITIAL makes the row visible. clearDisplay only hides it if the stylesheet or
			// markup hides the row by default.
			this.panelErrorInvalidFields.getElement().getStyle().setDisplay(Style.Display.INITIAL);
		} else {
			this.panelErrorInvalidFields.getElement().getStyle().clearDisplay();
		}
	}

	/**
	 * @return {@link #textBoxInsureeNumber}
	 */
	public String getInsureeNumber() {

		return this.textBoxInsureeNumber.getText();
	}

	/**
	 * @return {@link #datePickerBirthday}
	 */
	public Date getBirthdate() {

		return this.datePickerBirthday.getDate();
	}

	/**
	 * @return {@link #listBoxGender}
	 */
	public String getGender() {

		// This is null while no entry is selected, for example after resetListBoxSelection chose
		// index -1 because a placeholder exists.
		Code selectedCode = this.listBoxGender.getSelectedValue();

		// Return selected gender (if previously set)
		if (selectedCode != null) {

			return selectedCode.getCode();
		}

		// No selection set
		return null;
	}

	/**
	 * @return {@link #textBoxGivenName}
	 */
	public String getGivenName() {

		return this.textBoxGivenName.getText();
	}

	/**
	 * @return {@link #textBoxFamilyName}
	 */
	public String getFamilyName() {

		return this.textBoxFamilyName.getText();
	}

	/**
	 * @return {@link #textBoxMobilePhoneNumber}
	 */
	public String getMobilePhoneNumber() {

		return this.textBoxMobilePhoneNumber.getText();
	}

	/**
	 * @return {@link #textBoxEmail}
	 */
	public String getEmail() {

		return this.textBoxEmail.getText();
	}

	/**
	 * @return {@link #textBoxUsername}
	 */
	public String getUsername() {

		return this.textBoxUsername.getText();
	}

	/**
	 * @return {@link #textBoxPassword}
	 */
	public String getPassword() {

		return this.textBoxPassword.getText();
	}

	/**
	 * @return {@link #textBoxPasswordRepeat}
	 */
	public String getPasswordRepeat() {

		return this.textBoxPasswordRepeat.getText();
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnCheckKvnrDob}
	 */
	public void setHandlerOnCheckKvnrDob(ActionHandler<AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>> handler) {
		this.handlerOnCheckKvnrDob = handler;
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnCheckUsername}
	 */
	public void setHandlerOnCheckUsername(ActionHandler<AsyncCallback<InsureeRegistrationCheckUsernameRsp>> handler) {
		this.handlerOnCheckUsername = handler;
	}

	/**
	 * Reset all contents
	 */
	public void reset() {

		// Reset all text-boxes
		this.textBoxInsureeNumber.clear();
		// Only widget contents are cleared. Availability flags, checkInsuree and the SMS state
		// keep their values.
		this.datePickerBirthday.clear();
		this.textBoxFamilyName.clear();
		this.textBoxGivenName.clear();
		this.textBoxMobilePhoneNumber.clear();
		this.textBoxEmail.clear();
		this.textBoxUsername.clear();
		this.textBoxPassword.clear();
		this.textBoxPasswordRepeat.clear();

		// Reset listboxes selection
		resetListBoxSelection(this.listBoxGender);
		
		// Hide error-text about invalid fields
		showErrorTextInvalidFields(false);
	}
	
	/**
	 * Show view for entering sms
	 */
	protected void showSms() {
		
		// Show sms-dialog
		if (this.handlerOnShowSms != null) {
			this.handlerOnShowSms.onAction();
		}
	}

	/**
	 * Validate data.
	 * 
	 * @return <code>true</code> = data is valid
	 */
	public boolean validateData() {

		boolean isValid = true;
		boolean currentValidation = false;
		
		// Cleared so the jump target comes only from this run.
		this.widgetFirstFailedValidation = null;

		// The call order decides which field is jumped to on failure. Every widget is validated
		// even after an earlier one failed, so all errors are shown at once.
		isValid = handleWidgetDataValidation(this.textBoxGivenName, isValid, "textBoxGivenName");
		isValid = handleWidgetDataValidation(this.textBoxFamilyName, isValid, "textBoxFamilyName");

		isValid = handleWidgetDataValidation(this.listBoxGender, isValid, "listBoxGender");

		isValid = handleWidgetDataValidation(this.datePickerBirthday, isValid, "datePickerBirthday");
		isValid = handleWidgetDataValidation(this.textBoxInsureeNumber, isValid, "textBoxInsureeNumber");
		isValid = handleWidgetDataValidation(this.textBoxMobilePhoneNumber, isValid, "textBoxMobilePhoneNumber");
		isValid = handleWidgetDataValidation(this.textBoxEmail, isValid, "textBoxEmail");
		isValid = handleWidgetDataValidation(this.textBoxUsername, isValid, "textBoxUsername");
		isValid = handleWidgetDataValidation(this.textBoxPassword, isValid, "textBoxPassword");
		isValid = handleWidgetDataValidation(this.textBoxPasswordRepeat, isValid, "textBoxPasswordRepeat");

		// The availability validators also pass while a check is still due, so these flags require
		// a finished positive check before forwarding. Only insuree data and user name are
		// required here; the email and mobile flags are not consulted.
		currentValidation = this.kvnrDobAvailable;
		clientFactory.getLogger().debug("kvnrDobAvailable: " + currentValidation);
		isValid = this.kvnrDobAvailable && isValid;
		
		currentValidation = this.usernameAvailable;
		clientFactory.getLogger().debug("usernameAvailable: " + currentValidation);
		isValid = this.usernameAvailable && isValid;

		return isValid;
	}

	/**
	 * Set the available {@link Code}s for gender
	 * 
	 * @param genders
	 *            {@link Code}s for gender
	 */
	public void setGenders(List<Code> genders) {

		// Reset gender list-box
		this.listBoxGender.clear();

		// add gender-codes
		if (genders != null) {

			// Iterate over all gender-codes
			for (Code currentGender : genders) {

				// Items are added in list order, and reload runs once after the loop. With null
				// genders the box stays empty.
				this.listBoxGender.addItem(currentGender, currentGender.getDisplay(), false);
			}

			// Reload list-box
			this.listBoxGender.reload();
		}

		// Reset the list-box selection
		resetListBoxSelection(this.listBoxGender);
	}

	/**
	 * Reset the provided list-box selection
	 * 
	 * @param listBox
	 *            List-box for which to reset the selection.
	 */
	protected void resetListBoxSelection(SpiritMaterialListValueBox<?> listBox) {

		// Put the empty placeholder selected if available, otherwise select the
		// first entry
		if (listBox.getEmptyPlaceHolder() != null) {

			// Index -1 leaves the placeholder showing with no code selected.
			listBox.setSelectedIndex(-1);

		} else {
			listBox.setSelectedIndex(0);
		}
	}

	/**
	 * Replace all {@link Code}s available in a list-box
	 * 
	 * @param listBox
	 *            List-box for which to update the {@link Code}s
	 * @param codes
	 *            {@link Code}s to set
	 */
	protected void setCodesForListBox(SpiritMaterialListValueBox<Code> listBox, List<Code> codes) {

		// Clear listBox
		listBox.clear();

		// Add codes
		if (codes != null) {

			// Iterate over all codes
			for (Code currentCode : codes) {

				listBox.addItem(currentCode, currentCode.getDisplay(), false);
			}

			// Reload list-box
			listBox.reload();
		}
	}

	/**
	 * Returns all {@link Code}s available, but without the already selected
	 * `selectedSecurityQuestion`
	 * 
	 * @param selectedSecurityQuestion
	 *            Already selected `security-question`
	 * @return All {@link Code}s available, but without the already selected
	 *         `selectedSecurityQuestion`
	 */
	protected List<Code> createCombinedSecurityQuestionCodes(Code selectedSecurityQuestion) {

		// return all available `security-questions` without already selected `security-question`

		GWT.log("selectedSecurityQuestion: " + selectedSecurityQuestion);

		// Copy all
		List<Code> secretQuestions = new ArrayList<>(this.secretQuestionCodesAvailable);

		// Remove already selected question
		if (selectedSecurityQuestion != null) {

			// List.remove(Object) removes only the first element equal to the given code. Working
			// on a copy leaves secretQuestionCodesAvailable unchanged.
			secretQuestions.remove(selectedSecurityQuestion);
		}

		return secretQuestions;
	}

	/**
	 * Creates window showing information for text box password
	 * 
	 * @return Window showing information for text box password
	 */
	protected WindowInfo createWindowInformationPw() {

		// The window is built once and cached. Title and description are read only at first
		// creation, so a later language switch does not update it.
		if (this.windowInfoPw == null) {

			// Get language
			LanguageProperties language = LanguageManager.getInstance().getLanguageProperties();
			
			// get language-text
			String title = language.getString("registration.password.info.title");
			String description = language.getString("registration.password.info.description");

			// Create window
			this.windowInfoPw = new WindowInfo(title, description,
					com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo.ContentType.PREFORMATTED);

		}

		return this.windowInfoPw;
	}

	/**
	 * Creates window showing information for text box user-name
	 * 
	 * @return Window showing information for text box user-name
	 */
	protected WindowInfo createWindowInformationUsername() {

		if (this.windowInfoUsername == null) {

			// Get language
			LanguageProperties language = LanguageManager.getInstance().getLanguageProperties();
			
			// get language-text
			String title = language.getString("registration.username.info.title");
			String description = language.getString("registration.username.info.description");

			// Create window
			this.windowInfoUsername = new WindowInfo(title, description,
					com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo.ContentType.PREFORMATTED);

		}

		return this.windowInfoUsername;
	}
	
	/**
	 * Creates window showing information for text box insuree-number
	 * 
	 * @return Window showing information for text box insuree-number
	 */
	protected SpiritMaterialWindowInfo createWindowInformationInsureeNumber() {

		// This is also cached after first use. Its title is a fixed literal, not a
		// language-property text.
		if (this.windowInfoInsureeNumber == null) {
			
			// Create window
			this.windowInfoInsureeNumber = new SpiritMaterialWindowInfoInsureeNumber();
			this.windowInfoInsureeNumber.setTitle("Ihre Musterkasse-Versichertennummer");
		}

		return this.windowInfoInsureeNumber;
	}

	/**
	 * Creates window showing information for security-questions
	 * 
	 * @return Window showing information for security-questions
	 */
	protected WindowInfo createWindowInformationSecurityQuestions() {

		if (this.windowInfoSecurityQuestions == null) {

			// Get language
			LanguageProperties language = LanguageManager.getInstance().getLanguageProperties();
			
			// get language-text
			String title = language.getString("registration.security.questions.info.title");
			String description = language.getString("registration.security.questions.info.description");

			// Create window
			this.windowInfoSecurityQuestions = new WindowInfo(title, description,
					com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo.ContentType.PREFORMATTED);

		}

		return this.windowInfoSecurityQuestions;
	}
	
	/**
	 * @return {@link #locked}
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked
	 *            {@link #locked}
	 */
	public void setLocked(boolean locked) {
		// Every async check locks the whole form. Each callback path must call setLocked(false),
		// or the form stays disabled.
		this.locked = locked;
		
		// reflect state
		onChangedLocked();
	}
	
	/**
	 * Reflect {@link #locked}
	 */
	protected void onChangedLocked() {
		// Any input or button added to the form must be listed here to take part in locking.
		this.textBoxInsureeNumber.setEnabled(!this.locked);
		this.buttonWindowInfoInsureeNumber.setEnabled(!this.locked);
		this.datePickerBirthday.setEnabled(!this.locked);
		this.listBoxGender.setEnabled(!this.locked);
		this.textBoxFamilyName.setEnabled(!this.locked);
		this.textBoxGivenName.setEnabled(!this.locked);
		this.textBoxMobilePhoneNumber.setEnabled(!this.locked);
		this.textBoxEmail.setEnabled(!this.locked);
		this.textBoxUsername.setEnabled(!this.locked);
		this.buttonWindowInfoUsername.setEnabled(!this.locked);
		this.textBoxPassword.setEnabled(!this.locked);
		this.buttonWindowInfoPw.setEnabled(!this.locked);
		this.textBoxPasswordRepeat.setEnabled(!this.locked);
		this.buttonWindowInfoPwRepeat.setEnabled(!this.locked);
		this.buttonBack.setEnabled(!this.locked);
		this.buttonReset.setEnabled(!this.locked);
		this.buttonForward.setEnabled(!this.locked);
	}
	
	/**
	 * Check whether authentication-data exist in backend
	 */
	protected void checkKvnrDob() {
		
		// This checks without showing errors. The availability validators pass here because the
		// caller set checkAvailiblityKvnrDob to true. If either field fails its own rules, no
		// request is made.
		if (validateDataKvnrDob(false)) {
			
			GWT.log("handlerOnCheckKvnrDob: " + this.handlerOnCheckKvnrDob);
			
			// With no handler set, kvnrDobAvailable stays false as set by the caller, so
			// validateData keeps forwarding blocked.
			if (this.handlerOnCheckKvnrDob != null) {
				
				// Lock
				setLocked(true);
				
				// Show loading indicator
				showLoadingIndicatorCheckKvnrDob();
				
				// Get language
				final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
				
				// Execute
				this.handlerOnCheckKvnrDob.onAction(new AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>() {
					
					@Override
					public void onFailure(Throwable caught) {
						
						// The check flag is left as it was. Both fields are cleared and marked
						// with the error, and kvnrDobAvailable false blocks forwarding.
						GWT.log("handlerOnCheckKvnrDob-onAction-onFailure");
						
						// Indicate that the data could not be checked for availability
						kvnrDobAvailable = false;
						
						// Unlock GUI
						setLocked(false);
						
						// hide loading-indicator
						hideLoadingIndicatorCheckKvnrDob();
						
						String errorText = language.getLanguageProperties().getString("registration.form.check.insuree.number.failed");
						
						// Reset authentication
						textBoxInsureeNumber.clear();
						datePickerBirthday.clear();
						
						// Display error
						textBoxInsureeNumber.setErrorText(errorText);
						datePickerBirthday.setErrorText(errorText);
						
						// show error
						new SpiritMaterialWindowInfoText(language.getLanguageProperties().getString("registration.form.check.insuree.number.error.title"), language.getLanguageProperties().getString("registration.form.check.insuree.number.error.description"))
								.open();
					}
					
					@Override
					public void onSuccess(InsureeRegistrationCheckKvnrDobRsp result) {
						
						GWT.log("handlerOnCheckKvnrDob-onAction-onSuccess");
						
						// check the insurance-number and birth-date only once 
						checkAvailiblityKvnrDob = false;
						
						// A null response keeps the earlier false. Now that the check flag is
						// false, the availability validators fail on both fields.
						if (result != null) {
							
							kvnrDobAvailable = result.isAvailable();
							
							if (!kvnrDobAvailable) {
								
								String errorText = language.getLanguageProperties().getString("registration.form.check.insuree.number.not.available");
								
								// Display error
								textBoxInsureeNumber.setErrorText(errorText);
								datePickerBirthday.setErrorText(errorText);
							}
						}
						
						// hide loading-indicator
						hideLoadingIndicatorCheckKvnrDob();
						
						// Unlock GUI
						setLocked(false);
					}
				});
			}
		
		// not valid -> Indicate that the dob is not available
		} else {
			
			// The check flag stays true, so the fields show only their own rule errors, not "not
			// available". kvnrDobAvailable false still blocks forwarding.
			this.kvnrDobAvailable = false;
			
			// hide loading-indicator
			hideLoadingIndicatorCheckKvnrDob();
		}
	}
	
	/**
	 * Validate authentication-data.
	 * 
	 * @return <code>true</code> = authentication-data is valid
	 */
	public boolean validateDataKvnrDob() {
		return validateDataKvnrDob(true);
	}
	
	/**
	 * Validate authentication-data.
	 * 
	 * @param show
	 *            <code>true</code> = show error
	 * 
	 * @return <code>true</code> = authentication-data is valid
	 */
	public boolean validateDataKvnrDob(boolean show) {

		boolean isValid = true;

		// validate runs before the &&, so the birthday is still validated and shows its error even
		// when the number failed.
		isValid = this.textBoxInsureeNumber.validate(show) && isValid;
		isValid = this.datePickerBirthday.validate(show) && isValid;

		return isValid;
	}
	
	/**
	 * Validate username.
	 * 
	 * @return <code>true</code> = username is valid
	 */
	public boolean validateDataUsername() {
		return validateDataUsername(true);
	}
	
	/**
	 * Validate username.
	 * 
	 * @param show
	 *            <code>true</code> = show error
	 * 
	 * @return <code>true</code> = username is valid
	 */
	public boolean validateDataUsername(boolean show) {

		boolean isValid = true;

		isValid = this.textBoxUsername.validate(show) && isValid;

		return isValid;
	}
	
	/**
	 * Show {@link #loadingIndicatorCheckKvnrDob}
	 */
	protected void showLoadingIndicatorCheckKvnrDob() {
		showLoadingIndicator(this.loadingIndicatorCheckKvnrDob);
	}
	
	/**
	 * Hide {@link #loadingIndicatorCheckKvnrDob}
	 */
	protected void hideLoadingIndicatorCheckKvnrDob() {
		hideLoadingIndicator(this.loadingIndicatorCheckKvnrDob);
	}
	
	/**
	 * Show {@link #loadingIndicatorCheckUsername}
	 */
	protected void showLoadingIndicatorCheckUsername() {
		showLoadingIndicator(this.loadingIndicatorCheckUsername);
	}
	
	/**
	 * Hide {@link #loadingIndicatorCheckUsername}
	 */
	protected void hideLoadingIndicatorCheckUsername() {
		hideLoadingIndicator(this.loadingIndicatorCheckUsername);
	}
	
	/**
	 * Show {@link #loadingIndicatorCheckEmail}
	 */
	protected void showLoadingIndicatorCheckEmail() {
		showLoadingIndicator(this.loadingIndicatorCheckEmail);
	}
	
	/**
	 * Hide {@link #loadingIndicatorCheckEmail}
	 */
	protected void hideLoadingIndicatorCheckEmail() {
		hideLoadingIndicator(this.loadingIndicatorCheckEmail);
	}
	
	/**
	 * Show {@link #loadingIndicatorCheckMobilephone}
	 */
	protected void showLoadingIndicatorCheckMobilephone() {
		showLoadingIndicator(this.loadingIndicatorCheckMobilephone);
	}
	
	/**
	 * Hide {@link #loadingIndicatorCheckMobilephone}
	 */
	protected void hideLoadingIndicatorCheckMobilephone() {
		hideLoadingIndicator(this.loadingIndicatorCheckMobilephone);
	}

	/**
	 * Show loading-indicator
	 */
	protected void showLoadingIndicator(Widget widget) {
		// Clearing the inline display shows the indicator only if its stylesheet default is not
		// none.
		widget.getElement().getStyle().clearDisplay();
	}
	
	/**
	 * Hide loading-indicator
	 */
	protected void hideLoadingIndicator(Widget widget) {
		widget.getElement().getStyle().setDisplay(Style.Display.NONE);
	}
	
	/**
	 * Check whether username exist in backend
	 */
	protected void checkUsername() {
		
		// This is the silent check. It passes the availability validator because the caller set
		// checkAvailiblityUsername to true first.
		if (this.textBoxUsername.validate(false)) {
			
			GWT.log("handlerOnCheckUsername: " + this.handlerOnCheckUsername);
			
			// With no handler set, usernameAvailable stays false and validateData blocks
			// forwarding.
			if (this.handlerOnCheckUsername != null) {
				
				// Lock
				setLocked(true);
				
				// Show loading indicator
				showLoadingIndicatorCheckUsername();
				
				// Get language
				final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
				
				// Execute
				this.handlerOnCheckUsername.onAction(new AsyncCallback<InsureeRegistrationCheckUsernameRsp>() {
					
					// The check flag stays true. The field is cleared and marked with the error,
					// and usernameAvailable false blocks forwarding.
					@Override
					public void onFailure(Throwable caught) {
						
						GWT.log("handlerOnCheckUsername-onAction-onFailure");
						
						// Indicate that the data could not be checked for availability
						usernameAvailable = false;
						
						// Unlock GUI
						setLocked(false);
						
						// hide loading-indicator
						hideLoadingIndicatorCheckUsername();
						
						// show error
						String errorText = language.getLanguageProperties().getString("registration.form.check.user.name.failed");
						
						// Reset username
						textBoxUsername.clear();
						
						// Display error
						textBoxUsername.setErrorText(errorText);
						
						// show error
						new SpiritMaterialWindowInfoText(language.getLanguageProperties().getString("registration.form.check.user.name.error.title"), language.getLanguageProperties().getString("registration.form.check.user.name.error.description"))
								.open();
					}
					
					@Override
					public void onSuccess(InsureeRegistrationCheckUsernameRsp result) {
						
						GWT.log("handlerOnCheckUsername-onAction-onSuccess");
						
						// check the username only once
						checkAvailiblityUsername = false;
						
						// A null response keeps usernameAvailable false. With the check flag now
						// false, the field's availability validator fails.
						if (result != null) {
							
							usernameAvailable = result.isAvailable();
							
							if (!usernameAvailable) {
								
								String errorText = language.getLanguageProperties().getString("registration.form.check.user.name.not.available");
								
								// Display error
								textBoxUsername.setErrorText(errorText);
							}
						}
						
						// hide loading-indicator
						hideLoadingIndicatorCheckUsername();
						
						// Unlock GUI
						setLocked(false);
					}
				});
			}
		
		// not valid -> Indicate that the username is not available
		} else {
			
			// Flag handling is the same as for insuree data: no extra "not available" error, but
			// forwarding stays blocked.
			this.usernameAvailable = false;
			
			// hide loading-indicator
			hideLoadingIndicatorCheckUsername();
		}
	}
	
	/**
	 * Check whether email exist in backend
	 */
	protected void checkEmail() {

		// The silent check passes the availability validator only because the change handler reset
		// the flags first.
		if (this.textBoxEmail.validate(false)) {

			GWT.log("handlerOnCheckEmail: " + this.handlerOnCheckEmail);

			if (this.handlerOnCheckEmail != null) {

				// Lock
				setLocked(true);

				// Show loading indicator
				showLoadingIndicatorCheckEmail();

				// Get language
				final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

				// Execute
				this.handlerOnCheckEmail.onAction(new AsyncCallback<InsureeRegistrationCheckRsp>() {

					// The guarded setters change nothing when the email uniqueness check is
					// disabled.
					@Override
					public void onFailure(Throwable caught) {

						GWT.log("handlerOnCheckEmail-onAction-onFailure");

						// Indicate that the data could not be checked for
						// availability
						setEmailAvailable(false);

						// Unlock GUI
						setLocked(false);

						// hide loading-indicator
						hideLoadingIndicatorCheckEmail();

						// show error
						String errorText = language.getLanguageProperties()
								.getString("registration.form.check.email.failed");

						// Reset email
						textBoxEmail.clear();

						// Display error
						textBoxEmail.setErrorText(errorText);

						// show error
						new SpiritMaterialWindowInfoText(
								language.getLanguageProperties()
										.getString("registration.form.check.email.error.title"),
								language.getLanguageProperties()
										.getString("registration.form.check.email.error.description")).open();
					}

					@Override
					public void onSuccess(InsureeRegistrationCheckRsp result) {

						GWT.log("handlerOnCheckEmail-onAction-onSuccess");

						// check the email only once
						setCheckAvailiblityEmail(false);

						// A null response leaves emailAvailable as reset by the change handler,
						// which is false. The field's availability validator then fails.
						if (result != null) {

							setEmailAvailable(result.isAvailable());

							if (!emailAvailable) {

								String errorText = language.getLanguageProperties()
										.getString("registration.form.check.email.not.available");

								// Display error
								textBoxEmail.setErrorText(errorText);
							}
						}

						// hide loading-indicator
						hideLoadingIndicatorCheckEmail();

						// Unlock GUI
						setLocked(false);
					}
				});
			}

			// not valid -> Indicate that the email is not available
		} else {

			// The format is invalid, so no request is made. The availability validator keeps
			// passing because the check flag is still true.
			setEmailAvailable(false);

			// hide loading-indicator
			hideLoadingIndicatorCheckEmail();
		}
	}
	
	/**
	 * Check whether mobile-phone number exist in backend
	 */
	protected void checkMobilephone() {

		// Same flow as checkEmail, using the mobile-phone flags and their guarded setters.
		if (this.textBoxMobilePhoneNumber.validate(false)) {

			GWT.log("handlerOnCheckMobilephone: " + this.handlerOnCheckMobilephone);

			if (this.handlerOnCheckMobilephone != null) {

				// Lock
				setLocked(true);

				// Show loading indicator
				showLoadingIndicatorCheckMobilephone();

				// Get language
				final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

				// Execute
				this.handlerOnCheckMobilephone.onAction(new AsyncCallback<InsureeRegistrationCheckRsp>() {

					@Override
					public void onFailure(Throwable caught) {

						GWT.log("handlerOnCheckMobilephone-onAction-onFailure");

						// Indicate that the data could not be checked for
						// availability
						setMobilephoneAvailable(false);

						// Unlock GUI
						setLocked(false);

						// hide loading-indicator
						hideLoadingIndicatorCheckMobilephone();

						// show error
						String errorText = language.getLanguageProperties()
								.getString("registration.form.check.mobile.phone.number.failed");

						// Reset mobile-phone number
						textBoxMobilePhoneNumber.clear();

						// Display error
						textBoxMobilePhoneNumber.setErrorText(errorText);

						// show error
						new SpiritMaterialWindowInfoText(
								language.getLanguageProperties()
										.getString("registration.form.check.mobile.phone.number.error.title"),
								language.getLanguageProperties()
										.getString("registration.form.check.mobile.phone.number.error.description")).open();
					}

					@Override
					public void onSuccess(InsureeRegistrationCheckRsp result) {

						GWT.log("handlerOnCheckMobilephone-onAction-onSuccess");

						// check the mobile-phone number only once
						setCheckAvailiblityMobilephone(false);

						// A null response leaves mobilephoneAvailable false, so the field's
						// availability validator fails.
						if (result != null) {

							setMobilephoneAvailable(result.isAvailable());

							if (!mobilephoneAvailable) {

								String errorText = language.getLanguageProperties()
										.getString("registration.form.check.mobile.phone.number.not.available");

								// Display error
								textBoxMobilePhoneNumber.setErrorText(errorText);
							}
						}

						// hide loading-indicator
						hideLoadingIndicatorCheckMobilephone();

						// Unlock GUI
						setLocked(false);
					}
				});
			}

			// not valid -> Indicate that the mobile-phone number is not available
		} else {

			setMobilephoneAvailable(false);

			// hide loading-indicator
			hideLoadingIndicatorCheckMobilephone();
		}
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnShowAgreement}
	 */
	public void setHandlerOnShowAgreement(ActionHandlerSimple handler) {
		this.handlerOnShowAgreement = handler;
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnShowSms}
	 */
	public void setHandlerOnShowSms(ActionHandlerSimple handler) {
		this.handlerOnShowSms = handler;
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnCheckInsuree}
	 */
	public void setHandlerOnCheckInsuree(ActionHandler<AsyncCallback<InsureeRegistrationCheckInsureeRsp>> handler) {
		this.handlerOnCheckInsuree = handler;
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnSendSms}
	 */
	public void setHandlerOnSendSms(ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handler) {
		this.handlerOnSendSms = handler;
	}
	
	/**
	 * Check a {@link AbstractValueWidget} to be valid or no.
	 * 
	 * @param widget
	 *            {@link AbstractValueWidget} to check data validity for
	 * @param isValid
	 *            Previous valid-state of all other checked widgets
	 * @param dataName
	 *            Data-Name of the {@link AbstractValueWidget} to check validity
	 *            for
	 * 
	 * @return <code>true</code> = data is valid
	 */
	protected boolean handleWidgetDataValidation(AbstractValueWidget<?> widget, boolean isValid, String dataName) {
		
		boolean isDataValid = false;
		
		// valid widget given?
		if (widget != null) {
			
			// Validate data
			boolean currentValidation = widget.validate();
			
			clientFactory.getLogger().debug(dataName + ": " + currentValidation);
			// validate runs before the &&, so every widget shows its errors even once the result
			// is already false. A null widget makes the result false.
			isDataValid = currentValidation && isValid;
			
			// Save first validation failed widget
			if (!currentValidation && this.widgetFirstFailedValidation == null) {
				
				// Only the first failure in call order is kept. Later failures do not replace it.
				this.widgetFirstFailedValidation = widget;
			}
		}
		
		return isDataValid;
	}
	
	/**
	 * Jump to first invalid validated data-field
	 */
	protected void jumpToFirstFailedValidatedDataField() {
			
		if (this.widgetFirstFailedValidation != null) {
				
				// For text boxes, list boxes and date pickers the jump target becomes the widget's
				// label, so the label ends up in view as well.
				Object widgetFirstFailedValidation = this.widgetFirstFailedValidation;
			
				// reference to label of text-box?
				if (this.widgetFirstFailedValidation instanceof MaterialTextBox) {
					
					MaterialTextBox textBox = (MaterialTextBox)this.widgetFirstFailedValidation;
					widgetFirstFailedValidation = textBox.getLabel();
					
				// reference to label of list-box?
				} else if (this.widgetFirstFailedValidation instanceof MaterialListValueBox) {
					
					MaterialListValueBox<?> listBox = (MaterialListValueBox<?>)this.widgetFirstFailedValidation;
					widgetFirstFailedValidation = listBox.getLabel();
					
				// reference to label of date-picker?
				} else if (widgetFirstFailedValidation instanceof MaterialDatePicker) {
					
					MaterialDatePicker datePicker = (MaterialDatePicker)widgetFirstFailedValidation;
					widgetFirstFailedValidation = datePicker.getLabel();
				}
				
				// still a valid widget?
				if (widgetFirstFailedValidation != null) {
					
					// get client-height of the first failed widget
					int widgetToJumpToHeight = ((MaterialWidget)widgetFirstFailedValidation).getElement().getClientHeight();
					// The offset is the target's client height plus 10 px. For example, a 24 px
					// label moves the window back up by 34 px.
					widgetToJumpToHeight = widgetToJumpToHeight + 10;
					
					// jump to first failed widget
					((MaterialWidget)widgetFirstFailedValidation).getElement().scrollIntoView();
					// After the element is scrolled into view, the window moves up by that offset
					// so the target is not at the very top edge.
					Window.scrollTo(Window.getScrollLeft(), Window.getScrollTop() - widgetToJumpToHeight);
				}
		}
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnCheckEmail}
	 */
	public void setHandlerOnCheckEmail(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler) {
		this.handlerOnCheckEmail = handler;
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnCheckMobilephone}
	 */
	public void setHandlerOnCheckMobilephone(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler) {
		this.handlerOnCheckMobilephone = handler;
	}
	
	/**
	 * Validate email.
	 * 
	 * @return <code>true</code> = email is valid
	 */
	public boolean validateDataEmail() {
		return validateDataEmail(true);
	}
	
	/**
	 * Validate email.
	 * 
	 * @param show
	 *            <code>true</code> = show error
	 * 
	 * @return <code>true</code> = email is valid
	 */
	public boolean validateDataEmail(boolean show) {

		boolean isValid = true;

		// validate(show) decides whether the error is displayed. checkEmail passes false so typing
		// does not flag the field early.
		isValid = this.textBoxEmail.validate(show) && isValid;

		return isValid;
	}
	
	/**
	 * Validate mobile-phone number.
	 * 
	 * @return <code>true</code> = mobile-phone number is valid
	 */
	public boolean validateDataMobilephone() {
		return validateDataMobilephone(true);
	}
	
	/**
	 * Validate mobile-phone number.
	 * 
	 * @param show
	 *            <code>true</code> = show error
	 * 
	 * @return <code>true</code> = mobile-phone number is valid
	 */
	public boolean validateDataMobilephone(boolean show) {

		boolean isValid = true;

		isValid = this.textBoxMobilePhoneNumber.validate(show) && isValid;

		return isValid;
	}
	
	/**
	 * Reset state of SMS 
	 */
	public void resetStateSms() {
		// The next forward click after this requests a new SMS instead of only showing the dialog.
		this.sendSms = true;
	}

	/**
	 * Reflect form-data changed, e.g.: SMS must be send again
	 */
	public void formDataChanged() {

		// reset SMS-state
		if (this.handlerOnResetSmsState != null) {

			GWT.log("Form: Reset SMS-State");

			// This method does not touch sendSms itself. Any SMS reset on data change depends on
			// the registered handler.
			this.handlerOnResetSmsState.onAction();
		}
	}
	
	/**
	 * @param handler
	 *            {@link #handlerOnResetSmsState}
	 */
	public void setHandlerOnResetSmsState(ActionHandlerSimple handler) {
		this.handlerOnResetSmsState = handler;
	}
	
	/**
	 * Send SMS or show SMS-Dialog
	 */
	protected void onSendSms() {
		
		// first time to request a SMS?
		if (this.sendSms) {
			
			// With no handler set, no SMS is sent and no dialog is shown, and sendSms stays true.
			if (this.handlerOnSendSms != null) {
				
				final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
				final String errorTitle = language.getLanguageProperties().getString("registration.form.send.sms.error.title");
				final String errorText = language.getLanguageProperties().getString("registration.form.send.sms.error.description");
				
				// sendSms is cleared right after the request is issued, not in a callback. A
				// failed send is therefore not retried by forward clicks until resetStateSms runs.
				this.handlerOnSendSms.onAction(new LoadingActionCallback<InsureeRegistrationSendSmsRsp>() {
					
					@Override
					public void onSuccess(InsureeRegistrationSendSmsRsp result) {
						
						// The SMS dialog opens on success, on a null result and on failure. Only
						// the toast or error window differs.
						GWT.log("handlerOnSmsResend-onAction-onSuccess");
						
						// show SMS-dialog
						showSms();
						
						// show info
						if (result != null) {
							
							MaterialToast.fireToast(language.getLanguageProperties().getString("registration.form.send.sms.success"));
							
						// show error
						} else {
							
							new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
						}
					}
					
					@Override
					public void onFailure(Throwable caught) {
						
						GWT.log("handlerOnSmsResend-onAction-onFailure");
						
						// show SMS-dialog
						showSms();
						
						// show error
						new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
					}

					// Locking follows the loading callbacks, not onSuccess or onFailure.
					@Override
					public void onLoadStart() {
						
						// Lock view
						setLocked(true);
					}
					
					@Override
					public void onLoadFinished() {
						
						// Unlock view
						setLocked(false);
					}
				});
				
				// send SMS only once
				this.sendSms = false;
			}
			
		// already send SMS
		} else {
				
			// show SMS-dialog
			showSms();
		}
	}
	
	/**
	 * Check email to be unique or no
	 * 
	 * @param check
	 *            <code>true</code> = Check that email is unique
	 */
	protected void applyCheckUniqueEmail(boolean check) {
		// Disabling the check sets "no check due" and "available", so the email availability
		// validator always passes and validateData is not affected.
		this.checkAvailiblityEmail = check;
		this.emailAvailable = !check;
	}

	/**
	 * Check mobile-phone number to be unique or no
	 * 
	 * @param check
	 *            <code>true</code> = Check that mobile-phone number is unique
	 */
	protected void applyCheckUniqueMobilePhone(boolean check) {
		this.checkAvailiblityMobilephone = check;
		this.mobilephoneAvailable = !check;
	}

	/**
	 * @param checkAvailiblityMobilephone
	 *            {@link #checkAvailiblityMobilephone}
	 */
	protected void setCheckAvailiblityMobilephone(boolean checkAvailiblityMobilephone) {
		// The guard keeps the always-pass values from applyCheckUniqueMobilePhone when the
		// uniqueness check is off.
		if (this.checkUniqueMobilePhone) {
			this.checkAvailiblityMobilephone = checkAvailiblityMobilephone;
		}
	}

	/**
	 * @param mobilephoneAvailable
	 *            {@link #mobilephoneAvailable}
	 */
	protected void setMobilephoneAvailable(boolean mobilephoneAvailable) {
		// Same guard for the availability flag: it is ignored while mobile-phone uniqueness is not
		// checked.
		if (this.checkUniqueMobilePhone) {
			this.mobilephoneAvailable = mobilephoneAvailable;
		}
	}
	
	/**
	 * @param emailAvailable
	 *            {@link #emailAvailable}
	 */
	protected void setEmailAvailable(boolean emailAvailable) {
		// Ignored while email uniqueness is not checked, so a check result cannot turn the
		// disabled validator into a failing one.
		if (this.checkUniqueEmail) {
			this.emailAvailable = emailAvailable;
		}
	}
	
	/**
	 * @param checkAvailiblityEmail
	 *            {@link #checkAvailiblityEmail}
	 */
	protected void setCheckAvailiblityEmail(boolean checkAvailiblityEmail) {
		if (this.checkUniqueEmail) {
			this.checkAvailiblityEmail = checkAvailiblityEmail;
		}
	}
	
	/**
	 * Ui-Binder
	 */
	interface InsureeRegistrationFormViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationFormView> {
	}

}
