/*
 * Builds a GWT onboarding form that gathers a patient's given name, family name, birthdate, mobile
 * number, insuree number and a multi-select of consent use cases, then leads the user through
 * identity confirmation. The constructor reads the module config, creates the provided widgets,
 * binds the UiBinder template, and attaches validators and change handlers to the bound fields. A
 * click on the confirm button validates every field, may run a query through a presenter-supplied
 * handler, and then opens the verification-code window or confirms the identity directly. A passed
 * code verification submits the use cases and shows an info window chosen by the reply. The flags
 * viewEnabled, patientExplained, doQueryIlsAndMpi and patientIdentityConfirmed hold the shared
 * state, and editing any identity field resets confirmation so it always matches the current
 * input.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.HeadingElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.module.smartonboarding.SmartOnboardingModuleConfig;
import com.lanbelor.gwt.module.common.gui.window.SpiritMaterialWindowConfirmationVerificationCode;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.window.SpiritMaterialWindowMobilePhoneInformation;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.SmartOnboardingModule;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenter;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.resources.ResourcesSmartOnboardingView;

import gwt.material.design.client.base.KeyFactory;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Composite view whose presenter injects behaviour through the setOn... setters; each stored
 * handler is null-checked before use, so an unset handler makes that step a no-op.
 */
public class SmartOnboardingViewImpl extends Composite implements SmartOnboardingView {
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected SmartOnboardingPresenter presenter = null;
	protected SmartOnboardingModuleConfig config = null;

	@UiField
	protected MaterialTextBox textBoxGivenName = null;
	@UiField
	protected MaterialTextBox textBoxFamilyName = null;
	@UiField(provided = true)
	protected SpiritMaterialDatePicker datePickerBirthday = null;
	@UiField
	protected MaterialTextBox textBoxMobilePhoneNumber = null;
	@UiField
	protected MaterialTextBox textBoxInsureeNumber = null;
	@UiField
	protected MaterialTextBox textBoxInsureeDomain = null;
	@UiField
	protected MaterialTextBox textBoxLocalNumber = null;
	@UiField
	protected MaterialTextBox textBoxLocalDomain = null;
	@UiField(provided = true)
	protected SpiritMaterialComboBox<ConsentUseCase> comboBoxAvailableUseCases = null;
	@UiField
	protected MaterialCheckBox checkBoxPatientExplained = null;
	@UiField
	protected MaterialButton buttonConfirmIdentity = null;
	/**
	 * Presenter-supplied callbacks; they stay null until the matching setter runs.
	 */
	protected ActionHandlerSimple handlerOnConfirmIdentity = null;
	protected ActionHandler<LoadingActionCallback<SmartOnboardRsp>> handlerOnSubmitUseCases = null;
	protected LanguageEvent language = null;
	/**
	 * Master switch for the form: updateTextBoxEnabledState and
	 * updateButtonEnabledStateConfirmIdentity combine it with the per-field flags below.
	 */
	protected boolean viewEnabled = true;
	/**
	 * The constructor forces this to true; resetStateForRemoteAction leaves it alone, while it
	 * reloads the four flags after it from the config.
	 */
	protected boolean mobilePhoneEditable = false;
	protected boolean givenNameEditable = true;
	protected boolean familyNameEditable = true;
	protected boolean birthdateEditable = true;
	protected boolean kvnrEditable = true;
	/**
	 * Mirrors the checkbox value; the confirm button is enabled only while this and viewEnabled
	 * are both true.
	 */
	protected boolean patientExplained = false;
	protected SpiritMaterialWindowConfirmation windowConfirmIdentity = null;
	protected SpiritMaterialWindowConfirmationVerificationCode windowConfirmIdentityVerificationCode = null;
	/**
	 * Written only by confirmIdentity, which sets it to false on every field edit and on declined
	 * or failed verification.
	 */
	protected boolean patientIdentityConfirmed = false;
	protected ActionHandler<AsyncCallback<Boolean>> handlerOnRequestVerificationCode = null;
	/**
	 * Captured from the verification window when the user presses Yes, and read back through
	 * getVerificationCode while the verify request is built.
	 */
	protected String verificationCode = null;

	@UiField
	protected HeadingElement headerText = null;

	protected ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> handlerOnVerifyCode = null;
	protected ActionHandler<LoadingActionCallback<SmartOnboardRsp>> handlerOnSubmitSmartOnboarding = null;

	/**
	 * Both flags are fixed in the constructor (required true, disabled false); onLanguageChange,
	 * setMobilePhoneNumber and the verification decision still branch on them.
	 */
	protected boolean mobilePhoneRequired = false;
	protected boolean mobilePhoneDisabled = false;

	protected boolean kvnrValidation = false;
	/**
	 * Set to false in the constructor, so openConfirmIdentityWindows confirms directly instead of
	 * opening the simple confirmation window whenever the verification window is not shown.
	 */
	protected boolean enableSimpleConfirmationPopup = false;

	/**
	 * Any edit to an identity field drops an earlier confirmation, so a confirmation never carries
	 * over to changed data.
	 */
	protected ChangeHandler changeHandlerResetIdentityConfirmation = new ChangeHandler() {

		@Override
		public void onChange(ChangeEvent event) {
			confirmIdentity(false);
		}
	};

	/**
	 * Re-arms the lookup so the next confirm click queries again with the edited data.
	 */
	protected ChangeHandler changeHandlerResetQueryIls = new ChangeHandler() {

		@Override
		public void onChange(ChangeEvent event) {
			doQueryIlsAndMpi = true;
		}
	};

	/**
	 * A change of use-case selection resets confirmation but, unlike the name fields, does not
	 * re-arm the query.
	 */
	protected ValueChangeHandler<List<ConsentUseCase>> valueChangeHandlerResetIdentityConfirmationUseCases = new ValueChangeHandler<List<ConsentUseCase>>() {

		@Override
		public void onValueChange(ValueChangeEvent<List<ConsentUseCase>> event) {
			confirmIdentity(false);
		}
	};

	/**
	 * Date-typed twin of the identity reset handler, needed because the date picker fires
	 * ValueChangeEvent rather than ChangeEvent.
	 */
	protected ValueChangeHandler<Date> valueChangeHandlerResetIdentityConfirmationDate = new ValueChangeHandler<Date>() {

		@Override
		public void onValueChange(ValueChangeEvent<Date> event) {
			confirmIdentity(false);
		}

	};

	/**
	 * Date-typed twin of the query reset handler.
	 */
	protected ValueChangeHandler<Date> valueChangeHandlerResetQueryIls = new ValueChangeHandler<Date>() {

		@Override
		public void onValueChange(ValueChangeEvent<Date> event) {
			doQueryIlsAndMpi = true;
		}

	};

	protected String navigateTo = null;

	protected ActionHandler<AsyncCallback<QueryIlsRsp>> handlerOnQueryIls = null;
	/**
	 * True at start, after clearData, and after any edit of the name, birthdate or insuree number
	 * fields; only a successful query that returns a patient sets it to false.
	 */
	protected boolean doQueryIlsAndMpi = true;
	protected SpiritMaterialWindowConfirmation windowMobilePhoneInformation = null;
	/**
	 * Holds keys matched against ConsentUseCase.getKey by preselectUseCases.
	 */
	protected List<String> preselectedUseCases = null;
	protected String placeHolderBirthdate = null;
	protected String placeHolderMobilePhone = null;
	/**
	 * When false, the combo box gets a not-empty validator and a mandatory " *" label.
	 */
	protected boolean useCasesAllowEmpty = false;

	@UiField
	protected HTMLPanel panelInfoRequiredFields;

	protected boolean useCasesEditable = true;
	/**
	 * Keys that must all be selected; the custom validator in the constructor reports the ones
	 * that are missing.
	 */
	protected List<String> useCasesRequired = null;
	protected String mobilePhoneRegex = null;

	protected ActionHandler<AsyncCallback<QueryMpiRsp>> handlerOnQueryMpi = null;
	protected SpiritMaterialWindowInfo windowInformSmartOnboarded = null;

	/**
	 * Deferred-binding instance of the template binder declared near the end of the class.
	 */
	private static SmartOnboardingViewImplUiBinder uiBinder = GWT.create(SmartOnboardingViewImplUiBinder.class);
	/** The resources for this component */
	@UiField(provided = true)
	protected ResourcesSmartOnboardingView resources = null;

	/**
	 * Uses the default resource bundle created by deferred binding.
	 */
	public SmartOnboardingViewImpl(SmartOnboardingModule module) {
		this(GWT.create(ResourcesSmartOnboardingView.class), module);
	}

	/**
	 * Order matters here: the provided fields (resources, date picker, combo box) must be assigned
	 * before createAndBindUi, and the template-bound text boxes are only non-null after
	 * initWidget, so all their configuration comes after it.
	 */
	public SmartOnboardingViewImpl(ResourcesSmartOnboardingView resources, SmartOnboardingModule module) {
		this.resources = resources;
		// Injects the bundle's stylesheet into the page; repeated calls do not inject it twice.
		this.resources.gss().ensureInjected();

		this.config = module.getModuleClientConfig();
		this.language = module.getModuleManager().getLanguage();

		// Copies config values into fields so later methods and the anonymous validator can read
		// them without going back to the config.
		this.preselectedUseCases = this.config.getPreselectedUseCases();
		this.useCasesEditable = this.config.isUseCasesEditable();
		this.useCasesRequired = this.config.getUseCasesRequired();
		this.useCasesAllowEmpty = this.config.isUseCasesAllowEmpty();
		this.mobilePhoneRegex = this.config.getMobilePhoneRegex();

		// Create Date Picker
		this.datePickerBirthday = new SpiritMaterialDatePicker();
		this.datePickerBirthday.addValidator(UtilityValidator.getBirthDateValidator());
		// Allows picking dates up to 130 years back and caps the maximum at the moment of
		// construction, so a future birthdate cannot be picked.
		this.datePickerBirthday.setYearsToDisplay(130);
		this.datePickerBirthday.setDateMax(new Date());

		// Create Combo Box
		this.comboBoxAvailableUseCases = new SpiritMaterialComboBox<>();
		this.comboBoxAvailableUseCases.setMultiple(true);
		this.comboBoxAvailableUseCases.setReadOnly(!this.useCasesEditable);
		// Keys combo items by their name and returns null for a null item.
		this.comboBoxAvailableUseCases.setKeyFactory(new KeyFactory<ConsentUseCase, String>() {

			@Override
			public String generateKey(ConsentUseCase object) {
				if (object != null) {
					return object.getName();
				}

				return null;
			}
		});

		// Sets up and binds the UI from the UiBinder XML file
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		this.placeHolderBirthdate = this.config.getBirthdatePlaceholder();
		GWT.log("placeHolderBirthdate: " + this.placeHolderBirthdate);

		this.placeHolderMobilePhone = this.config.getMobilePhonePlaceholder();
		GWT.log("placeHolderMobilePhone: " + this.placeHolderMobilePhone);

		this.navigateTo = this.config.getNavigateTo();
		GWT.log("navigateTo: " + this.navigateTo);

		// These four values are fixed here rather than read from the config.
		this.enableSimpleConfirmationPopup = false;

		this.mobilePhoneEditable = true;
		this.mobilePhoneRequired = true;
		this.mobilePhoneDisabled = false;

		this.kvnrValidation = this.config.isKvnrValidation();

		GWT.log("mobilePhoneEditable: " + this.mobilePhoneEditable);
		GWT.log("isMobilePhoneRequired: " + this.mobilePhoneRequired);

		// textBoxGivenName
		this.textBoxGivenName.setValidateOnBlur(true);
		this.textBoxGivenName.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		// textBoxFamilyName
		this.textBoxFamilyName.setValidateOnBlur(true);
		this.textBoxFamilyName.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		// textBoxInsureeNumber
		this.textBoxInsureeNumber.setValidateOnBlur(true);
		this.textBoxInsureeNumber.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		// The config switch adds this check on top of the not-empty check; both must pass for
		// validate() to succeed.
		if (this.kvnrValidation) {
			this.textBoxInsureeNumber.addValidator(UtilityValidator.getKvnrValidator());
		}

		// The hidden domain and local-number boxes still take part in clearData and in the getters
		// and setters.
		this.textBoxInsureeDomain.setDisplay(Display.NONE);

		this.textBoxLocalNumber.setDisplay(Display.NONE);
		this.textBoxLocalDomain.setDisplay(Display.NONE);

		// Each identity field gets both handlers, so an edit resets confirmation and re-arms the
		// query together.
		this.textBoxGivenName.addChangeHandler(this.changeHandlerResetIdentityConfirmation);
		this.textBoxGivenName.addChangeHandler(this.changeHandlerResetQueryIls);
		this.textBoxFamilyName.addChangeHandler(this.changeHandlerResetIdentityConfirmation);
		this.textBoxFamilyName.addChangeHandler(this.changeHandlerResetQueryIls);
		this.textBoxInsureeNumber.addChangeHandler(this.changeHandlerResetIdentityConfirmation);
		this.textBoxInsureeNumber.addChangeHandler(this.changeHandlerResetQueryIls);

		// Mobile Phone Number
		this.textBoxMobilePhoneNumber.setValidateOnBlur(true);
		// The mobile number only resets confirmation; changing it does not re-arm the query.
		this.textBoxMobilePhoneNumber.addChangeHandler(this.changeHandlerResetIdentityConfirmation);

		// With the constructor's fixed values this condition is always true, so an empty mobile
		// number fails validation.
		if (this.mobilePhoneRequired && !this.mobilePhoneDisabled) {
			this.textBoxMobilePhoneNumber.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		}

		if (this.placeHolderMobilePhone != null) {
			this.textBoxMobilePhoneNumber.setPlaceholder(this.placeHolderMobilePhone);
		}

		// Mobile Phone Number
		if ((this.mobilePhoneRegex != null) && !this.mobilePhoneRegex.isEmpty()) {
			if ((this.placeHolderMobilePhone != null) && !this.placeHolderMobilePhone.isEmpty()) {
				this.textBoxMobilePhoneNumber
						.addValidator(new ValidatorRegEx(this.mobilePhoneRegex, "Format: \"" + this.placeHolderMobilePhone + "\""));
			} else {
				this.textBoxMobilePhoneNumber.addValidator(new ValidatorRegEx(this.mobilePhoneRegex, "Ungültiges Format"));
			}
		}

		// Use Cases
		this.comboBoxAvailableUseCases.addValueChangeHandler(this.valueChangeHandlerResetIdentityConfirmationUseCases);
		// Reads the same config value already stored in the constructor.
		this.useCasesAllowEmpty = this.config.isUseCasesAllowEmpty();

		if (!this.useCasesAllowEmpty) {
			this.comboBoxAvailableUseCases.addValidator(UtilityValidator.getListNotEmptyValidator(ConsentUseCase.class));
		}

		// The validator keeps state between calls: isValid fills useCasesMissing, and
		// getInvalidMessage later reads that list, so the message always describes the most recent
		// isValid run.
		if ((this.useCasesRequired != null) && !this.useCasesRequired.isEmpty()) {
			this.comboBoxAvailableUseCases.addValidator(new AbstractValidator<List<ConsentUseCase>>("") {
				private List<ConsentUseCase> value = null;
				private List<String> useCasesMissing = new ArrayList<>(0);
				private List<ConsentUseCase> valuesMissing = new ArrayList<>(0);

				@Override
				public int getPriority() {
					return 0;
				}

				@Override
				public boolean isValid(List<ConsentUseCase> value) {
					GWT.log("getListMandatoryValuesValidator-isValid");
					this.useCasesMissing.clear();
					this.valuesMissing.clear();
					this.value = value;
					boolean isValid = true;

					if (SmartOnboardingViewImpl.this.useCasesRequired != null && !SmartOnboardingViewImpl.this.useCasesRequired.isEmpty()) {
						if (value != null && !value.isEmpty()) {
							for (String currentRequiredUseCase : SmartOnboardingViewImpl.this.useCasesRequired) {
								boolean found = false;

								for (ConsentUseCase currentSelectedUseCase : SmartOnboardingViewImpl.this.comboBoxAvailableUseCases
										.getSelectedValues()) {
									if (currentRequiredUseCase.equals(currentSelectedUseCase.getKey())) {
										found = true;
										break;
									}
								}

								if (!found) {
									this.useCasesMissing.add(currentRequiredUseCase);
								}
							}
						} else {
							this.useCasesMissing.addAll(SmartOnboardingViewImpl.this.useCasesRequired);
						}

						if (this.useCasesMissing.isEmpty()) {
							isValid = true;
						} else {
							isValid = false;
						}
					}

					return isValid;
				}

				@Override
				public String getInvalidMessage(String key) {
					List<String> valueNamesMissing = new ArrayList<>(0);
					List<ConsentUseCase> valuesAvailable = SmartOnboardingViewImpl.this.comboBoxAvailableUseCases.getValues();

					// Translate the missing use cases with key to names
					for (String currentValueMissing : this.useCasesMissing) {
						boolean found = false;

						for (ConsentUseCase currentValueAvailable : valuesAvailable) {
							if (currentValueMissing.equals(currentValueAvailable.getKey())) {
								found = true;
								valueNamesMissing.add(currentValueAvailable.getName());
								break;
							}
						}

						if (!found) {
							valueNamesMissing.add(currentValueMissing);
						}
					}

					String errorMissingUseCaseNames = "";

					if (valueNamesMissing != null && !valueNamesMissing.isEmpty()) {
						for (String currentMissingName : valueNamesMissing) {
							if (!errorMissingUseCaseNames.isEmpty()) {
								errorMissingUseCaseNames = errorMissingUseCaseNames + ",";
							}

							errorMissingUseCaseNames = errorMissingUseCaseNames + currentMissingName;
						}
					}

					return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("general.values.mandatory", new String[] {errorMissingUseCaseNames});
				}
			});
		}

		// Date Picker Birthday
		this.datePickerBirthday.setValidateOnBlur(true);
		this.datePickerBirthday.addValueChangeHandler(this.valueChangeHandlerResetIdentityConfirmationDate);
		this.datePickerBirthday.addValueChangeHandler(this.valueChangeHandlerResetQueryIls);

		if (this.placeHolderBirthdate != null) {
			this.datePickerBirthday.setLabel(this.placeHolderBirthdate);
		}

		// Patient explained
		this.checkBoxPatientExplained.setValue(false, false);
		// Keeps patientExplained in step with the checkbox and refreshes the button states after
		// every toggle.
		this.checkBoxPatientExplained.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				SmartOnboardingViewImpl.this.patientExplained = event.getValue();
				onPatientExplainedChanged();
			}

		});

		// Button Confirm Identity
		this.buttonConfirmIdentity.setEnabled(false);
		// After validation, a needed query must come back with a patient before any confirmation
		// window opens. A failure or an empty reply leaves doQueryIlsAndMpi true, so the next
		// click queries again. With the flag already false, the windows open at once.
		this.buttonConfirmIdentity.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				for (ConsentUseCase current : SmartOnboardingViewImpl.this.comboBoxAvailableUseCases.getSelectedValues()) {
					GWT.log("Selected: " + current.getName());
				}

				if (isDataValid()) {
					if (SmartOnboardingViewImpl.this.doQueryIlsAndMpi) {
						// When the query is needed and no query handler is set, the click ends
						// here without opening a window.
						if (SmartOnboardingViewImpl.this.handlerOnQueryIls != null) {
							SmartOnboardingViewImpl.this.handlerOnQueryIls.onAction(new AsyncCallback<QueryIlsRsp>() {

								@Override
								public void onFailure(Throwable caught) {
									GWT.log("handlerOnQueryIls-onFailure");
								}

								@Override
								public void onSuccess(QueryIlsRsp result) {
									GWT.log("handlerOnQueryIls-onSuccess");
									if ((result != null) && (result.getPatient() != null)) {
										SmartOnboardingViewImpl.this.doQueryIlsAndMpi = false;
										openConfirmIdentityWindows();
									}
								}
							});

						}
					} else {
						openConfirmIdentityWindows();
					}
				}
			}

		});

		// Applies the initial read-only flags and button states after every widget has been
		// configured.
		updateViewEnabledState();
		GWT.log("OnboardingViewImpl-end");
	}

	@Override
	public void setPresenter(SmartOnboardingPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public SmartOnboardingPresenter getPresenter() {
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	/**
	 * A null event is ignored. Otherwise every label is rebuilt from the new language, and
	 * mandatory fields get a " *" suffix. The birthdate label set here replaces the one taken from
	 * the placeholder config in the constructor.
	 */
	public void onLanguageChange(LanguageEvent languageEvent) {
		GWT.log("onLanguageChange");
		if (languageEvent != null) {
			this.language = languageEvent;

			// Header Text
			this.headerText.setInnerText(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.header.text"));

			// Given Name
			this.textBoxGivenName.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.givenname") + " *");
			// Family Name
			this.textBoxFamilyName.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.familyname") + " *");
			// Birthdate
			this.datePickerBirthday.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.birthdate") + " *");
			// The same language format string serves as the placeholder and the display format, so
			// what users type matches what the picker shows.
			this.datePickerBirthday.setPlaceholder(this.language.getLanguageProperties().getString("general.date.format"));
			this.datePickerBirthday.setDateFormatDisplay(this.language.getLanguageProperties().getString("general.date.format"));
			// Forwards the event so the picker can relabel its own internal controls.
			this.datePickerBirthday.onLanguageChange(languageEvent);

			// Mobile Phone
			this.textBoxMobilePhoneNumber.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.mobile.phone"));
			// A disabled phone field gets an explanatory placeholder and no star; otherwise the
			// star is appended only when the field is required.
			if (this.mobilePhoneDisabled) {
				this.textBoxMobilePhoneNumber.setPlaceholder(this.language.getLanguageProperties().getString("ModuleOnboarding.mobile.phone.functionality.not.available"));
			} else if (this.mobilePhoneRequired) {
				this.textBoxMobilePhoneNumber.setLabel(this.textBoxMobilePhoneNumber.getLabel() + " *");
			}

			// Insuree Number
			this.textBoxInsureeNumber.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.insuree.number") + " *");

			// Available Use Cases
			this.comboBoxAvailableUseCases.setLabel(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.select.usecase"));

			// Mirrors the not-empty validator condition set up in the constructor.
			if (!this.useCasesAllowEmpty) {
				this.comboBoxAvailableUseCases.setLabel(this.comboBoxAvailableUseCases.getLabel() + " *");
			}

			// Patient Explained
			this.checkBoxPatientExplained.setText(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.patient.explained"));

			// Info Panel
			this.panelInfoRequiredFields.getElement().setInnerText(
					this.language.getLanguageProperties().getString("general.info.text.required.fields"));

			// Confirm Identity
			this.buttonConfirmIdentity.setText(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.confirm.identity"));
		}
	}

	@Override
	public void setGivenName(String givenName) {
		this.textBoxGivenName.setText(givenName);
	}

	@Override
	public String getGivenName() {
		return this.textBoxGivenName.getText();
	}

	@Override
	public void setFamilyName(String familyName) {
		this.textBoxFamilyName.setText(familyName);
	}

	@Override
	public String getFamilyName() {
		return this.textBoxFamilyName.getText();
	}

	@Override
	public void setBirthdate(Date birthdate) {
		this.datePickerBirthday.setDate(birthdate);
	}

	@Override
	public Date getBirthdate() {
		return this.datePickerBirthday.getDate();
	}

	/**
	 * Input is ignored while the phone field is disabled, so presenter data cannot fill a field
	 * the user cannot edit.
	 */
	@Override
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		if (!this.mobilePhoneDisabled) {
			this.textBoxMobilePhoneNumber.setText(mobilePhoneNumber);
		}
	}

	@Override
	public String getMobilePhoneNumber() {
		return this.textBoxMobilePhoneNumber.getText();
	}

	@Override
	public void setInsureeNumber(String insureeNumber) {
		this.textBoxInsureeNumber.setText(insureeNumber);
	}

	@Override
	public String getInsureeNumber() {
		return this.textBoxInsureeNumber.getText();
	}

	@Override
	public void setOnConfirmIdentityHandler(ActionHandlerSimple onConfirmIdentityHandler) {
		this.handlerOnConfirmIdentity = onConfirmIdentityHandler;
	}

	@Override
	public void setAvailableUseCases(List<ConsentUseCase> consentUseCase) {
		this.comboBoxAvailableUseCases.setItems(consentUseCase);
	}

	@Override
	public List<ConsentUseCase> getSelectedUseCases() {
		return this.comboBoxAvailableUseCases.getSelectedValues();
	}

	@Override
	public void setOnSubmitUseCasesHandler(ActionHandler<LoadingActionCallback<SmartOnboardRsp>> onSubmitUseCasesHandler) {
		this.handlerOnSubmitUseCases = onSubmitUseCasesHandler;
	}

	/**
	 * Each validate() is called before the && so every field runs its check and shows its own
	 * error even after an earlier failure. For example, an empty given name sets isValid to false,
	 * yet the family name is still validated.
	 */
	@Override
	public boolean isDataValid() {
		boolean isValid = true;

		isValid = this.textBoxGivenName.validate() && isValid;
		isValid = this.textBoxFamilyName.validate() && isValid;
		isValid = this.textBoxMobilePhoneNumber.validate() && isValid;
		isValid = this.textBoxInsureeNumber.validate() && isValid;
		isValid = this.datePickerBirthday.validate() && isValid;
		isValid = this.comboBoxAvailableUseCases.validate() && isValid;

		return isValid;
	}

	protected void init() {

	}

	@Override
	public void clearData() {
		this.textBoxGivenName.clear();
		this.textBoxFamilyName.clear();
		this.datePickerBirthday.clear();
		this.textBoxMobilePhoneNumber.clear();
		this.textBoxInsureeNumber.clear();
		this.textBoxInsureeDomain.clear();
		this.textBoxLocalNumber.clear();
		this.textBoxLocalDomain.clear();
		comboBoxAvailableUseCasesClearSelection();
		this.checkBoxPatientExplained.setValue(false, false);

		if (this.windowConfirmIdentityVerificationCode != null) {
			this.windowConfirmIdentityVerificationCode.clearData();
		}

		this.viewEnabled = true;
		this.patientExplained = false;
		this.patientIdentityConfirmed = false;
		this.doQueryIlsAndMpi = true;
		// The final updateViewEnabledState disables the confirm button again, because
		// patientExplained is now false.
		preselectUseCases();
		updateViewEnabledState();
	}

	@Override
	public void setInsureeDomain(String insureeDomain) {
		this.textBoxInsureeDomain.setText(insureeDomain);
	}

	@Override
	public String getInsureeDomain() {
		return this.textBoxInsureeDomain.getText();
	}

	@Override
	public void setLocalNumber(String localNumber) {
		this.textBoxLocalNumber.setText(localNumber);
	}

	@Override
	public String getLocalNumber() {
		return this.textBoxLocalNumber.getText();
	}

	@Override
	public void setLocalDomain(String localDomain) {
		this.textBoxLocalDomain.setText(localDomain);
	}

	@Override
	public String getLocalDomain() {
		return this.textBoxLocalDomain.getText();
	}

	/**
	 * Hook called by the checkbox handler; it recomputes every button state.
	 */
	protected void onPatientExplainedChanged() {
		updateButtonEnabledState();
	}

	/**
	 * Single entry point that refreshes all button states; confirmIdentity and
	 * updateViewEnabledState both go through here.
	 */
	protected void updateButtonEnabledState() {
		updateButtonEnabledStateConfirmIdentity();
		updateButtonEnabledStateSubmitUseCases();
		updateButtonEnabledStateShowMobilePhoneInformation();
	}

	protected void updateButtonEnabledStateConfirmIdentity() {
		this.buttonConfirmIdentity.setEnabled(this.viewEnabled && this.patientExplained);
	}

	protected void updateButtonEnabledStateSubmitUseCases() {

	}

	protected void updateButtonEnabledStateShowMobilePhoneInformation() {

	}

	/**
	 * A field is read-only when the view is disabled or its own editable flag is off; the hidden
	 * boxes are always read-only, and the checkbox follows viewEnabled alone.
	 */
	protected void updateTextBoxEnabledState() {
		this.textBoxGivenName.setReadOnly(!this.viewEnabled || !this.givenNameEditable);
		this.textBoxFamilyName.setReadOnly(!this.viewEnabled || !this.familyNameEditable);
		this.datePickerBirthday.setReadOnly(!this.viewEnabled || !this.birthdateEditable);
		this.textBoxMobilePhoneNumber.setReadOnly(!this.viewEnabled || !this.mobilePhoneEditable || this.mobilePhoneDisabled);
		this.textBoxInsureeNumber.setReadOnly(!this.viewEnabled || !this.kvnrEditable);
		this.textBoxInsureeDomain.setReadOnly(true);
		this.textBoxLocalNumber.setReadOnly(true);
		this.textBoxLocalDomain.setReadOnly(true);
		this.comboBoxAvailableUseCases.setReadOnly(!this.viewEnabled || !this.useCasesEditable);
		this.checkBoxPatientExplained.setEnabled(this.viewEnabled);
	}

	@Override
	public boolean isPatientExplained() {
		return this.patientExplained;
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls do not reapply the widget
	 * states.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (this.viewEnabled != enabled) {
			this.viewEnabled = enabled;
			updateViewEnabledState();
		}
	}

	protected void updateViewEnabledState() {
		updateTextBoxEnabledState();
		updateButtonEnabledState();
	}

	/**
	 * Reuses the window instance created once by createWindowConfirmIdentity.
	 */
	protected void showWindowConfirmIdentity() {
		this.windowConfirmIdentity = createWindowConfirmIdentity();
		this.windowConfirmIdentity.open();
	}

	/**
	 * Builds the window lazily, once: No resets the confirmation and Yes confirms it, and both
	 * buttons close the window.
	 */
	protected SpiritMaterialWindowConfirmation createWindowConfirmIdentity() {
		if (this.windowConfirmIdentity == null) {
			this.windowConfirmIdentity = new SpiritMaterialWindowConfirmation("ModuleOnboarding.window.confirm.identity.title",
					"ModuleOnboarding.window.confirm.identity.id.card.text", "ModuleOnboarding.confirm", "ModuleOnboarding.abort");

			this.windowConfirmIdentity.setHandlerOnNo(new ActionHandlerSimple() {

				@Override
				public void onAction() {
					confirmIdentity(false);
					SmartOnboardingViewImpl.this.windowConfirmIdentity.close();
				}
			});

			this.windowConfirmIdentity.setHandlerOnYes(new ActionHandlerSimple() {

				@Override
				public void onAction() {
					confirmIdentity(true);
					SmartOnboardingViewImpl.this.windowConfirmIdentity.close();
				}
			});
		}

		return this.windowConfirmIdentity;
	}

	@Override
	public void setOnRequestVerificationCodeHandler(ActionHandler<AsyncCallback<Boolean>> onRequestVerificationCodeHandler) {
		this.handlerOnRequestVerificationCode = onRequestVerificationCodeHandler;
	}

	/**
	 * Reuses the instance built once by createWindowConfirmIdentityVerificationCode, so codes
	 * typed earlier persist until clearData clears them.
	 */
	protected void showWindowConfirmIdentityVerificationCode() {
		this.windowConfirmIdentityVerificationCode = createWindowConfirmIdentityVerificationCode();
		this.windowConfirmIdentityVerificationCode.open();
	}

	/**
	 * Built once with the code format regex and example taken from the config; the handlers
	 * attached here capture this view, and the window stays alive for reuse.
	 */
	protected SpiritMaterialWindowConfirmationVerificationCode createWindowConfirmIdentityVerificationCode() {
		if (this.windowConfirmIdentityVerificationCode == null) {
			this.windowConfirmIdentityVerificationCode = new SpiritMaterialWindowConfirmationVerificationCode(
					"ModuleSmartOnboarding.window.confirm.identity.code.title", "ModuleSmartOnboarding.window.confirm.identity.code.text", "ModuleOnboarding.confirm", "ModuleOnboarding.abort",
					this.config.getVerificationCodeFormatRegex(), this.config.getVerificationCodeFormatExample(), false);

			// Declining only resets the confirmation; this handler does not close the window
			// itself.
			this.windowConfirmIdentityVerificationCode.setHandlerOnNo(new ActionHandlerSimple() {

				@Override
				public void onAction() {
					confirmIdentity(false);
				}
			});

			// Stores the typed code first, because the request below reads it back through
			// getVerificationCode. The code is verified remotely unless the user chose to skip or
			// no verify handler is set; in either of those cases the identity is confirmed at
			// once.
			this.windowConfirmIdentityVerificationCode.setHandlerOnYes(new ActionHandlerSimple() {

				@Override
				public void onAction() {
					SmartOnboardingViewImpl.this.verificationCode = SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.getVerificationCode();
					boolean isSkipCodeVerification = SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.isSkipCodeVerification();

					if (!isSkipCodeVerification && (SmartOnboardingViewImpl.this.handlerOnVerifyCode != null)) {
						// Controls stay disabled during the round trip and are re-enabled on both
						// success and failure, so the window cannot be submitted twice at once.
						SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.setControlsEnabled(false);
						VerifyCodeRq verifyCodeRq = new VerifyCodeRq();

						// The request carries the insuree number as its id, the just-captured
						// code, and the current mobile number.
						verifyCodeRq.setId(getInsureeNumber());
						verifyCodeRq.setVerificationCode(getVerificationCode());
						verifyCodeRq.setMobilePhoneNumber(getMobilePhoneNumber());

						SmartOnboardingViewImpl.this.handlerOnVerifyCode.onAction(verifyCodeRq, new AsyncCallback<Boolean>() {

							@Override
							public void onFailure(Throwable caught) {
								SmartOnboardingViewImpl.this.confirmIdentity(false);
								SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.setControlsEnabled(true);
							}

							@Override
							public void onSuccess(Boolean result) {
								// The identity state follows the server's boolean. Only when it is
								// true does the window close and, if a handler is set, the use cases
								// are submitted; the reply decides which info text is shown.
								SmartOnboardingViewImpl.this.confirmIdentity(result.booleanValue());
								SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.setControlsEnabled(true);

								if (!result.booleanValue()) {
									return;
								}

								SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.close();

								if (SmartOnboardingViewImpl.this.handlerOnSubmitUseCases != null) {
									SmartOnboardingViewImpl.this.handlerOnSubmitUseCases.onAction(new LoadingActionCallback<SmartOnboardRsp>() {

										@Override
										public void onFailure(Throwable caught) {
											GWT.log("handlerOnSubmitUseCases-onFailure");
										}

										@Override
										public void onSuccess(SmartOnboardRsp result) {
											GWT.log("handlerOnSubmitUseCases-onSuccess");
											showWindowInformSmartOnboarded(result.isInMpi());
										}

										public void onLoadStart() {
										}

										public void onLoadFinished() {
										}
									});
								}
							}
						});
					} else {
						// Skip verification
						GWT.log("Skip SMS verification");

						SmartOnboardingViewImpl.this.confirmIdentity(true);
						SmartOnboardingViewImpl.this.windowConfirmIdentityVerificationCode.close();
					}
				}
			});

			// Forwards the window's code requests to the presenter's handler; if none is set, the
			// window's callback is never invoked.
			this.windowConfirmIdentityVerificationCode.setOnRequestVerificationCodeHandler(new ActionHandler<AsyncCallback<Boolean>>() {

				@Override
				public void onAction(AsyncCallback<Boolean> actionObject) {
					if (SmartOnboardingViewImpl.this.handlerOnRequestVerificationCode != null) {
						SmartOnboardingViewImpl.this.handlerOnRequestVerificationCode.onAction(actionObject);
					}
				}
			});
		}

		return this.windowConfirmIdentityVerificationCode;
	}

	@Override
	public String getVerificationCode() {
		return this.verificationCode;
	}

	@Override
	public void showOnboardingSuccessful() {
		MaterialToast.fireToast(this.language.getLanguageProperties().getString("ModuleOnboarding.notification.onboarding.successful"));
	}

	@Override
	public void showOnboardingFailed() {

	}

	@Override
	public void setOnVerifyCodeHandler(ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> onVerifyCodeHandler) {
		this.handlerOnVerifyCode = onVerifyCodeHandler;
	}

	/**
	 * True only when the phone is not disabled and the trimmed input is non-empty; for example "
	 * " gives false, so openConfirmIdentityWindows skips the code window.
	 */
	protected boolean shouldShowWindowVerificationCode() {
		boolean mobilePhoneInputValid = false;

		if (this.textBoxMobilePhoneNumber != null) {
			mobilePhoneInputValid = (this.textBoxMobilePhoneNumber.getValue() != null) && !this.textBoxMobilePhoneNumber.getValue().trim().isEmpty();
		}

		return !this.mobilePhoneDisabled && mobilePhoneInputValid;
	}

	@Override
	public boolean isDataValid(AsyncCallback<Boolean> callback) {
		return false;
	}

	/**
	 * Reloads editability for name, birthdate, insuree number and use cases from the config, then
	 * reapplies the widget states; mobile phone editability is left unchanged.
	 */
	@Override
	public void resetStateForRemoteAction() {
		this.givenNameEditable = this.config.isGivenNameEditable();
		this.familyNameEditable = this.config.isFamilyNameEditable();
		this.birthdateEditable = this.config.isBirthdateEditable();
		this.kvnrEditable = this.config.isKvnrEditable();
		this.useCasesEditable = this.config.isUseCasesEditable();
		updateViewEnabledState();
	}

	/**
	 * Returns false before the verification window has ever been created; after that, it returns
	 * true unless the user chose to skip verification.
	 */
	@Override
	public boolean isVerifyCode() {
		if (this.windowConfirmIdentityVerificationCode != null) {
			return !this.windowConfirmIdentityVerificationCode.isSkipCodeVerification();
		}

		return false;
	}

	/**
	 * Only a positive confirmation shows a toast. Every call refreshes the button states, so the
	 * field-edit handlers can call this freely.
	 */
	protected void confirmIdentity(boolean confirmed) {
		if (confirmed) {
			this.patientIdentityConfirmed = true;
			MaterialToast.fireToast(this.language.getLanguageProperties().getString("ModuleOnboarding.notification.confirm.identity.successful"));
		} else {
			this.patientIdentityConfirmed = false;
		}

		updateButtonEnabledState();
	}

	@Override
	public void setOnQueryIlsHandler(ActionHandler<AsyncCallback<QueryIlsRsp>> onHandlerOnQueryIlsHandler) {
		this.handlerOnQueryIls = onHandlerOnQueryIlsHandler;
	}

	/**
	 * Checks in order: a usable phone number opens the code window; otherwise the simple popup
	 * opens if enabled, or the identity is confirmed directly.
	 */
	protected void openConfirmIdentityWindows() {
		if (shouldShowWindowVerificationCode()) {
			showWindowConfirmIdentityVerificationCode();
		} else {
			if (this.enableSimpleConfirmationPopup) {
				showWindowConfirmIdentity();
			} else {
				confirmIdentity(true);
			}
		}
	}

	/**
	 * Creates the window once and reuses it; both button keys point to the same close label.
	 */
	protected void showWindowMobilePhoneInformation() {
		if (this.windowMobilePhoneInformation == null) {
			this.windowMobilePhoneInformation = new SpiritMaterialWindowMobilePhoneInformation("ModuleOnboarding.window.mobile.phone.information.title",
					"ModuleOnboarding.window.mobile.phone.information.text", "general.close", "general.close");
		}

		this.windowMobilePhoneInformation.open();
	}

	/**
	 * Replaces the selection with the available items whose key is in the preselected list; it
	 * must run after setAvailableUseCases, or it finds nothing and sets an empty selection. A null
	 * or empty preselection list leaves the current selection unchanged.
	 */
	@Override
	public void preselectUseCases() {
		// Select some use cases
		if ((this.preselectedUseCases != null) && !this.preselectedUseCases.isEmpty()) {
			List<ConsentUseCase> foundValuesToSelect = new ArrayList<>(0);
			List<ConsentUseCase> values = this.comboBoxAvailableUseCases.getValues();

			if ((values != null) && !values.isEmpty()) {
				for (ConsentUseCase currentValue : values) {
					if (this.preselectedUseCases.contains(currentValue.getKey())) {
						GWT.log("FoundToSelect: " + currentValue.getName());
						foundValuesToSelect.add(currentValue);
					}
				}
			}

			this.comboBoxAvailableUseCases.setValues(foundValuesToSelect);
		}
	}

	@Override
	public boolean isSubmitEvds() {
		return false;
	}

	/**
	 * Toggles the global progress indicator; it is not tied to this widget.
	 */
	@Override
	public void showLoading(boolean show) {
		if (show) {
			MaterialLoader.progress(true);
		} else {
			MaterialLoader.progress(false);
		}
	}

	@Override
	public void showSmartOnboardingSuccessful() {
		MaterialToast.fireToast(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.notification.onboarding.successful"));
	}

	@Override
	public void showSmartOnboardingFailed() {

	}

	protected void doSubmitSmartOnboarding() {
		// Submits only when every field validates and a submit handler is set.
		if (isDataValid() && (this.handlerOnSubmitSmartOnboarding != null)) {
			this.handlerOnSubmitSmartOnboarding.onAction(new LoadingActionCallback<SmartOnboardRsp>() {

				@Override
				public void onSuccess(SmartOnboardRsp result) {

				}

				@Override
				public void onFailure(Throwable caught) {

				}

				public void onLoadStart() {

				}

				public void onLoadFinished() {

				}
			});
		}
	}

	@Override
	public void setOnSubmitSmartOnboarding(ActionHandler<LoadingActionCallback<SmartOnboardRsp>> handlerOnSubmitSmartOnboarding) {
		this.handlerOnSubmitSmartOnboarding = handlerOnSubmitSmartOnboarding;
	}

	/**
	 * Clearing reapplies the configured preselection, so preselected use cases stay selected after
	 * a reset.
	 */
	protected void comboBoxAvailableUseCasesClearSelection() {
		this.comboBoxAvailableUseCases.clearSelection();
		preselectUseCases();
	}

	/** The UiBinder interface used by this view. */
	interface SmartOnboardingViewImplUiBinder extends UiBinder<IsWidget, SmartOnboardingViewImpl> {
	}

	@Override
	public void setOnQueryMpiHandler(ActionHandler<AsyncCallback<QueryMpiRsp>> onHandlerOnQueryMpiHandler) {
		this.handlerOnQueryMpi = onHandlerOnQueryMpiHandler;
	}

	/**
	 * Created once with the title and initial text from the language active at that time, then
	 * reused; showWindowInformSmartOnboarded overwrites the text on each display.
	 */
	protected SpiritMaterialWindowInfo createWindowInformSmartOnboarded(boolean patientIsInMpi) {
		if (this.windowInformSmartOnboarded == null) {
			this.windowInformSmartOnboarded = new SpiritMaterialWindowInfo(
					this.language.getLanguageProperties().getString("ModuleSmartOnboarding.window.info.title.onboarded"),
					this.language.getLanguageProperties().getString("ModuleSmartOnboarding.window.info.text.onboarded.not.gen"));
			this.windowInformSmartOnboarded.setLanguageKeyButtonClose("ModuleSmartOnboarding.window.info.button.close.onboarded");
		}

		return this.windowInformSmartOnboarded;
	}

	/**
	 * Sets the text on every display because the window is shared, so each reply's patientIsInMpi
	 * picks the message shown.
	 */
	protected void showWindowInformSmartOnboarded(boolean patientIsInMpi) {
		this.windowInformSmartOnboarded = createWindowInformSmartOnboarded(patientIsInMpi);

		if (patientIsInMpi) {
			this.windowInformSmartOnboarded.setText(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.window.info.text.onboarded.in.gen"));
		} else {
			this.windowInformSmartOnboarded.setText(this.language.getLanguageProperties().getString("ModuleSmartOnboarding.window.info.text.onboarded.not.gen"));
		}

		this.windowInformSmartOnboarded.open();

	}
}
