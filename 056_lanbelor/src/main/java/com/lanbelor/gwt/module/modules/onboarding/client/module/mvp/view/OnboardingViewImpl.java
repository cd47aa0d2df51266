/*
 * Builds and runs a GWT onboarding form that collects a patient's name, birth date, mobile phone,
 * insuree number and consent use cases, and requires the patient's identity to be confirmed before
 * onboarding can be submitted. The constructor reads the module configuration, creates the
 * provided widgets, binds the UiBinder template and wires validators and handlers, and the
 * presenter supplies asynchronous action handlers through the setters. A confirm click runs an ILS
 * query and, if that finds a patient, an MPI query; only when MPI finds no patient does it open a
 * verification-code window, a simple confirmation window or confirm directly. The shared flags
 * viewEnabled, patientExplained and patientIdentityConfirmed decide which buttons are enabled.
 * Edits to name, birth date or insuree number clear the confirmation and force the queries to run
 * again, while edits to the phone or use cases only clear the confirmation.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view;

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
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.module.onboarding.OnboardingModuleConfig;
import com.lanbelor.gwt.module.common.gui.window.SpiritMaterialWindowConfirmationVerificationCode;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.window.SpiritMaterialWindowMobilePhoneInformation;
import com.lanbelor.gwt.module.modules.onboarding.client.module.OnboardingModule;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenter;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.resources.ResourcesOnboardingView;

import gwt.material.design.client.base.KeyFactory;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnboardingViewImpl extends Composite implements OnboardingView {

	/**
	 * Used only to reach the event bus, so that a PatientSelectionEvent can be fired after a
	 * successful submit.
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected OnboardingPresenter presenter = null;

	/**
	 * Set once in the constructor from the module; resetStateForRemoteAction and the
	 * verification-code window factory read it later.
	 */
	protected OnboardingModuleConfig config = null;

	@UiField
	protected MaterialTextBox textBoxGivenName = null;
	@UiField
	protected MaterialTextBox textBoxFamilyName = null;
	/**
	 * Provided fields must be created by the constructor before createAndBindUi runs, because
	 * UiBinder uses the existing instance instead of creating one.
	 */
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
	@UiField
	protected MaterialButton buttonSubmitUseCases = null;

	protected ActionHandlerSimple handlerOnConfirmIdentity = null;
	protected ActionHandler<AsyncCallback<OnboardRsp>> handlerOnSubmitUseCases = null;

	protected LanguageEvent language = null;

	/**
	 * Master switch combined with the per-field flags below in updateTextBoxEnabledState and the
	 * button update methods; setEnabled changes it and clearData forces it back to true.
	 */
	protected boolean viewEnabled = true;
	/**
	 * Overwritten from the configuration in the constructor, so the false default only holds
	 * before construction finishes.
	 */
	protected boolean mobilePhoneEditable = false;
	/**
	 * The four editable flags start true and are reloaded from the configuration only by
	 * resetStateForRemoteAction, so until that runs these fields are writable whenever the view is
	 * enabled.
	 */
	protected boolean givenNameEditable = true;
	protected boolean familyNameEditable = true;
	protected boolean birthdateEditable = true;
	protected boolean kvnrEditable = true;
	/**
	 * Mirrors the explained checkbox and is updated by its value-change handler; clearData resets
	 * it by hand because it resets the checkbox without firing events.
	 */
	protected boolean patientExplained = false;

	protected SpiritMaterialWindowConfirmation windowConfirmIdentity = null;
	protected SpiritMaterialWindowConfirmationVerificationCode windowConfirmIdentityVerificationCode = null;
	/**
	 * Changed only through confirmIdentity and clearData; while false only the confirm button can
	 * be enabled, and while true only the submit button can be.
	 */
	protected boolean patientIdentityConfirmed = false;
	protected ActionHandler<AsyncCallback<Boolean>> handlerOnRequestVerificationCode = null;
	/**
	 * Captured from the code window when the user presses Yes, then returned by
	 * getVerificationCode and placed into the VerifyCodeRq.
	 */
	protected String verificationCode = null;
	@UiField
	protected HeadingElement headerText = null;

	protected ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> handlerOnVerifyCode = null;
	protected boolean mobilePhoneRequired = false;
	protected boolean mobilePhoneDisabled = false;
	/**
	 * When true, the constructor adds an extra insuree-number validator after the not-empty one.
	 */
	protected boolean kvnrValidation = false;
	/**
	 * Chooses the plain confirmation window over direct confirmation when no verification code
	 * window is due.
	 */
	protected boolean enableSimpleConfirmationPopup = false;

	/**
	 * Attached to the name, insuree number and phone boxes so that any committed edit withdraws an
	 * earlier identity confirmation.
	 */
	protected ChangeHandler changeHandlerResetIdentityConfirmation = new ChangeHandler() {

		@Override
		public void onChange(ChangeEvent event) {
			confirmIdentity(false);
		}
	};

	
	/**
	 * Attached only to the name and insuree number boxes, so the next confirm click queries ILS
	 * and MPI again for the changed data.
	 */
	protected ChangeHandler changeHandlerResetQueryIls = new ChangeHandler() {

		@Override
		public void onChange(ChangeEvent event) {
			doQueryIlsAndMpi = true;
		}
	};

	/**
	 * Any change of the selected use cases withdraws the confirmation but does not force a new
	 * ILS/MPI query.
	 */
	protected ValueChangeHandler<List<ConsentUseCase>> valueChangeHandlerResetIdentityConfirmationUseCases = new ValueChangeHandler<List<ConsentUseCase>>() {

		@Override
		public void onValueChange(ValueChangeEvent<List<ConsentUseCase>> event) {
			confirmIdentity(false);
		}
	};
	
	/**
	 * Birth date counterpart of the text-box reset handler; the date picker reports value changes
	 * instead of change events.
	 */
	protected ValueChangeHandler<Date> valueChangeHandlerResetIdentityConfirmationDate = new ValueChangeHandler<Date>() {

		@Override
		public void onValueChange(ValueChangeEvent<Date> event) {
			confirmIdentity(false);
		}
	};
	
	/**
	 * Marks the ILS/MPI queries as due again after the birth date changes.
	 */
	protected ValueChangeHandler<Date> valueChangeHandlerResetQueryIls = new ValueChangeHandler<Date>() {

		@Override
		public void onValueChange(ValueChangeEvent<Date> event) {
			
			doQueryIlsAndMpi = true;
			
		}
	};

	@UiField
	protected SpiritMaterialIconButton buttonShowMobilePhoneInformation;
	/**
	 * History token to navigate to after a successful submit that returns a patient; null or empty
	 * disables navigation.
	 */
	protected String navigateTo = null;
	protected ActionHandler<AsyncCallback<QueryIlsRsp>> handlerOnQueryIls = null;
	/**
	 * True at start; set to false only after MPI returns a response without a patient, and set
	 * back to true by identifying-field edits and clearData, so while false a confirm click opens
	 * the confirmation step without querying.
	 */
	protected boolean doQueryIlsAndMpi = true;

	/**
	 * Created lazily on the first information click and reused afterwards.
	 */
	protected SpiritMaterialWindowConfirmation windowMobilePhoneInformation = null;

	/**
	 * Use-case keys from the configuration that preselectUseCases selects when they match an
	 * item's key.
	 */
	protected List<String> preselectedUseCases = null;
	protected String placeHolderBirthdate = null;
	protected String placeHolderMobilePhone = null;
	/**
	 * When false the constructor adds a not-empty validator to the use-case box and
	 * onLanguageChange marks its label as required.
	 */
	protected boolean useCasesAllowEmpty = true;
	@UiField
	protected HTMLPanel panelInfoRequiredFields;
	@UiField
	protected MaterialCheckBox checkBoxSubmitEvds = null;
	protected boolean useCasesEditable = true;
	/**
	 * Use-case keys that must all be selected; a non-empty list adds the custom validator in the
	 * constructor.
	 */
	protected List<String> useCasesRequired = null;
	protected String mobilePhoneRegex = null;
	protected ActionHandler<AsyncCallback<QueryMpiRsp>> handlerOnQueryMpi = null;

	/**
	 * The template's root is typed as IsWidget, so the constructor calls asWidget before passing
	 * it to initWidget.
	 */
	interface OnboardingViewImplUiBinder extends UiBinder<IsWidget, OnboardingViewImpl> {
	}

	private static OnboardingViewImplUiBinder uiBinder = GWT.create(OnboardingViewImplUiBinder.class);

	/**
	 * Provided to the binder, so it must be assigned before createAndBindUi.
	 */
	@UiField(provided = true)
	protected ResourcesOnboardingView resources = null;

	/**
	 * Obtains the resource bundle through GWT deferred binding and delegates to the main
	 * constructor.
	 */
	public OnboardingViewImpl(OnboardingModule module) {

		this(GWT.create(ResourcesOnboardingView.class), module);
	}

	/**
	 * The order matters: configuration and provided widgets first, then binding, then wiring of
	 * the bound fields, which are null until createAndBindUi returns.
	 */
	public OnboardingViewImpl(ResourcesOnboardingView resources, OnboardingModule module) {
		super();

		GWT.log("OnboardingViewImpl-start");

		this.resources = resources;

		// Injects the bundle's stylesheet before the template is bound, so its classes exist when
		// the widgets are attached.
		this.resources.gss().ensureInjected();

		config = module.getModuleClientConfig();
		
		language = module.getModuleManager().getLanguage();

		preselectedUseCases = config.getPreselectedUseCases();
		useCasesEditable = config.isUseCasesEditable();
		useCasesRequired = config.getUseCasesRequired();
		useCasesAllowEmpty = config.isUseCasesAllowEmpty();
		mobilePhoneRegex = config.getMobilePhoneRegex();

		datePickerBirthday = new SpiritMaterialDatePicker();
		datePickerBirthday.addValidator(UtilityValidator.getBirthDateValidator());
		// Offers up to 130 years back and caps the date at the current moment, so a future birth
		// date cannot be picked.
		datePickerBirthday.setYearsToDisplay(130);
		datePickerBirthday.setDateMax(new Date());

		comboBoxAvailableUseCases = new SpiritMaterialComboBox<>();
		comboBoxAvailableUseCases.setMultiple(true);
		comboBoxAvailableUseCases.setReadOnly(!useCasesEditable);
		// Items are keyed by their name; a null item yields a null key instead of failing.
		comboBoxAvailableUseCases.setKeyFactory(new KeyFactory<ConsentUseCase, String>() {

			@Override
			public String generateKey(ConsentUseCase object) {
				if (object != null) {
					return object.getName();
				} else {
					return null;
				}
			}
		});

		// Binds the template into this instance; from this point the @UiField text boxes,
		// checkboxes and buttons can be configured.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// The birthdate placeholder is later used as the picker's label, not as its placeholder.
		placeHolderBirthdate = config.getBirthdatePlaceholder();
		GWT.log("placeHolderBirthdate: "+placeHolderBirthdate);
		placeHolderMobilePhone = config.getMobilePhonePlaceholder();
		GWT.log("placeHolderMobilePhone: "+placeHolderMobilePhone);

		navigateTo = config.getNavigateTo();
		GWT.log("navigateTo: "+navigateTo);
		
		enableSimpleConfirmationPopup = config.isEnableSimpleConfirmationPopup();

		mobilePhoneEditable = config.isMobilePhoneEditable();
		mobilePhoneRequired = config.isMobilePhoneRequired();
		mobilePhoneDisabled = config.isMobilePhoneDisabled();
		// Read before the validators are wired, because it decides whether the insuree number gets
		// the extra validator.
		kvnrValidation = config.isKvnrValidation();
		
		GWT.log("mobilePhoneEditable: " + mobilePhoneEditable);
		GWT.log("isMobilePhoneRequired: " + mobilePhoneRequired);

		textBoxGivenName.setValidateOnBlur(true);
		textBoxGivenName.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		textBoxFamilyName.setValidateOnBlur(true);
		textBoxFamilyName.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		textBoxInsureeNumber.setValidateOnBlur(true);
		textBoxInsureeNumber.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());

		if (kvnrValidation) {
			textBoxInsureeNumber.addValidator(UtilityValidator.getKvnrValidator());
		}
		
		// Domain and local-number boxes are hidden but still filled by their setters and emptied
		// by clearData; updateTextBoxEnabledState keeps them read-only.
		textBoxInsureeDomain.setDisplay(Display.NONE);
		textBoxLocalNumber.setDisplay(Display.NONE);
		textBoxLocalDomain.setDisplay(Display.NONE);

		// Each identifying field gets two handlers: one withdraws the confirmation, the other
		// forces a new ILS/MPI query.
		textBoxGivenName.addChangeHandler(changeHandlerResetIdentityConfirmation);
		textBoxGivenName.addChangeHandler(changeHandlerResetQueryIls);
		textBoxFamilyName.addChangeHandler(changeHandlerResetIdentityConfirmation);
		textBoxFamilyName.addChangeHandler(changeHandlerResetQueryIls);
		textBoxInsureeNumber.addChangeHandler(changeHandlerResetIdentityConfirmation);
		textBoxInsureeNumber.addChangeHandler(changeHandlerResetQueryIls);

		textBoxMobilePhoneNumber.setValidateOnBlur(true);
		// The phone only withdraws the confirmation; changing it does not make the queries run
		// again.
		textBoxMobilePhoneNumber.addChangeHandler(changeHandlerResetIdentityConfirmation);
		// A phone that is required but disabled gets no not-empty validator, so a form with a
		// disabled phone can still validate.
		if (mobilePhoneRequired && !mobilePhoneDisabled) {
			textBoxMobilePhoneNumber.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		}

		if (placeHolderMobilePhone != null) {
			textBoxMobilePhoneNumber.setPlaceholder(placeHolderMobilePhone);
		}
		
		// With an empty or null regex no format check is added; otherwise the placeholder, when
		// present, becomes the example in the error, e.g. placeholder ABC gives the message
		// Format: "ABC", and without one a fixed message is used.
		if (mobilePhoneRegex != null && !mobilePhoneRegex.isEmpty()) {
			if (placeHolderMobilePhone != null && !placeHolderMobilePhone.isEmpty()) {
				textBoxMobilePhoneNumber.addValidator(new ValidatorRegEx(mobilePhoneRegex, "Format: \"" + placeHolderMobilePhone + "\""));
			} else {
				textBoxMobilePhoneNumber.addValidator(new ValidatorRegEx(mobilePhoneRegex, "Ungültiges Format"));
			}
		}
		
		comboBoxAvailableUseCases.addValueChangeHandler(valueChangeHandlerResetIdentityConfirmationUseCases);
		// Only when the configuration forbids an empty selection does the box need at least one
		// use case.
		if (!useCasesAllowEmpty) {

			comboBoxAvailableUseCases.addValidator(UtilityValidator.getListNotEmptyValidator(ConsentUseCase.class));
		}
		
		if(useCasesRequired != null && !useCasesRequired.isEmpty()) {

			// isValid fills useCasesMissing and getInvalidMessage reads it, so the message always
			// reflects the most recent isValid call and depends on that order.
			comboBoxAvailableUseCases.addValidator(new AbstractValidator<List<ConsentUseCase>>("") {

				private List<ConsentUseCase> value = null;
				private List<String> useCasesMissing = new ArrayList<>(0);
				private List<ConsentUseCase> valuesMissing = new ArrayList<>(0);

				// Returns a fixed priority of 0 for this validator.
				@Override
				public int getPriority() {

					return 0;
				}

				// Every required key is looked up among the box's currently selected items by
				// getKey; the parameter is used only for the null or empty check. Example:
				// required keys A and B with only A selected leaves B missing and returns false; a
				// null or empty value marks every required key as missing.
				@Override
				public boolean isValid(List<ConsentUseCase> value) {
					
					GWT.log("getListMandatoryValuesValidator-isValid");
					// Both lists are emptied first so that missing keys from an earlier check do
					// not leak into this result.
					useCasesMissing.clear();
					valuesMissing.clear();
					this.value = value;
					boolean isValid = true;
					// No values are required, validation is ok.
					if (useCasesRequired != null && !useCasesRequired.isEmpty()) {
						
						if (value == null || value.isEmpty()) {
							useCasesMissing.addAll(useCasesRequired);
						} else {
							// Check for missing values
							for (String currentRequiredUseCase : useCasesRequired) {
								boolean found = false;
								for (ConsentUseCase currentSelectedUseCase : comboBoxAvailableUseCases.getSelectedValues()) {
									if (currentRequiredUseCase.equals(currentSelectedUseCase.getKey())) {
										found = true;
										break;
									}
								}
								
								if (!found) {
									useCasesMissing.add(currentRequiredUseCase);
								}
							}
						}
						
						if (useCasesMissing.isEmpty()) {
							isValid = true;
						} else { // Missing values found, validation fails.
							isValid = false;
						}
					}

					return isValid;
				}

				// Maps each missing key to the display name of the available item with that key,
				// falling back to the raw key, and joins them with commas without spaces. Example:
				// missing keys a and b, where only a exists with name Alpha, gives Alpha,b, which
				// fills the first argument of the mandatory-values text.
				@Override
				public String getInvalidMessage(String key) {

					final List<String> valueNamesMissing = new ArrayList<>(0);

					List<ConsentUseCase> valuesAvailable = comboBoxAvailableUseCases.getValues();
					for (String currentValueMissing : useCasesMissing) {
						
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

							// Comma separated values.
							if (!errorMissingUseCaseNames.isEmpty()) {

								errorMissingUseCaseNames += ",";
							}

							errorMissingUseCaseNames += currentMissingName;
						}
					}
					
		            // Resolves the text through the application-wide language, not the language
		            // field of this view.
		            return SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString(
		                  "general.values.mandatory", new String[]{errorMissingUseCaseNames});
				}
			});
		}

		// The birth date gets both reset handlers, like the name and insuree number boxes.
		datePickerBirthday.setValidateOnBlur(true);
		datePickerBirthday.addValueChangeHandler(valueChangeHandlerResetIdentityConfirmationDate);
		datePickerBirthday.addValueChangeHandler(valueChangeHandlerResetQueryIls);
		
		// onLanguageChange later sets its own birthdate label, which replaces this one.
		if (placeHolderBirthdate != null) {
			datePickerBirthday.setLabel(placeHolderBirthdate);
		}

		// reset to false without firing ValueChangeEvent
		checkBoxPatientExplained.setValue(false, false);
		// Stores the new state before recomputing the buttons, because the update methods read
		// patientExplained.
		checkBoxPatientExplained.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {

				patientExplained = event.getValue();
				onPatientExplainedChanged();
			}
		});

		// Starts disabled; updateViewEnabledState at the end of the constructor recomputes it from
		// the flags.
		buttonConfirmIdentity.setEnabled(false);
		// Flow: validate, then either query ILS and MPI or, when they already ran for the current
		// data, open the confirmation step right away.
		buttonConfirmIdentity.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Logs the selected use cases only; it has no effect on the flow.
				for (ConsentUseCase current : comboBoxAvailableUseCases.getSelectedValues()) {
					
					GWT.log("Selected: " + current.getName());
				}
				
				// Invalid data stops here, leaving only the validators' error messages on the
				// fields.
				if (isDataValid()) {

					if (doQueryIlsAndMpi) {

						// With queries due and no ILS handler set, the click does nothing.
						if (handlerOnQueryIls != null) {

							handlerOnQueryIls.onAction(new AsyncCallback<QueryIlsRsp>() {

								@Override
								public void onSuccess(QueryIlsRsp result) {

									GWT.log("handlerOnQueryIls-onSuccess");

									// Patient found via ILS, query MPI next.
									if (result != null && result.getPatient() != null) {

										// An ILS response that is null or has no patient, or a
										// missing MPI handler, ends the flow with the identity
										// still unconfirmed.
										if (handlerOnQueryMpi != null) {

											handlerOnQueryMpi.onAction(new AsyncCallback<QueryMpiRsp>() {

												@Override
												public void onSuccess(QueryMpiRsp result) {

													GWT.log("handlerOnQueryMpi-onSuccess");

													// Only a non-null MPI response without a patient
													// moves on; a found patient, a null response or a
													// failure leaves doQueryIlsAndMpi true, so the next
													// click queries both again.
													if (result != null && result.getPatient() == null) {

														/*
														 * Only query ILS and MPI again after the identifying data changes.
														 */
														doQueryIlsAndMpi = false;

														/*
														 * No patient found via MPI, open the confirm identity window.
														 */
														openConfirmIdentityWindows();
													}
												}

												@Override
												public void onFailure(Throwable caught) {

													GWT.log("handlerOnQueryMpi-onFailure");
												}
											});
										}
									}
								}

								@Override
								public void onFailure(Throwable caught) {

									GWT.log("handlerOnQueryIls-onFailure");
								}
							});
						}

					} else {

						// ILS and MPI already ran for the unchanged data, so the confirmation step
						// opens without new queries.
						openConfirmIdentityWindows();
					}
				}
			}
		});

		// Starts disabled and can only be enabled once identity is confirmed and the patient has
		// been informed.
		buttonSubmitUseCases.setEnabled(false);
		buttonSubmitUseCases.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Without a submit handler from the presenter the click does nothing.
				if (handlerOnSubmitUseCases != null) {

					handlerOnSubmitUseCases.onAction(new AsyncCallback<OnboardRsp>() {

						@Override
						public void onSuccess(OnboardRsp result) {

							GWT.log("handlerOnSubmitUseCases-onSuccess");

							// Navigation needs both a configured target and a patient in the
							// response; otherwise success is only logged.
							if (navigateTo != null && !navigateTo.isEmpty()) {

								if (result != null && result.getPatient() != null) {

									GWT.log("handlerOnSubmitUseCases-onSuccess-navigateTo " + navigateTo);

									// Put the patient in the context once the onboarding was successful.
									OnboardingViewImpl.this.clientFactory.getEventBus().fireEvent(new PatientSelectionEvent(result.getPatient(), null));

									// The selection event is fired before this call; passing true
									// makes GWT History fire its value-change event for the new
									// token.
									History.newItem(navigateTo, true);
								}
							}
						}

						@Override
						public void onFailure(Throwable caught) {

							GWT.log("handlerOnSubmitUseCases-onFailure");
						}
					});
				}
			}
		});

		buttonShowMobilePhoneInformation.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				GWT.log("buttonShowMobilePhoneInformation-onClick");
				showWindowMobilePhoneInformation();
			}
		});

		// Cleared without firing events, like the explained checkbox above.
		checkBoxSubmitEvds.setValue(false, false);

		// Applies the initial read-only and enabled states; both action buttons stay disabled
		// because patientExplained starts false.
		updateViewEnabledState();
		
		GWT.log("OnboardingViewImpl-end");
	}

	@Override
	public void setPresenter(OnboardingPresenter presenter) {

		this.presenter = presenter;
	}

	@Override
	public OnboardingPresenter getPresenter() {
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
	 * Listener for language changes.
	 */
	public void onLanguageChange(LanguageEvent languageEvent) {
		
		GWT.log("onLanguageChange");

		// A null event leaves every text unchanged; otherwise every label is rebuilt from scratch,
		// so the appended asterisks appear once per call instead of piling up.
		if (languageEvent != null) {
			
			language = languageEvent;
			
			headerText.setInnerText(language.getLanguageProperties().getString("ModuleOnboarding.header.text"));
	
			textBoxGivenName.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.givenname") + " *");
			textBoxFamilyName.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.familyname") + " *");
			// Replaces the label that the constructor took from the birthdate placeholder setting.
			datePickerBirthday.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.birthdate") + " *");
			datePickerBirthday.setPlaceholder(language.getLanguageProperties().getString("general.date.format"));
			datePickerBirthday.setDateFormatDisplay(language.getLanguageProperties().getString("general.date.format"));
			datePickerBirthday.onLanguageChange(languageEvent);
			textBoxMobilePhoneNumber.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.mobile.phone"));
			// A disabled phone shows a not-available placeholder and no asterisk even when
			// required, which matches the constructor skipping its not-empty validator.
			if (mobilePhoneDisabled) {
				textBoxMobilePhoneNumber.setPlaceholder(language.getLanguageProperties().getString("ModuleOnboarding.mobile.phone.functionality.not.available"));
			} else if (mobilePhoneRequired) {
				// Add asterisk to label text to indicate a required field.
				textBoxMobilePhoneNumber.setLabel(textBoxMobilePhoneNumber.getLabel() + " *");
			}
			textBoxInsureeNumber.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.insuree.number") + " *");
			comboBoxAvailableUseCases.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.select.usecase"));
			// Marks the label as required under the same condition that added the not-empty
			// validator in the constructor.
			if (!useCasesAllowEmpty) {
				// Add asterisk to label text to indicate a required field.
				comboBoxAvailableUseCases.setLabel(comboBoxAvailableUseCases.getLabel() + " *");
			}
			
			checkBoxPatientExplained.setText(language.getLanguageProperties().getString("ModuleOnboarding.patient.explained"));
			checkBoxSubmitEvds.setText(language.getLanguageProperties().getString("ModuleOnboarding.submit.evds"));
			
			panelInfoRequiredFields.getElement().setInnerText(language.getLanguageProperties().getString("general.info.text.required.fields"));
			
			buttonConfirmIdentity.setText(language.getLanguageProperties().getString("ModuleOnboarding.confirm.identity"));
			buttonSubmitUseCases.setText(language.getLanguageProperties().getString("ModuleOnboarding.submit.onboarding"));
		}
	}

	@Override
	public void setGivenName(String givenName) {
		
		textBoxGivenName.setText(givenName);
	}

	@Override
	public String getGivenName() {

		return textBoxGivenName.getText();
	}
	
	@Override
	public void setFamilyName(String familyName) {
		
		textBoxFamilyName.setText(familyName);
	}
	
	@Override
	public String getFamilyName() {

		return textBoxFamilyName.getText();
	}
	
	@Override
	public void setBirthdate(Date birthdate) {
		
		datePickerBirthday.setDate(birthdate);
	}

	@Override
	public Date getBirthdate() {
		
		return datePickerBirthday.getDate();
	}
	
	/**
	 * Ignored while the phone is disabled, so the box keeps its current text.
	 */
	@Override
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		
		if (!mobilePhoneDisabled) {

			textBoxMobilePhoneNumber.setText(mobilePhoneNumber);
		}
	}

	@Override
	public String getMobilePhoneNumber() {

		return textBoxMobilePhoneNumber.getText();
	}
	
	@Override
	public void setInsureeNumber(String insureeNumber) {
		
		textBoxInsureeNumber.setText(insureeNumber);
	}

	@Override
	public String getInsureeNumber() {

		return textBoxInsureeNumber.getText();
	}
	
	@Override
	public void setOnConfirmIdentityHandler(ActionHandlerSimple onConfirmIdentityHandler) {
		
		handlerOnConfirmIdentity = onConfirmIdentityHandler;
	}

	/**
	 * Replaces the items only; configured preselection is applied separately when
	 * preselectUseCases runs, for example from clearData.
	 */
	@Override
	public void setAvailableUseCases(List<ConsentUseCase> consentUseCase) {

		comboBoxAvailableUseCases.setItems(consentUseCase);
	}

	@Override
	public List<ConsentUseCase> getSelectedUseCases() {

		return comboBoxAvailableUseCases.getSelectedValues();
	}

	@Override
	public void setOnSubmitUseCasesHandler(ActionHandler<AsyncCallback<OnboardRsp>> onSubmitUseCasesHandler) {
		
		handlerOnSubmitUseCases = onSubmitUseCasesHandler;
	}

	/**
	 * Each validate() call stands first in its expression, so every field is validated and shows
	 * its own error even after an earlier one failed; writing isValid && validate() would skip the
	 * later fields.
	 */
	@Override
	public boolean isDataValid() {

		boolean isValid = true;

		isValid = textBoxGivenName.validate() && isValid;
		isValid = textBoxFamilyName.validate() && isValid;
		isValid = textBoxMobilePhoneNumber.validate() && isValid;
		isValid = textBoxInsureeNumber.validate() && isValid;
		isValid = datePickerBirthday.validate() && isValid;
		isValid = comboBoxAvailableUseCases.validate() && isValid;
		
		return isValid;
	}

	protected void init() {
	}

	/**
	 * Returns the form to its starting state: fields emptied, checkboxes cleared without events,
	 * flags reset by hand, queries marked as due and configured use cases selected again before
	 * the enabled states are recomputed.
	 */
	@Override
	public void clearData() {

		textBoxGivenName.clear();
		textBoxFamilyName.clear();
		datePickerBirthday.clear();
		textBoxMobilePhoneNumber.clear();
		textBoxInsureeNumber.clear();
		textBoxInsureeDomain.clear();
		textBoxLocalNumber.clear();
		textBoxLocalDomain.clear();
		comboBoxAvailableUseCasesClearSelection();
		checkBoxPatientExplained.setValue(false, false);
		checkBoxSubmitEvds.setValue(false, false);
		
		// The code window is reused across sessions, so it is cleared only if it was already
		// created.
		if (windowConfirmIdentityVerificationCode != null) {
			windowConfirmIdentityVerificationCode.clearData();
		}
		
		viewEnabled = true;
		patientExplained = false;
		patientIdentityConfirmed = false;

		doQueryIlsAndMpi = true;

		preselectUseCases();

		updateViewEnabledState();
	}
	
	@Override
	public void setInsureeDomain(String insureeDomain) {
		
		textBoxInsureeDomain.setText(insureeDomain);
	}

	@Override
	public String getInsureeDomain() {

		return textBoxInsureeDomain.getText();
	}

	@Override
	public void setLocalNumber(String localNumber) {
		
		textBoxLocalNumber.setText(localNumber);
	}

	@Override
	public String getLocalNumber() {

		return textBoxLocalNumber.getText();
	}

	@Override
	public void setLocalDomain(String localDomain) {
		
		textBoxLocalDomain.setText(localDomain);
	}

	@Override
	public String getLocalDomain() {

		return textBoxLocalDomain.getText();
	}
	
	/**
	 * Called from the explained checkbox handler after patientExplained has been updated.
	 */
	protected void onPatientExplainedChanged() {
		
		updateButtonEnabledState();
	}

	protected void updateButtonEnabledState() {

		updateButtonEnabledStateConfirmIdentity();
		updateButtonEnabledStateSubmitUseCases();
		updateButtonEnabledStateShowMobilePhoneInformation();
	}
	
	/**
	 * Example: with viewEnabled and patientExplained true and patientIdentityConfirmed false,
	 * confirm is enabled and submit is disabled; once confirmed the two swap.
	 */
	protected void updateButtonEnabledStateConfirmIdentity() {
		
		buttonConfirmIdentity.setEnabled(viewEnabled && patientExplained && !patientIdentityConfirmed);
	}


	protected void updateButtonEnabledStateSubmitUseCases() {

		buttonSubmitUseCases.setEnabled(viewEnabled && patientExplained && patientIdentityConfirmed);
	}

	
	protected void updateButtonEnabledStateShowMobilePhoneInformation() {
		
		// Depends only on the master switch, not on explanation or confirmation.
		buttonShowMobilePhoneInformation.setEnabled(viewEnabled);
	}
	
	
	/**
	 * Each field is read-only when the view is disabled or its own editable flag is false; the
	 * phone is also locked while disabled, and the three hidden boxes are always read-only.
	 */
	protected void updateTextBoxEnabledState() {
		
		textBoxGivenName.setReadOnly(!viewEnabled || !givenNameEditable);
		textBoxFamilyName.setReadOnly(!viewEnabled || !familyNameEditable);
		datePickerBirthday.setReadOnly(!viewEnabled || !birthdateEditable);
		textBoxMobilePhoneNumber.setReadOnly(!viewEnabled || !mobilePhoneEditable || mobilePhoneDisabled);
		textBoxInsureeNumber.setReadOnly(!viewEnabled || !kvnrEditable);
		textBoxInsureeDomain.setReadOnly(true);
		textBoxLocalNumber.setReadOnly(true);
		textBoxLocalDomain.setReadOnly(true);
		
		comboBoxAvailableUseCases.setReadOnly(!viewEnabled || !useCasesEditable);
		checkBoxPatientExplained.setEnabled(viewEnabled);
		checkBoxSubmitEvds.setEnabled(viewEnabled);
	}

	@Override
	public boolean isPatientExplained() {

		return patientExplained;
	}
	
	/**
	 * Does nothing when the state is unchanged, so repeated calls do not recompute the widgets.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		if (viewEnabled != enabled) {
			
			viewEnabled = enabled;
			
			updateViewEnabledState();
		}
	}
	
	
	/**
	 * Field states are applied first, then button states, both from the current flags.
	 */
	protected void updateViewEnabledState() {
		
		updateTextBoxEnabledState();
		updateButtonEnabledState();
	}
	
	/**
	 * Reuses the window created on the first call and opens it again.
	 */
	protected void showWindowConfirmIdentity() {
		
		windowConfirmIdentity = createWindowConfirmIdentity();
		windowConfirmIdentity.open();
	}
	
	/**
	 * Created once with message keys; No withdraws and Yes grants the confirmation, and both close
	 * the window themselves.
	 */
	protected SpiritMaterialWindowConfirmation createWindowConfirmIdentity() {
		
		if (windowConfirmIdentity == null) {
			windowConfirmIdentity = new SpiritMaterialWindowConfirmation(
					"ModuleOnboarding.window.confirm.identity.title",
					"ModuleOnboarding.window.confirm.identity.id.card.text",
					"ModuleOnboarding.confirm",
					"ModuleOnboarding.abort");
			windowConfirmIdentity.setHandlerOnNo(new ActionHandlerSimple() {
				
				@Override
				public void onAction() {

					confirmIdentity(false);
					windowConfirmIdentity.close();
				}
			});
			windowConfirmIdentity.setHandlerOnYes(new ActionHandlerSimple() {
				
				@Override
				public void onAction() {

					confirmIdentity(true);
					windowConfirmIdentity.close();
				}
			});
		}
		
		return windowConfirmIdentity;
	}

	@Override
	public void setOnRequestVerificationCodeHandler(ActionHandler<AsyncCallback<Boolean>> onRequestVerificationCodeHandler) {

		handlerOnRequestVerificationCode = onRequestVerificationCodeHandler;
	}

	protected void showWindowConfirmIdentityVerificationCode() {
		
		windowConfirmIdentityVerificationCode = createWindowConfirmIdentityVerificationCode();
		windowConfirmIdentityVerificationCode.open();
	}
	
	/**
	 * Created once, so the verification format regex and example are read from the configuration
	 * only at first creation.
	 */
	protected SpiritMaterialWindowConfirmationVerificationCode createWindowConfirmIdentityVerificationCode() {
		
		if (windowConfirmIdentityVerificationCode == null) {
			windowConfirmIdentityVerificationCode = new SpiritMaterialWindowConfirmationVerificationCode(
					"ModuleOnboarding.window.confirm.identity.title",
					"ModuleOnboarding.window.confirm.identity.code.text",
					"ModuleOnboarding.confirm",
					"ModuleOnboarding.abort",
					config.getVerificationCodeFormatRegex(),
					config.getVerificationCodeFormatExample());
			// No withdraws the confirmation and does not call close here.
			windowConfirmIdentityVerificationCode.setHandlerOnNo(new ActionHandlerSimple() {
				
				@Override
				public void onAction() {

					confirmIdentity(false);
				}
			});
			// When verification applies and a handler is set, the controls are locked while the
			// insuree number, code and phone are sent; on success the result decides the
			// confirmation and the window closes, on failure the identity stays unconfirmed and
			// the window stays open for another try. Otherwise identity is confirmed without a
			// check.
			windowConfirmIdentityVerificationCode.setHandlerOnYes(new ActionHandlerSimple() {
				
				@Override
				public void onAction() {

					// Stored first because getVerificationCode, used just below to build the
					// request, reads this field.
					verificationCode = windowConfirmIdentityVerificationCode.getVerificationCode();
					
					boolean isSkipCodeVerification = windowConfirmIdentityVerificationCode.isSkipCodeVerification();
					
					if (!isSkipCodeVerification && handlerOnVerifyCode != null) {
						windowConfirmIdentityVerificationCode.setControlsEnabled(false);
						VerifyCodeRq verifyCodeRq = new VerifyCodeRq();
						verifyCodeRq.setId(getInsureeNumber());
						verifyCodeRq.setVerificationCode(getVerificationCode());
						verifyCodeRq.setMobilePhoneNumber(getMobilePhoneNumber());
						handlerOnVerifyCode.onAction(verifyCodeRq, new AsyncCallback<Boolean>() {
							
							@Override
							public void onSuccess(Boolean result) {

								confirmIdentity(result);
								windowConfirmIdentityVerificationCode.setControlsEnabled(true);
								windowConfirmIdentityVerificationCode.close();
							}
							
							@Override
							public void onFailure(Throwable caught) {

								confirmIdentity(false);
								windowConfirmIdentityVerificationCode.setControlsEnabled(true);
							}
						});
					} else {
						
						GWT.log("Skip SMS verification");
						confirmIdentity(true);
						windowConfirmIdentityVerificationCode.close();
					}
				}
			});
			// Forwards the window's code request to the presenter's handler; without one set, the
			// window's callback is never called.
			windowConfirmIdentityVerificationCode.setOnRequestVerificationCodeHandler(new ActionHandler<AsyncCallback<Boolean>>() {

				@Override
				public void onAction(AsyncCallback<Boolean> actionObject) {

						if (handlerOnRequestVerificationCode != null) {
							handlerOnRequestVerificationCode.onAction(actionObject);
						}
				}
			});
		}
		
		return windowConfirmIdentityVerificationCode;
	}
	
	@Override
	public String getVerificationCode() {

		return verificationCode;
	}
	
	@Override
	public void showOnboardingSuccessful() {
		
		// Uses the language last received by onLanguageChange, or the module's language from
		// construction.
		MaterialToast.fireToast(language.getLanguageProperties().getString("ModuleOnboarding.notification.onboarding.successful"));
	}

	@Override
	public void showOnboardingFailed() {

	}

	@Override
	public void setOnVerifyCodeHandler(ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> onVerifyCodeHandler) {

		handlerOnVerifyCode = onVerifyCodeHandler;
	}
	
	/**
	 * Example: a phone value of only spaces trims to empty and gives false, as does any value
	 * while the phone is disabled.
	 */
	protected boolean shouldShowWindowVerificationCode() {

		// Mobile phone number input is present and not blank.
		boolean mobilePhoneInputValid = false;

		if (textBoxMobilePhoneNumber != null) {
			mobilePhoneInputValid = textBoxMobilePhoneNumber.getValue() != null && !textBoxMobilePhoneNumber.getValue().trim().isEmpty();
		}
		
		return !mobilePhoneDisabled && mobilePhoneInputValid;
	}

	@Override
	public boolean isDataValid(AsyncCallback<Boolean> callback) {

		return false;
	}

	/**
	 * Reloads the per-field editable flags from the configuration and reapplies them, which is the
	 * only place they leave their true defaults.
	 */
	@Override
	public void resetStateForRemoteAction() {

		givenNameEditable = config.isGivenNameEditable();
		familyNameEditable = config.isFamilyNameEditable();
		birthdateEditable = config.isBirthdateEditable();
		kvnrEditable = config.isKvnrEditable();
		useCasesEditable = config.isUseCasesEditable();

		updateViewEnabledState();
	}

	/**
	 * Returns false until the code window has been created; afterwards it reflects the window's
	 * skip setting.
	 */
	@Override
	public boolean isVerifyCode() {
		
		if (windowConfirmIdentityVerificationCode != null) {

			return !windowConfirmIdentityVerificationCode.isSkipCodeVerification();
		}
		
		return false;
	}

	
	/**
	 * Every path through the confirmation step ends here; the success toast shows only on
	 * confirmation, so the frequent resets from field edits stay silent.
	 */
	protected void confirmIdentity(boolean confirmed) {
		
		if (confirmed) {
			patientIdentityConfirmed = true;
			MaterialToast.fireToast(language.getLanguageProperties().getString("ModuleOnboarding.notification.confirm.identity.successful"));
		} else {
			patientIdentityConfirmed = false;
		}
		
		updateButtonEnabledState();
	}

	@Override
	public void setOnQueryIlsHandler(ActionHandler<AsyncCallback<QueryIlsRsp>> onHandlerOnQueryIlsHandler) {

		handlerOnQueryIls = onHandlerOnQueryIlsHandler;
	}

	
	/**
	 * Chosen in order: a usable phone number opens the code window, even when the simple popup is
	 * enabled; otherwise the simple popup if configured; otherwise identity is confirmed
	 * immediately.
	 */
	protected void openConfirmIdentityWindows() {

		if (shouldShowWindowVerificationCode()) {

			showWindowConfirmIdentityVerificationCode();
		} else if (enableSimpleConfirmationPopup) {

			showWindowConfirmIdentity();
		
		} else {
			
			confirmIdentity(true);
		}
	}

	/**
	 * Built once with message keys, using the same close key for both buttons, and reopened on
	 * each later click.
	 */
	protected void showWindowMobilePhoneInformation() {
		
		if (windowMobilePhoneInformation == null) {

			windowMobilePhoneInformation = new SpiritMaterialWindowMobilePhoneInformation(
					"ModuleOnboarding.window.mobile.phone.information.title", 
					"ModuleOnboarding.window.mobile.phone.information.text",
					"general.close", "general.close");
		}
		
		windowMobilePhoneInformation.open();
	}

	/**
	 * Selects every loaded item whose key is in the configured list, replacing the current
	 * selection; with no items loaded the selection becomes empty, and a null or empty
	 * configuration leaves the selection untouched.
	 */
	@Override
	public void preselectUseCases()  {
		
		if (preselectedUseCases != null && !preselectedUseCases.isEmpty()) {
			
			List<ConsentUseCase> foundValuesToSelect = new ArrayList<>(0);
			List<ConsentUseCase> values = comboBoxAvailableUseCases.getValues();
			if (values != null && !values.isEmpty()) {
				
				for (ConsentUseCase currentValue : values) {
					
					if (preselectedUseCases.contains(currentValue.getKey())) {
						
						GWT.log("FoundToSelect: " + currentValue.getName());
						foundValuesToSelect.add(currentValue);
					}
				}
			}
			
			comboBoxAvailableUseCases.setValues(foundValuesToSelect);
		}
	}

	@Override
	public boolean isSubmitEvds() {

		return checkBoxSubmitEvds.getValue();
	}
	

	/**
	 * After clearing, the configured use cases are selected again, so a reset returns to the
	 * defaults rather than to an empty selection.
	 */
	protected void comboBoxAvailableUseCasesClearSelection() {

		comboBoxAvailableUseCases.clearSelection();
		preselectUseCases();
	}

	@Override
	public void setOnQueryMpiHandler(ActionHandler<AsyncCallback<QueryMpiRsp>> onHandlerOnQueryMpiHandler) {

		handlerOnQueryMpi = onHandlerOnQueryMpiHandler;
	}
}
