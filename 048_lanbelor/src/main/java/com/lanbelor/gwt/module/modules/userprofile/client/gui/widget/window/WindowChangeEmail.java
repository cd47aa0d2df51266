/*
 * Builds a dialog where the user types a new email address twice, requests an SMS code and submits
 * address and code to the user profile service. Typing in any field re-runs that field's
 * validators. A value change on the email field also starts a server availability check. Its
 * outcome is kept in checkAvailiblityEmail and emailAvailable and read back by a custom validator
 * on the same field. updateButtonConfirmState ties the confirm button to smsCodeSent and
 * smsCodeValid. A successful change closes the window and polls waitForEmailChange before firing
 * QueryUserProfileDataEvent.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileWaitForDataChangeRsp;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicator;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.userprofile.client.event.QueryUserProfileDataEvent;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator.SpiritFieldMatchValidator;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator.SpiritRegexValidator;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources.ResourcesUserProfileWindow;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.FieldMatchValidator;
import gwt.material.design.client.base.validator.RegExValidator;
import gwt.material.design.client.base.validator.ValidationChangedEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;

/**
 * A window for changing the email address, confirmed by an SMS code.
 */
public class WindowChangeEmail extends SpiritMaterialWindowWithFooter implements LanguageListener {

	// Resources --------------------------------------------------------------

	protected static ResourcesUserProfileWindow resourcesUserProfileWindow = GWT.create(ResourcesUserProfileWindow.class);

	// Members ----------------------------------------------------------------

	protected String textEmailChangeSuccessful = "";
	/**
	 * Message texts start empty and are filled only by onLanguageChange, so a toast fired before
	 * the first language event shows an empty string.
	 */
	protected String textEmailChangeFailure = "";
	protected String textEmailChangeFailureMaxTriesReached = "";
	protected String textEmailChangeFailureCodeExpired = "";
	protected String textEmailChangeFailureTriesLeft = "";
	protected String textEmailNotAvailable = "";
	protected String textEmailCheckFailed = "";
	protected String textSendSmsCodeSuccessful = "";
	protected String textSendSmsCodeFailed = "";
	
	/**
	 * Optional patterns. When one is null or empty, the constructor adds no regex validator to the
	 * matching field.
	 */
	protected String regexEmail;
	protected String regexSmsCode;

	/**
	 * Both email boxes and the SMS box are re-validated on every change and key-up, so their
	 * status text follows the typing.
	 */
	protected SpiritMaterialTextBox textBoxNewEmail;
	protected SpiritMaterialTextBox textBoxNewEmailConfirm;

	protected MaterialButton buttonConfirm;
	protected MaterialButton buttonCancel;
	protected MaterialRow rowContent;
	
	protected MaterialPanel panelSmsCode;
	protected SpiritMaterialTextBox textBoxSmsCode;
	protected MaterialButton buttonSendSmsCode;
	
	/**
	 * updateButtonConfirmState needs both to be true. smsCodeSent is set by a successful SMS
	 * request, and smsCodeValid follows the SMS box's validation events.
	 */
	protected boolean smsCodeSent = false;
	protected boolean smsCodeValid = false;
	
	/**
	 * Taken from the ClientFactory created through deferred binding. It is used only to fire
	 * QueryUserProfileDataEvent after the server reports the email change done.
	 */
	protected EventBus eventBus;
	
	protected SimpleLoadingIndicator loadingIndicatorCheckEmail;
	
	/**
	 * checkUniqueEmail gates the value-change check and both availability setters. Nothing in this
	 * class sets it to false.
	 */
	protected boolean checkUniqueEmail = true;
	/**
	 * While checkAvailiblityEmail is true (no answer yet for the current address), the
	 * availability validator passes. After an answer it is false, and the validator returns
	 * emailAvailable.
	 */
	protected boolean checkAvailiblityEmail = true;
	protected boolean emailAvailable = false;

	// Custom Constructor -----------------------------------------------------

	/**
	 * Constructor
	 */
	public WindowChangeEmail() {
		// With null patterns, the fields get no regex validators. Only the not-empty, field-match
		// and availability checks apply.
		this(null, null);
	}
	
	public WindowChangeEmail(String regexEmail, String regexSmsCode) {
		
		// Initialize styles of window ...
		resourcesUserProfileWindow.gss().ensureInjected();

		// Add styles ...
		addStyleName(resourcesUserProfileWindow.gss().windowChangeUserProperty());
		
		eventBus = ((ClientFactory) GWT.create(ClientFactory.class)).getEventBus();
		
		this.regexEmail = regexEmail;
		this.regexSmsCode = regexSmsCode;
		
		// A single row holds all fields. The margins set here are the only spacing between the
		// window title and the inputs.
		rowContent = new MaterialRow();		
		rowContent.setMarginBottom(0);
		rowContent.setMarginTop(15);
		
		MaterialColumn columnNewEmail = new MaterialColumn(12, 12, 12);
		textBoxNewEmail = new SpiritMaterialTextBox();
		columnNewEmail.add(textBoxNewEmail);
		textBoxNewEmail.setLabel("Neue Email");
		// Add change handler and key up handler to validate input fields ...
		textBoxNewEmail.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				textBoxNewEmail.validate();
			}
		});
		textBoxNewEmail.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				textBoxNewEmail.validate();
			}
		});
		// Availability validator. It passes while checkAvailiblityEmail is true and otherwise
		// returns emailAvailable. Example: the server answers isAvailable false, so
		// checkAvailiblityEmail becomes false and emailAvailable stays false, and the field is
		// invalid. The message then comes from getInvalidMessage, which returns
		// textEmailNotAvailable in place of the constructor's fixed text.
		textBoxNewEmail.addValidator(new AbstractValidator<String>("Nicht verf\u00fcgbar") {
			
			@Override
			public int getPriority() {
				// Priority 25, against 0 for the email regex validator set further down.
				return 25;
			}
		
			@Override
			public boolean isValid(String value) {
				GWT.log("NewEmailAvailableValidator-checkAvailiblityEmail: " + checkAvailiblityEmail);
				GWT.log("NewEmailAvailableValidator-emailAvailable: " + emailAvailable);
				if (checkAvailiblityEmail) {
					return true;
				} else if (emailAvailable) {
					return true;
				}
				return false;
			}
		
			@Override
			public String getInvalidMessage(String key) {
				return textEmailNotAvailable;
			}
		
		});
		
		textBoxNewEmail.addValueChangeHandler(new ValueChangeHandler<String>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<String> arg0) {
				// Each committed value resets availability to pending before asking the server.
				// This keeps a verdict for the previous address from applying to the new one.
				if (checkUniqueEmail) {
					setCheckAvailiblityEmail(true);
					setEmailAvailable(false);
					checkEmail();
				}
				
			}
		});
		
		MaterialColumn columnNewEmailLoadingIndicator = new MaterialColumn(12, 12, 12);
		loadingIndicatorCheckEmail = new SimpleLoadingIndicator();
		// Hidden by an inline display none until checkEmail shows it.
		loadingIndicatorCheckEmail.getElement().getStyle().setDisplay(Style.Display.NONE);
		columnNewEmailLoadingIndicator.add(loadingIndicatorCheckEmail);

		MaterialColumn columnNewEmailConfirm = new MaterialColumn(12, 12, 12);
		textBoxNewEmailConfirm = new SpiritMaterialTextBox();
		columnNewEmailConfirm.add(textBoxNewEmailConfirm);
		textBoxNewEmailConfirm.setLabel("Email best\u00e4tigen");
		// Add change handler and key up handler to validate input fields ...
		textBoxNewEmailConfirm.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				textBoxNewEmailConfirm.validate();
			}
		});
		textBoxNewEmailConfirm.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				textBoxNewEmailConfirm.validate();
			}
		});

		MaterialColumn columnSmsCode = new MaterialColumn(12, 12, 12);
		panelSmsCode = new MaterialPanel();
		columnSmsCode.add(panelSmsCode);
		panelSmsCode.addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyPanelTextBoxWithButton());
		textBoxSmsCode = new SpiritMaterialTextBox();
		textBoxSmsCode.setLabel("SMS Code");
		// smsCodeValid mirrors the SMS box's latest validation outcome. The change and key-up
		// handlers below trigger that validation on every edit.
		textBoxSmsCode.addValidationChangedHandler(new ValidationChangedEvent.ValidationChangedHandler() {

			@Override
			public void onValidationChanged(ValidationChangedEvent event) {
				setSmsCodeValid(event.isValid());
			}
		});
		// Add change handler and key up handler to validate input fields ...
		textBoxSmsCode.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				textBoxSmsCode.validate();
			}
		});
		textBoxSmsCode.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent arg0) {
				textBoxSmsCode.validate();
			}
		});
		buttonSendSmsCode = new MaterialButton();
		buttonSendSmsCode.setText("SMS anfordern");
		buttonSendSmsCode.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				// The button stays disabled until the send request answers, so one request is in
				// flight at a time. The old code is cleared because a new one is being requested.
				buttonSendSmsCode.setEnabled(false);
				textBoxSmsCode.clear();
				EhrRS_UserProfile.Util.getInstance().sendSmsChangeEmail(
					new EhrPortalCallback<>(new AsyncCallback<UserProfileSendSmsRsp>() {

						@Override
						public void onSuccess(UserProfileSendSmsRsp result) {
							GWT.log("sendSmsChangeEmail-onSuccess");
							// Marks the code as sent. Together with a valid code, this lets
							// updateButtonConfirmState enable the confirm button.
							setSmsCodeSent(true);
							buttonSendSmsCode.setEnabled(true);
							MaterialToast.fireToast(textSendSmsCodeSuccessful);
						}

						@Override
						public void onFailure(Throwable arg0) {
							GWT.log("sendSmsChangeEmail-onFailure");
							// smsCodeSent keeps its previous value here, so a code from an earlier
							// successful request still counts.
							buttonSendSmsCode.setEnabled(true);
							MaterialToast.fireToast(textSendSmsCodeFailed);
						}
						
					}
				));
			}
		});
		
		panelSmsCode.add(textBoxSmsCode);
		panelSmsCode.add(buttonSendSmsCode);

		// Add FieldMatchValidator to confirm new email ...
		FieldMatchValidator<String> fieldMatchValidatorPassword = new SpiritFieldMatchValidator<String>(textBoxNewEmail,
				"ModuleUserProfile.emails.do.not.match");
		// SpiritFieldMatchValidator compares the confirmation box with textBoxNewEmail, whatever
		// the variable name says. The string is a language key.
		textBoxNewEmailConfirm.addValidator(fieldMatchValidatorPassword);

		// Check if an email regex is set and add the regex validator ...
		if(this.regexEmail!=null && !this.regexEmail.isEmpty()) {
			SpiritRegexValidator regexValidatorEmail = new SpiritRegexValidator(this.regexEmail, "ModuleUserProfile.email.invalid.format");
			// Priority 0 for the format check, against 25 for the availability validator.
			regexValidatorEmail.setPriority(0);
			textBoxNewEmail.addValidator(regexValidatorEmail);
		}
		
		// Check if an SMS code regex is set and add the regex validator ...
		if(this.regexSmsCode!=null && !this.regexSmsCode.isEmpty()) {
			RegExValidator regexValidatorSmsCode = new SpiritRegexValidator(this.regexSmsCode, "ModuleUserProfile.sms.code.invalid.format");
			textBoxSmsCode.addValidator(regexValidatorSmsCode);
		}
		
		// Add TextBoxNotEmptyValidator to each TextBox to avoid empty inputs ...
		this.textBoxNewEmail.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		// Not-empty validators are added to all three boxes, including the SMS code box.
		this.textBoxNewEmailConfirm.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		this.textBoxSmsCode.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());

		// Add styles for the body ...
		getBody().addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyBody());

		// Add textboxes to content ...
		getBody().add(rowContent);
		// The add order sets the display order: email, loading indicator, confirmation, SMS code
		// panel.
		rowContent.add(columnNewEmail);
		rowContent.add(columnNewEmailLoadingIndicator);
		rowContent.add(columnNewEmailConfirm);
		rowContent.add(columnSmsCode);
		
		// Add button handler to buttons and add them to footer ...
		buttonConfirm = new MaterialButton();
		buttonConfirm.setText("\u00c4ndern");
		buttonConfirm.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {

				// validateInputs runs all three boxes' validators, so each box shows its status
				// even when an earlier one fails.
				if (validateInputs()) {

					// Disable button during loading ...
					buttonConfirm.setEnabled(false);

					// Perform Email-Change ...
					String newEmail = textBoxNewEmail.getText();
					String verificationCode = textBoxSmsCode.getText();
					// The typed email and code are sent as they are. Validation has just passed,
					// so neither is empty.
					UserProfileUpdateEmailRq request = new UserProfileUpdateEmailRq( newEmail, verificationCode);
					EhrRS_UserProfile.Util.getInstance().updateEmail(request, new EhrPortalCallback<>(
									new AsyncCallback<UserProfileUpdateEmailRsp>() {

										@Override
										public void onSuccess(UserProfileUpdateEmailRsp result) {
											GWT.log("Email-Change successful");
											// Re-enabled as soon as any answer arrives, before the
											// verification result is inspected.
											buttonConfirm.setEnabled(true);
											if (result != null) {
												if (result.getVerificationCodeResult().isValid()) {
													GWT.log("Email-Change successful-Valid");
													MaterialToast.fireToast(textEmailChangeSuccessful);
													// close() calls resetWidgets again and then the base
													// close, so the window is empty the next time it
													// opens.
													resetWidgets();
													close();
													// This call runs after the window is closed. Only a
													// non-null result with isDone true fires
													// QueryUserProfileDataEvent on the event bus. A
													// false isDone or a failure only logs.
													EhrRS_UserProfile.Util.getInstance()
															.waitForEmailChange(
																	new AsyncCallback<UserProfileWaitForDataChangeRsp>() {

																		@Override
																		public void onSuccess(
																				UserProfileWaitForDataChangeRsp result) {
																			GWT.log("waitForEmailChange-onSuccess");
																			GWT.log("waitForEmailChange-onSuccess-result: " + result);
																			if (result != null) {
																				GWT.log("waitForEmailChange-onSuccess-isDone: " + result.isDone());
																				if (result.isDone()) {
																					eventBus.fireEvent(
																							new QueryUserProfileDataEvent());
																				}
																			}
																		}

																		@Override
																		public void onFailure(
																				Throwable throwable) {
																			GWT.log("waitForEmailChange-onFailure");
																		}

																	});

												} else {
													GWT.log("Email-Change successful-Not valid");
													// The cases are checked in order: expired, then max
													// retries, otherwise tries left. Example:
													// getTriesLeft 2 shows
													// textEmailChangeFailureTriesLeft followed by " 2".
													// The window stays open in every invalid case.
													if (result.getVerificationCodeResult().isExpired()) {
														GWT.log("Email-Change successful-Code expired");
														MaterialToast.fireToast(textEmailChangeFailureCodeExpired);
													} else if (result.getVerificationCodeResult().isMaxRetriesReached()) {
														GWT.log("Email-Change successful-Maximum retries reached");
														MaterialToast.fireToast(textEmailChangeFailureMaxTriesReached);
													} else {
														GWT.log("Email-Change successful-tries left: " + result.getVerificationCodeResult().getTriesLeft());
														MaterialToast.fireToast(textEmailChangeFailureTriesLeft + " " + result.getVerificationCodeResult().getTriesLeft());
													}
												}
											}
										}

										@Override
										public void onFailure(Throwable arg0) {
											GWT.log("Password-Change failed");
											// Transport or server failure: the button comes back
											// and a generic failure toast is shown, while the
											// inputs are kept.
											buttonConfirm.setEnabled(true);
											MaterialToast.fireToast(textEmailChangeFailure);
										}
									}));
				}
			}
		});
		buttonCancel = new MaterialButton();
		buttonCancel.addStyleName("inverted-colors");
		buttonCancel.setText("Abbrechen");
		buttonCancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				// close() also resets inputs and flags, so cancelling discards everything typed.
				close();
			}
		});
		getFooter().add(buttonConfirm);
		getFooter().add(buttonCancel);

		// Both SMS flags start false, so the confirm button starts disabled.
		updateButtonConfirmState();
	}

	// Listener ---------------------------------------------------------------

	@Override
	public void onLanguageChange(LanguageEvent event) {
		// A null event leaves all labels and messages unchanged.
		if (event != null) {
			setTitle(event.getLanguageProperties().getString("ModuleUserProfile.change.email"));
			textBoxNewEmail.setLabel(event.getLanguageProperties().getString("ModuleUserProfile.new.email"));
			textBoxNewEmail.setPlaceholder(event.getLanguageProperties().getString("ModuleUserProfile.email.format"));
			textBoxNewEmailConfirm.setLabel(event.getLanguageProperties().getString("ModuleUserProfile.new.email.confirm"));
			textBoxSmsCode.setLabel(event.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code"));
			buttonConfirm.setText(event.getLanguageProperties().getString("general.confirm"));
			buttonCancel.setText(event.getLanguageProperties().getString("ModuleUserProfile.cancel"));
			buttonSendSmsCode.setText(event.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request"));
			textEmailChangeSuccessful = event.getLanguageProperties().getString("ModuleUserProfile.email.change.success");
			textEmailChangeFailure = event.getLanguageProperties().getString("ModuleUserProfile.email.change.failure");
			textEmailChangeFailureMaxTriesReached = event.getLanguageProperties().getString("ModuleUserProfile.email.change.failure.max.tries.reached");;
			textEmailChangeFailureCodeExpired = event.getLanguageProperties().getString("ModuleUserProfile.email.change.failure.code.expired");
			textEmailChangeFailureTriesLeft = event.getLanguageProperties().getString("ModuleUserProfile.email.change.failure.tries.left");
			textSendSmsCodeSuccessful = event.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.successful");
			textSendSmsCodeFailed = event.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.failed");
			// The loading text is set here only. The indicator has no text until the first
			// language event.
			loadingIndicatorCheckEmail.setText(event.getLanguageProperties().getString("ModuleUserProfile.checking.email"));
			textEmailNotAvailable = event.getLanguageProperties().getString("ModuleUserProfile.email.not.available");
			textEmailCheckFailed = event.getLanguageProperties().getString("ModuleUserProfile.email.check.failed");
		}
	}

	// Methods ----------------------------------------------------------------
	
	/**
	 * Resets the widgets and their contents to initial state ...
	 */
	public void resetWidgets() {
		// clearStatusText removes error or success texts left by earlier validation or by
		// checkEmail.
		textBoxNewEmail.clear();
		textBoxNewEmail.clearStatusText();
		textBoxNewEmailConfirm.clear();
		textBoxNewEmailConfirm.clearStatusText();
		textBoxSmsCode.clear();
		textBoxSmsCode.clearStatusText();
		// The SMS flags are reset before the button state is recomputed, which leaves the button
		// disabled. The availability state returns to pending.
		this.smsCodeSent = false;
		this.smsCodeValid = false;
		updateButtonConfirmState();
		this.checkAvailiblityEmail = true;
		this.emailAvailable = false;
	}

	@Override
	public void close() {
		// Every close path, including cancel and a successful change, clears inputs and flags
		// first.
		resetWidgets();
		super.close();
	}

	/**
	 * Puts the cursor into the new-email box.
	 */
	protected void focusWindow() {
		// Set the focus to the first TextBox ...
		textBoxNewEmail.setFocus(true);
	}
	
	/**
	 * Validates all inputs of window
	 * @return true if all inputs are valid
	 */
	protected boolean validateInputs() {
		// Uses &= instead of && so every validate() call runs. For example, an empty email and an
		// empty code both get their error text in one click.
		boolean valid = true;
		valid &= textBoxNewEmail.validate();
		valid &= textBoxNewEmailConfirm.validate();
		valid &= textBoxSmsCode.validate();
		return valid;
	}
	
	protected void updateButtonConfirmState() {
		// Example: a code was sent (smsCodeSent true), but the box fails the regex (smsCodeValid
		// false), so the button stays disabled.
		if (this.smsCodeValid && this.smsCodeSent) {
			buttonConfirm.setEnabled(true);
		} else {
			buttonConfirm.setEnabled(false);
		}
	}
	
	/**
	 * Each setter recomputes the button state right after changing its flag.
	 */
	protected void setSmsCodeSent(boolean smsCodeSent) {
		this.smsCodeSent = smsCodeSent;
		updateButtonConfirmState();
	}
	
	protected void setSmsCodeValid(boolean smsCodeValid) {
		this.smsCodeValid = smsCodeValid;
		updateButtonConfirmState();
	}
	
	/**
	 * Enables or disables the input fields.
	 * @param lock true to disable the input fields
	 */
	protected void setLocked(boolean lock) {
		// Used by checkEmail to freeze all three inputs while a request runs, so the checked
		// address cannot be edited mid-request.
		textBoxNewEmail.setEnabled(!lock);
		textBoxNewEmailConfirm.setEnabled(!lock);
		textBoxSmsCode.setEnabled(!lock);
	}
	
	/**
	 * Asks the server whether the entered email address is available.
	 */
	protected void checkEmail() {
		GWT.log("checkEmail");
		// At this point checkAvailiblityEmail is still true from the value-change handler, so the
		// availability validator passes. Only the format and not-empty checks decide whether a
		// request is sent.
		if (textBoxNewEmail.validate(false)) {
			GWT.log("checkEmail1");
			setLocked(true);
			showLoadingIndicatorCheckEmail();
			
			UserProfileCheckEmailRq checkEmailRq = new UserProfileCheckEmailRq(textBoxNewEmail.getText());
			// The answer is handled on this plain callback, which is not wrapped in
			// EhrPortalCallback like the other service calls.
			EhrRS_UserProfile.Util.getInstance().checkEmail(checkEmailRq, new AsyncCallback<UserProfileCheckRsp>() {

				@Override
				public void onSuccess(UserProfileCheckRsp result) {
					GWT.log("checkEmail-onSuccess");
					// The setters mark the address as answered, then emailAvailable is overwritten
					// directly with the server's answer, without the setter's checkUniqueEmail
					// guard.
					setCheckAvailiblityEmail(false);
					setEmailAvailable(true);
					emailAvailable = result.isAvailable();
					
					hideLoadingIndicatorCheckEmail();
					setLocked(false);
					
					// An available address moves focus on to the confirmation box. An unavailable
					// one gets the error text and keeps focus for editing.
					if (emailAvailable) {
						textBoxNewEmail.clearStatusText();
						textBoxNewEmailConfirm.setFocus(true);
					} else {
						textBoxNewEmail.setErrorText(textEmailNotAvailable);
						textBoxNewEmail.setFocus(true);
					}
					
				}

				@Override
				public void onFailure(Throwable arg0) {
					GWT.log("checkEmail-onFailure");
					// checkAvailiblityEmail stays true here, so the availability validator keeps
					// passing. The cleared box then fails the not-empty validator on the next
					// validation.
					setEmailAvailable(false);
					setLocked(false);
					hideLoadingIndicatorCheckEmail();

					textBoxNewEmail.clear();
					textBoxNewEmail.setErrorText(textEmailCheckFailed);
					textBoxNewEmail.setFocus(true);
				}
				
			});
		} else {
			// Format or emptiness failed, so no request is sent. The indicator and locks are reset
			// in case an earlier check left them on.
			GWT.log("checkEmail2");
			setEmailAvailable(false);
			setLocked(false);
			hideLoadingIndicatorCheckEmail();
		}

	}
	
	/**
	 * Ignored while checkUniqueEmail is false, so the flag keeps its initial false.
	 */
	protected void setEmailAvailable(boolean emailAvailable) {
		if (checkUniqueEmail) {
			this.emailAvailable = emailAvailable;
		}
	}
	
	protected void setCheckAvailiblityEmail(boolean checkAvailiblityEmail) {
		if (checkUniqueEmail) {
			this.checkAvailiblityEmail = checkAvailiblityEmail;
		}
	}
	
	protected void hideLoadingIndicatorCheckEmail() {
		hideLoadingIndicator(this.loadingIndicatorCheckEmail);
	}

	protected void showLoadingIndicatorCheckEmail() {
		showLoadingIndicator(this.loadingIndicatorCheckEmail);
	}

	/**
	 * clearDisplay removes the inline display, so the element falls back to its stylesheet
	 * display.
	 */
	protected void showLoadingIndicator(Widget widget) {
		widget.getElement().getStyle().clearDisplay();
	}

	protected void hideLoadingIndicator(Widget widget) {
		// Sets an inline display none, which overrides the stylesheet value until
		// showLoadingIndicator clears it.
		widget.getElement().getStyle().setDisplay(Style.Display.NONE);
	}
	 
}
