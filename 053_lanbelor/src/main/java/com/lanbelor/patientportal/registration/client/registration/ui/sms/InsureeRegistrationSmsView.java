/*
 * Shows the SMS-code step of the insuree registration: a code text box plus resend, confirm and
 * back buttons. init applies the configured validation rules, and the box's validation result
 * drives smsCodeValid, which together with the lock flag decides which inputs are enabled.
 * Confirming sends the code through the send-email handler. The response sets codeVerified and,
 * when the code is valid, switches to the email view through the show-email handler. Every server
 * call goes through a handler that the owner sets; the view only supplies callbacks and does
 * nothing while a handler is unset.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.sms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilStringValidationInfo;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoTextError;

import gwt.material.design.client.base.validator.ValidationChangedEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;

public class InsureeRegistrationSmsView extends Composite {

	// ###
	// ### Variables
	// ###

	interface InsureeRegistrationSmsViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationSmsView> {
	}

	private static InsureeRegistrationSmsViewUiBinder uiBinder = GWT
			.create(InsureeRegistrationSmsViewUiBinder.class);

	@UiField
	protected MaterialPanel panelView = null;

	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;

	@UiField
	protected MaterialButton buttonConfirmSms = null;

	@UiField
	protected MaterialButton buttonResendSms = null;

	@UiField
	protected MaterialTextBox textBoxSmsCode = null;

	@UiField
	protected MaterialButton buttonBack = null;

	protected ActionHandlerSimple handlerOnShowForm = null;

	protected ActionHandlerSimple handlerOnShowSms = null;

	protected ActionHandlerSimple handlerOnShowEmail = null;

	/**
	 * Called by onSendSms to request a new SMS code.
	 */
	protected ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handlerOnSendSms = null;

	/**
	 * Called only by onVerifyCode, which checks the code without sending an email.
	 */
	protected ActionHandler<AsyncCallback<InsureeRegistrationVerifyCodeRsp>> handlerOnCodeVerification = null;

	/**
	 * Called by onSendEmail. Its response reports whether the entered code is expired or valid,
	 * and that outcome decides whether the view moves on to the email step.
	 */
	protected ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handlerOnSendEmail = null;

	/**
	 * Server-confirmed state, set only from verification responses and from reset. Once true,
	 * confirming skips the server and goes straight to the email view.
	 */
	protected boolean codeVerified = false;

	protected boolean locked = false;

	/**
	 * Mirrors the text box's client-side validation and gates the confirm button; it does not mean
	 * the server accepted the code.
	 */
	protected boolean smsCodeValid = false;

	// ###
	// ### Constructor & Initialization
	// ###

	public InsureeRegistrationSmsView() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	@UiField
	protected HTMLPanel panelDescription;

	public void init(InsureeRegistrationClientConfigRegistration clientConfig) {
		GWT.log("InsureeRegistrationSmsView-init");

		// ### Get Language-Properties
		final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

		// ### Set Base-Strings
		panelBase.setTextHeader(language.getLanguageProperties().getString("registration.sms.header"));
		panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.sms.header.sub"));
		panelDescription.getElement().setInnerHTML(UtilEscapeText
				.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.sms.description")));
		// ### Sms-Code
		this.textBoxSmsCode.setLabel(language.getLanguageProperties().getString("registration.sms.input.sms.code"));
		this.textBoxSmsCode.setValidateOnBlur(true);
		// The rules for the code field come from the client config, so format and length checks
		// follow the server's settings.
		UtilStringValidationInfo.applyStringValidatorInfo(textBoxSmsCode, clientConfig.getValidationInfoVerificationCode());
		this.textBoxSmsCode.addValidationChangedHandler(new ValidationChangedEvent.ValidationChangedHandler() {
			@Override
			public void onValidationChanged(ValidationChangedEvent event) {
				GWT.log("textBoxSmsCode-onValidationChanged: " + event.isValid());
				// inform=true makes the buttons update at once, so the confirm button turns on or
				// off as the input becomes valid or invalid.
				setSmsCodeValid(event.isValid(), true);
			}
		});
		this.textBoxSmsCode.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> value) {
				textBoxSmsCode.validate();
			}
		});
		this.textBoxSmsCode.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				// Any key other than Enter just revalidates. Enter revalidates too, and on success
				// submits the same way the confirm button does.
				if (event.getNativeKeyCode() != KeyCodes.KEY_ENTER) {
					textBoxSmsCode.validate();
				} else if (validateVerificationCode()) {
					onSendEmail();
				}
			}
		});

		// ### Add Handler for the SmsResend-Button
		buttonResendSms.setText(language.getLanguageProperties().getString("registration.sms.button.resend.sms"));
		buttonResendSms.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("buttonResendSms-onClick");
				// The old code is cleared before a new one is requested, so stale input cannot be
				// confirmed against the new SMS.
				textBoxSmsCode.clear();
				onSendSms();
			}
		});

		// ### Add Handler for the SmsConfirm-Button
		buttonConfirmSms.setText(language.getLanguageProperties().getString("registration.sms.button.confirm.sms"));
		buttonConfirmSms.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("buttonConfirmSms-onClick");
				// No validity check is needed here, because updateInputStates enables this button
				// only while smsCodeValid is true and the view is unlocked.
				onSendEmail();
			}
		});
		
		buttonBack.setText(language.getLanguageProperties().getString("registration.sms.button.back"));
		buttonBack.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("buttonBack-onClick");
				if(handlerOnShowForm != null) {
					handlerOnShowForm.onAction();
				}
			}
		});

		reset();
	}

	public void reset() {
		// Flags are set with inform=false, and updateInputStates runs once at the end, so the
		// controls are refreshed in a single pass after all state is cleared.
		setCodeVerified(false, false);
		this.textBoxSmsCode.clear();
		setSmsCodeValid(false, false);
		this.updateInputStates();
	}

	// ###
	// ### Public Methods
	// ###

	public boolean validateData() {
		// Only the server verification counts here; the text box's own validity does not.
		boolean isValid = true;

		// Check Sms-Code-Verification
		isValid = this.codeVerified && isValid;

		return isValid;
	}

	public boolean validateVerificationCode() {
		boolean isValid = true;

		// Validate Sms-Code
		isValid = this.textBoxSmsCode.validate() && isValid;

		return isValid;
	}

	// ###
	// ### Protected Methods
	// ###

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.setLocked(locked, true);
	}

	/**
	 * With inform=false only the flag changes; the inputs keep their enabled state until the next
	 * updateInputStates.
	 */
	protected void setLocked(boolean locked, boolean inform) {
		this.locked = locked;
		if (inform) {
			onChangedLocked();
		}
	}

	protected void onChangedLocked() {
		updateInputStates();
	}

	protected void updateInputStates() {
		textBoxSmsCode.setEnabled(!locked);
		buttonResendSms.setEnabled(!locked);
		// The confirm button needs both conditions. For example, locked=false with
		// smsCodeValid=false leaves it disabled while the box, resend and back stay enabled.
		buttonConfirmSms.setEnabled(!locked && this.smsCodeValid);
		buttonBack.setEnabled(!locked);
	}

	// ###
	// ### Getter & Setter
	// ###

	public void setHandlerOnSendSms(ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handler) {
		this.handlerOnSendSms = handler;
	}
	
	public void setHandlerOnCodeVerificatio(ActionHandler<AsyncCallback<InsureeRegistrationVerifyCodeRsp>> handler) {
		this.handlerOnCodeVerification = handler;
	}
	
	/**
	 * Returns the raw box text, whether or not it has passed validation.
	 */
	public String getVerificationCode() {
		return this.textBoxSmsCode.getText();
	}
	
	protected void showLoading(boolean show) {

	}

	public void setHandlerOnShowForm(ActionHandlerSimple handler) {
		this.handlerOnShowForm = handler;
	}

	public void setHandlerOnShowSms(ActionHandlerSimple handler) {
		this.handlerOnShowSms = handler;
	}

	protected void setCodeVerified(boolean codeVerified) {
		setCodeVerified(codeVerified, false);
	}

	protected void setCodeVerified(boolean codeVerified, boolean inform) {
		this.codeVerified = codeVerified;
		if (inform) {
			// Informing refreshes the input states, although codeVerified itself is not read by
			// updateInputStates.
			onChangedSmsCodeValid();
		}
	}

	protected void setSmsCodeValid(boolean smsCodeValid) {
		setSmsCodeValid(smsCodeValid, false);
	}

	protected void setSmsCodeValid(boolean smsCodeValid, boolean inform) {
		this.smsCodeValid = smsCodeValid;
		if (inform) {
			onChangedSmsCodeValid();
		}
	}

	protected void onChangedSmsCodeValid() {
		updateInputStates();
	}

	public void setHandlerOnSendEmail(ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handler) {
		this.handlerOnSendEmail = handler;
	}

	// ###
	// ### Listener
	// ###

	protected void onSendSms() {
		GWT.log("onSendSms-onClick");

		// ### Get Language-Properties
		final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

		if (handlerOnSendSms != null) {
			// Locks right away, before the handler runs. The lock is released only when the
			// callback's onLoadFinished runs.
			this.setLocked(true);

			final String errorTitle = language.getLanguageProperties().getString("registration.sms.send.sms.error.title");
			final String errorText = language.getLanguageProperties().getString("registration.sms.send.sms.error.description");
			this.handlerOnSendSms.onAction(new LoadingActionCallback<InsureeRegistrationSendSmsRsp>() {
				@Override
				public void onSuccess(InsureeRegistrationSendSmsRsp result) {
					GWT.log("handlerOnSmsResend-onAction-onSuccess");

					if (result != null) {
						MaterialToast.fireToast(language.getLanguageProperties().getString("registration.sms.send.sms.success"));
					} else {
						new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("handlerOnSmsResend-onAction-onFailure");

					// Unlike the other error paths, the dialog text here is looked up from the
					// exception message through the language's error-message mapping.
					new SpiritMaterialWindowInfoTextError(LanguageManager.getInstance().getLanguageProperties()
							.getErrorMessageMapping(caught.getMessage())).open();
				}

				@Override
				public void onLoadStart() {
					setLocked(true);
				}

				@Override
				public void onLoadFinished() {
					setLocked(false);
				}
			});
		}
	}

	protected void onSendEmail() {
		GWT.log("onSendEmail-onClick");

		// ### Get Language-Properties
		final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

		// A code already verified is not sent again; the view only switches to the email step.
		if (codeVerified) {
			onShowEmail();
		} else {
			if (this.handlerOnSendEmail != null) {
				final String errorTitle = language.getLanguageProperties()
						.getString("registration.sms.send.email.error.title");
				final String errorText = language.getLanguageProperties()
						.getString("registration.sms.send.email.error.description");
				this.handlerOnSendEmail.onAction(new LoadingActionCallback<InsureeRegistrationSendEmailRsp>() {

					@Override
					public void onSuccess(InsureeRegistrationSendEmailRsp result) {
						GWT.log("handlerOnSendEmail-onAction-onSuccess");

						if (result != null) {
							// Expiry is checked before validity, so an expired response shows the
							// expired dialog whatever its valid flag says.
							if (result.isExpired()) {
								// The one-argument setter does not inform, so the enabled states
								// of the inputs are left as they are.
								setCodeVerified(false);
								new SpiritMaterialWindowInfoText(
										language.getLanguageProperties().getString(
												"registration.sms.send.email.error.code.expired.title"),
										language.getLanguageProperties().getString(
												"registration.sms.send.email.error.code.expired.description"))
														.open();
							} else {
								if (result.isValid()) {
									setCodeVerified(true);

									MaterialToast.fireToast(language.getLanguageProperties()
											.getString("registration.sms.send.email.success.code.valid"));
									// The email view is shown only after codeVerified is set, so a
									// later confirm takes the shortcut at the top of this method.
									onShowEmail();
								} else {
									setCodeVerified(false);
									new SpiritMaterialWindowInfoText(
											language.getLanguageProperties().getString(
													"registration.sms.send.email.error.code.invalid.title"),
											language.getLanguageProperties().getString(
													"registration.sms.send.email.error.code.invalid.description"))
															.open();
								}
							}
						} else {
							// A null response counts as a failed verification and shows the
							// generic send-email error.
							setCodeVerified(false);
							new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("handlerOnCodeVerification-onAction-onFailure");
						setCodeVerified(false);
						new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
					}

					@Override
					public void onLoadStart() {
						setLocked(true);
					}

					@Override
					public void onLoadFinished() {
						// Releases the lock taken in onLoadStart, so the inputs become usable
						// again after any outcome.
						setLocked(false);
					}
				});
			}
		}
	}

	protected void onVerifyCode() {
		GWT.log("onVerifyCode-onClick");

		if (handlerOnCodeVerification != null) {
			// Same outcome handling as onSendEmail, but it uses fixed German texts, takes no lock,
			// and on success only marks the code verified and shows a toast, without switching
			// views.
			final String errorText = "Beim Überprüfen des Codes ist ein Fehler aufgetreten.";
			this.handlerOnCodeVerification.onAction(new AsyncCallback<InsureeRegistrationVerifyCodeRsp>() {

				@Override
				public void onSuccess(InsureeRegistrationVerifyCodeRsp result) {
					GWT.log("handlerOnCodeVerification-onAction-onSuccess");

					if (result != null) {
						if (result.isExpired()) {
							setCodeVerified(false);
							new SpiritMaterialWindowInfoText("Fehler", "Der eingegebene Code ist abgelaufen.").open();
						} else {
							if (result.isValid()) {
								setCodeVerified(true);
								MaterialToast.fireToast("Code erfolgreich bestätigt");
							} else {
								setCodeVerified(false);
								new SpiritMaterialWindowInfoText("Fehler",
										"Der eingegebene Code ist ungültig.").open();
							}
						}
					} else {
						setCodeVerified(false);
						new SpiritMaterialWindowInfoText("Fehler", errorText).open();
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("handlerOnCodeVerification-onAction-onFailure");
					setCodeVerified(false);
					new SpiritMaterialWindowInfoText("Fehler", errorText).open();
				}
			});
		}
	}
	
	public void setHandlerOnShowEmail(ActionHandlerSimple handler) {
		this.handlerOnShowEmail = handler;
	}

	protected void onShowEmail() {
		// With no handler set, the switch to the email view is skipped without any message.
		if (this.handlerOnShowEmail != null) {
			this.handlerOnShowEmail.onAction();
		}
	}

}
