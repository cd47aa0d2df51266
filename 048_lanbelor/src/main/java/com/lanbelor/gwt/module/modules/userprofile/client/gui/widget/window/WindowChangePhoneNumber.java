/*
 * Runs a dialog in which a signed-in user replaces their mobile number in three steps: a server
 * check that the new number is available, an SMS code sent to it, and an update request that
 * carries the code. Key and change events on the text boxes re-run validation. Those results are
 * cached in boolean flags, and those flags decide when the SMS button and the confirm button are
 * enabled. The availability check starts on a value change of the new-number box, locks the inputs
 * and shows a loading indicator until the server answers. Every close, including after a
 * successful update, resets all fields and flags so the dialog reopens empty.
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
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckPhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRsp;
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

public class WindowChangePhoneNumber extends SpiritMaterialWindowWithFooter implements LanguageListener
{
	/**
	 * Shared by all instances; the stylesheet is injected in the constructor before any of its
	 * class names are applied.
	 */
	protected static ResourcesUserProfileWindow resourcesUserProfileWindow = GWT.create(ResourcesUserProfileWindow.class);


	/**
	 * All user-facing message texts start empty and are filled only by onLanguageChange, so toasts
	 * shown before a language event carry an empty message.
	 */
	protected String textPhoneNumberChangeSuccessful = "";
	protected String textPhoneNumberChangeFailure = "";
	protected String textPhoneNumberChangeFailureMaxTriesReached = "";
	protected String textPhoneNumberChangeFailureCodeExpired = "";
	protected String textPhoneNumberChangeFailureTriesLeft = "";
	protected String textPhoneNumberNotAvailable = "";
	protected String textPhoneNumberCheckFailed = "";

	protected String textSendSmsCodeSuccessful = "";
	protected String textSendSmsCodeFailed = "";

	/**
	 * Optional patterns; when null or empty, no format validator is attached to the matching text
	 * box.
	 */
	protected String regexPhoneNumber;
	protected String regexSmsCode;

	protected SpiritMaterialTextBox textBoxNewPhoneNumber;
	protected SpiritMaterialTextBox textBoxNewPhoneNumberConfirm;

	protected MaterialButton buttonConfirm;
	protected MaterialButton buttonCancel;

	protected MaterialRow rowContent;

	protected MaterialPanel panelSmsCode;
	protected SpiritMaterialTextBox textBoxSmsCode;
	protected MaterialButton buttonSendSmsCode;

	/**
	 * Confirm is enabled only while both smsCodeSent and smsCodeValid are true, see
	 * updateButtonConfirmState.
	 */
	protected boolean smsCodeSent = false;
	protected boolean smsCodeValid = false;
	protected EventBus eventBus;

	protected SimpleLoadingIndicator loadingIndicatorCheckPhoneNumber;
	/**
	 * Guards both availability setters; while false, those setters change nothing.
	 */
	protected boolean checkUniquePhoneNumber = true;
	/**
	 * True while no availability answer has been applied, which makes the availability validator
	 * pass so it cannot block validation before the server replies.
	 */
	protected boolean checkAvailiblityPhoneNumber = true;

	protected boolean phoneNumberAvailable = false;

	/**
	 * Cached results of the last validation of each phone box, read by checkSendSmsCodeButton.
	 */
	protected boolean isNewPhoneNumberValid = false;
	protected boolean isNewPhoneNumberConfirmValid = false;

	public WindowChangePhoneNumber()
	{
		// Passes no patterns, so only the not-empty, availability and match validators apply.
		this(null, null);
	}

	public WindowChangePhoneNumber(final String regexPhoneNumber, final String regexSmsCode)
	{
		resourcesUserProfileWindow.gss().ensureInjected();
		addStyleName(resourcesUserProfileWindow.gss().windowChangeUserProperty());

		eventBus = GWT.<ClientFactory>create(ClientFactory.class).getEventBus();

		this.regexPhoneNumber = regexPhoneNumber;
		this.regexSmsCode = regexSmsCode;

		rowContent = new MaterialRow();
		rowContent.setMarginBottom(0);
		rowContent.setMarginTop(15);
		// Each field gets its own column that spans all 12 grid units at every screen size, so the
		// fields stack vertically.
		MaterialColumn columnNewPhoneNumber = new MaterialColumn(12, 12, 12);
		textBoxNewPhoneNumber = new SpiritMaterialTextBox();
		columnNewPhoneNumber.add(textBoxNewPhoneNumber);
		textBoxNewPhoneNumber.setLabel("Neue Mobilfunknummer");
		// Validation runs on every key release and on change, so error text follows typing and the
		// SMS button state is recomputed each time.
		textBoxNewPhoneNumber.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				validateTextBoxNewPhoneNumber();
			}
		});
		textBoxNewPhoneNumber.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				validateTextBoxNewPhoneNumber();
			}
		});
		textBoxNewPhoneNumber.addValidator(new AbstractValidator<String>("Nicht verfügbar")
		{
			@Override
			public int getPriority() {
				return 25;
			}

			@Override
			public boolean isValid(String value)
			{
				GWT.log("NewPhoneNumberAvailableValidator-checkAvailiblityPhoneNumber: " + WindowChangePhoneNumber.this.checkAvailiblityPhoneNumber);
				GWT.log("NewPhoneNumberAvailableValidator-phoneNumberAvailable: " + WindowChangePhoneNumber.this.phoneNumberAvailable);
				// Passes while the availability check is still pending, otherwise only if the number is available
				return WindowChangePhoneNumber.this.checkAvailiblityPhoneNumber || WindowChangePhoneNumber.this.phoneNumberAvailable;
			}

			@Override
			public String getInvalidMessage(String key)
			{
				return textPhoneNumberNotAvailable;
			}
		});
		// Only a committed value change starts the server lookup, not each keystroke. The pending
		// flag is set first so the validation inside checkPhoneNumber is not blocked by an earlier
		// "not available" result.
		textBoxNewPhoneNumber.addValueChangeHandler(new ValueChangeHandler<String>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<String> event)
			{
				if (checkUniquePhoneNumber)
				{
					setCheckAvailiblityPhoneNumber(true);
					setPhoneNumberAvailable(false);
					checkPhoneNumber();
				}

			}
		});

		MaterialColumn columnNewPhoneNumberLoadingIndicator = new MaterialColumn(12, 12, 12);
		loadingIndicatorCheckPhoneNumber = new SimpleLoadingIndicator();
		// Hidden at start; showLoadingIndicator clears this inline display value again.
		loadingIndicatorCheckPhoneNumber.getElement().getStyle().setDisplay(Style.Display.NONE);
		columnNewPhoneNumberLoadingIndicator.add(loadingIndicatorCheckPhoneNumber);

		MaterialColumn columnNewPhoneNumberConfirm = new MaterialColumn(12, 12, 12);
		textBoxNewPhoneNumberConfirm = new SpiritMaterialTextBox();
		columnNewPhoneNumberConfirm.add(textBoxNewPhoneNumberConfirm);
		textBoxNewPhoneNumberConfirm.setLabel("Mobilfunknummer bestätigen");
		textBoxNewPhoneNumberConfirm.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				validateTextBoxNewPhoneNumberConfirm();
			}
		});
		textBoxNewPhoneNumberConfirm.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				validateTextBoxNewPhoneNumberConfirm();
			}
		});

		MaterialColumn columnSmsCode = new MaterialColumn(12, 12, 12);
		panelSmsCode = new MaterialPanel();
		columnSmsCode.add(panelSmsCode);
		panelSmsCode.addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyPanelTextBoxWithButton());
		textBoxSmsCode = new SpiritMaterialTextBox();
		textBoxSmsCode.setLabel("SMS Code");
		// Keeps smsCodeValid in step with every validation of the code box, which in turn drives
		// the confirm button.
		textBoxSmsCode.addValidationChangedHandler(new ValidationChangedEvent.ValidationChangedHandler()
		{
			@Override
			public void onValidationChanged(ValidationChangedEvent event)
			{
				setSmsCodeValid(event.isValid());
			}
		});
		textBoxSmsCode.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				textBoxSmsCode.validate();
			}
		});
		textBoxSmsCode.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				textBoxSmsCode.validate();
			}
		});
		buttonSendSmsCode = new MaterialButton();
		buttonSendSmsCode.setText("SMS anfordern");
		buttonSendSmsCode.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				boolean valid = true;
				// The validate call sits left of the && so it always runs and both boxes show
				// their errors, even when the first one fails.
				valid = validateTextBoxNewPhoneNumber() && valid;
				valid = validateTextBoxNewPhoneNumberConfirm() && valid;

				if (!valid) { return; }

				// Disabled until the callback answers, which blocks repeated SMS requests, and the
				// old code is cleared because a new one is coming.
				buttonSendSmsCode.setEnabled(false);
				textBoxSmsCode.clear();
				UserProfileSendSmsChangePhoneNumberRq request = new UserProfileSendSmsChangePhoneNumberRq(textBoxNewPhoneNumber.getText());
				EhrRS_UserProfile.Util.getInstance().sendSmsChangePhoneNumber(request, new EhrPortalCallback<UserProfileSendSmsRsp>(new AsyncCallback<UserProfileSendSmsRsp>()
				{
					@Override
					public void onSuccess(UserProfileSendSmsRsp result)
					{
						GWT.log("sendSmsChangePhoneNumber-onSuccess");
						// Marks the code as sent, which enables confirm once the typed code also
						// validates.
						setSmsCodeSent(true);
						buttonSendSmsCode.setEnabled(true);
						MaterialToast.fireToast(textSendSmsCodeSuccessful);
					}

					@Override
					public void onFailure(Throwable throwable)
					{
						GWT.log("sendSmsChangePhoneNumber-onFailure");
						// The button is re-enabled on failure as well, so the user can request
						// again.
						buttonSendSmsCode.setEnabled(true);
						MaterialToast.fireToast(textSendSmsCodeFailed);
					}}));

			}
		});
		panelSmsCode.add(textBoxSmsCode);
		panelSmsCode.add(buttonSendSmsCode);


		// Confirm box must equal the new-number box; validateTextBoxNewPhoneNumber re-runs this
		// check whenever the first box is non-empty.
		FieldMatchValidator<String> fieldMatchValidatorPassword = new SpiritFieldMatchValidator<String>(textBoxNewPhoneNumber, "ModuleUserProfile.phone.numbers.do.not.match");
		textBoxNewPhoneNumberConfirm.addValidator(fieldMatchValidatorPassword);



		if (regexPhoneNumber != null && !regexPhoneNumber.isEmpty())
		{
			RegExValidator regexValidatorPhoneNumber = new SpiritRegexValidator(this.regexPhoneNumber, "ModuleUserProfile.phone.number.invalid.format");
			textBoxNewPhoneNumber.addValidator(regexValidatorPhoneNumber);
		}
		if (regexSmsCode != null && !regexSmsCode.isEmpty())
		{
			RegExValidator regexValidatorSmsCode = new SpiritRegexValidator(this.regexSmsCode, "ModuleUserProfile.sms.code.invalid.format");
			textBoxSmsCode.addValidator(regexValidatorSmsCode);
		}

		// Not-empty validators are added to all three boxes, with or without patterns.
		textBoxNewPhoneNumber.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		textBoxNewPhoneNumberConfirm.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
		textBoxSmsCode.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());


		getBody().addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyBody());
		getBody().add(rowContent);
		rowContent.add(columnNewPhoneNumber);
		rowContent.add(columnNewPhoneNumberLoadingIndicator);
		rowContent.add(columnNewPhoneNumberConfirm);
		rowContent.add(columnSmsCode);

		buttonConfirm = new MaterialButton();
		buttonConfirm.setText("Ändern");
		buttonConfirm.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Sends nothing unless all three boxes validate; the button stays disabled until
				// the RPC answers, which prevents double submits.
				if (validateInputs())
				{
					buttonConfirm.setEnabled(false);
					String newPhoneNumber = textBoxNewPhoneNumber.getText();
					String verificationCode = textBoxSmsCode.getText();
					UserProfileUpdatePhoneNumberRq request = new UserProfileUpdatePhoneNumberRq(newPhoneNumber, verificationCode);
					EhrRS_UserProfile.Util.getInstance().updatePhoneNumber(request, new EhrPortalCallback<UserProfileUpdatePhoneNumberRsp>(new AsyncCallback<UserProfileUpdatePhoneNumberRsp>()
					{
						@Override
						public void onSuccess(UserProfileUpdatePhoneNumberRsp result)
						{
							GWT.log("PhoneNumber-Change successful");
							buttonConfirm.setEnabled(true);
							// A null result only re-enables the button, with no toast.
							if (result != null)
							{
								if (result.getVerificationCodeResult().isValid())
								{
									GWT.log("PhoneNumber-Change successful-Valid");
									MaterialToast.fireToast(textPhoneNumberChangeSuccessful);
									// close() also calls resetWidgets, so the fields are cleared
									// before and during closing.
									resetWidgets();
									close();

									// Asks the server to report when the stored number has changed
									// and then requests fresh profile data, in addition to the
									// immediate profile query fired right after.
									EhrRS_UserProfile.Util.getInstance().waitForPhoneNumberChange(new AsyncCallback<UserProfileWaitForDataChangeRsp>()
									{
										@Override
										public void onSuccess(UserProfileWaitForDataChangeRsp result)
										{
											GWT.log("waitForPhoneNumberChange-onSuccess");
											GWT.log("waitForPhoneNumberChange-onSuccess-result: " + result);
											if (result != null)
											{
												GWT.log("waitForPhoneNumberChange-onSuccess-isDone: " + result.isDone());
												if (result.isDone())
												{
													eventBus.fireEvent(new QueryUserProfileDataEvent());
												}

											}

										}

										@Override
										public void onFailure(Throwable throwable)
										{
											GWT.log("waitForPhoneNumberChange-onFailure");
											
										}
									});
									eventBus.fireEvent(new QueryUserProfileDataEvent());
								}
								else
								{
									GWT.log("PhoneNumber-Change successful-Not valid");

									// Expired is checked before max retries, so a code that is
									// both shows only the expiry message.
									if (result.getVerificationCodeResult().isExpired())
									{
										GWT.log("PhoneNumber-Change successful-Code expired");
										MaterialToast.fireToast(textPhoneNumberChangeFailureCodeExpired);
									}
									else if (result.getVerificationCodeResult().isMaxRetriesReached())
									{
										GWT.log("PhoneNumber-Change successful-Maximum retries reached");
										MaterialToast.fireToast(textPhoneNumberChangeFailureMaxTriesReached);
									}
									else
									{
										GWT.log("PhoneNumber-Change successful-tries left: " + result.getVerificationCodeResult().getTriesLeft());
										// Appends the count after a space, e.g. text "Tries left:"
										// and 2 gives "Tries left: 2".
										MaterialToast.fireToast(textPhoneNumberChangeFailureTriesLeft + " " + result.getVerificationCodeResult().getTriesLeft());
									}
								}


							}

						}

						@Override
						public void onFailure(Throwable throwable)
						{
							GWT.log("Password-Change failed");
							buttonConfirm.setEnabled(true);
							MaterialToast.fireToast(textPhoneNumberChangeFailure);
						}
					}));
				}
			}
		});

		buttonCancel = new MaterialButton();
		buttonCancel.addStyleName("inverted-colors");
		buttonCancel.setText("Abbrechen");
		buttonCancel.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Cancel goes through the overridden close, so typed values are discarded.
				close();
			}
		});
		getFooter().add(buttonConfirm);
		getFooter().add(buttonCancel);

		// Both SMS flags are still false here, so confirm starts disabled.
		updateButtonConfirmState();
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// A null event is ignored and the German default labels set in the constructor stay in
		// place.
		if (languageEvent != null)
		{
			setTitle(languageEvent.getLanguageProperties().getString("ModuleUserProfile.change.phone.number"));

			textBoxNewPhoneNumber.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.new.phone.number"));
			// The placeholder shows the expected number format and is set only from language
			// properties.
			textBoxNewPhoneNumber.setPlaceholder(languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.format"));
			textBoxNewPhoneNumberConfirm.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.new.phone.number.confirm"));
			textBoxSmsCode.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code"));
			buttonConfirm.setText(languageEvent.getLanguageProperties().getString("general.confirm"));
			buttonCancel.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.cancel"));
			buttonSendSmsCode.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request"));
			textPhoneNumberChangeSuccessful = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.change.success");
			textPhoneNumberChangeFailure = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.change.failure");
			textPhoneNumberChangeFailureMaxTriesReached = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.change.failure.max.tries.reached");
			textPhoneNumberChangeFailureCodeExpired = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.change.failure.code.expired");
			textPhoneNumberChangeFailureTriesLeft = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.change.failure.tries.left");
			textSendSmsCodeSuccessful = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.successful");
			textSendSmsCodeFailed = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.failed");
			loadingIndicatorCheckPhoneNumber.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.checking.phone.number"));
			textPhoneNumberNotAvailable = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.not.available");
			textPhoneNumberCheckFailed = languageEvent.getLanguageProperties().getString("ModuleUserProfile.phone.number.check.failed");


		}
	}

	/**
	 * Returns the dialog to its initial state: empty boxes with no status text, both buttons
	 * disabled and no availability answer.
	 */
	public void resetWidgets()
	{
		textBoxNewPhoneNumber.clear();
		textBoxNewPhoneNumber.clearStatusText();
		textBoxNewPhoneNumberConfirm.clear();
		textBoxNewPhoneNumberConfirm.clearStatusText();
		textBoxSmsCode.clear();
		textBoxSmsCode.clearStatusText();
		smsCodeSent = false;
		smsCodeValid = false;
		updateButtonConfirmState();

		isNewPhoneNumberValid = false;
		isNewPhoneNumberConfirmValid = false;


		// Runs after both validity flags are cleared, so the SMS button ends up disabled whatever
		// the availability flags hold.
		checkSendSmsCodeButton();

		// Written directly, bypassing the checkUniquePhoneNumber guard of the setters.
		checkAvailiblityPhoneNumber = true;
		phoneNumberAvailable = false;


	}

	@Override
	public void close()
	{
		// Reset runs before the base close so the next opening starts from a clean form.
		resetWidgets();
		super.close();
	}

	@Override
	protected void focusWindow()
	{
		// The cursor starts in the first field of the form.
		textBoxNewPhoneNumber.setFocus(true);
	}

	protected boolean validateInputs()
	{
		// Uses &= rather than && so all three boxes are validated and show their errors. For
		// example, an invalid new number still lets the confirm and SMS code boxes run their
		// checks.
		boolean valid = true;
		valid &= validateTextBoxNewPhoneNumber();
		valid &= validateTextBoxNewPhoneNumberConfirm();

		valid &= textBoxSmsCode.validate();

		return valid;
	}

	/**
	 * Enables confirm only when an SMS was sent and the typed code passes its validators.
	 */
	protected void updateButtonConfirmState()
	{
		if (smsCodeValid && smsCodeSent)
		{
			buttonConfirm.setEnabled(true);
		}
		else
		{
			buttonConfirm.setEnabled(false);
		}
	}

	protected void setSmsCodeSent(final boolean smsCodeSent)
	{
		this.smsCodeSent = smsCodeSent;
		updateButtonConfirmState();
	}
	protected void setSmsCodeValid(final boolean smsCodeValid)
	{
		this.smsCodeValid = smsCodeValid;
		updateButtonConfirmState();
	}

	/**
	 * Locks only the text boxes; the buttons keep their own enabled state.
	 */
	protected void setLocked(final boolean lock)
	{
		textBoxNewPhoneNumber.setEnabled(!lock);
		textBoxNewPhoneNumberConfirm.setEnabled(!lock);
		textBoxSmsCode.setEnabled(!lock);
	}

	protected boolean validateTextBoxNewPhoneNumber()
	{
		return validateTextBoxNewPhoneNumber(true);
	}

	/**
	 * Revalidates the confirm box when this box has text, because its match validator compares
	 * against this value. It then recomputes the SMS button from the cached flags. With showError
	 * false, as in checkPhoneNumber, the result is computed without showing errors.
	 */
	protected boolean validateTextBoxNewPhoneNumber(final boolean showError)
	{
		isNewPhoneNumberValid = textBoxNewPhoneNumber.validate(showError);
		if (!textBoxNewPhoneNumber.getText().isEmpty())
		{
			validateTextBoxNewPhoneNumberConfirm(showError);
		}

		checkSendSmsCodeButton();
		return isNewPhoneNumberValid;
	}

	protected boolean validateTextBoxNewPhoneNumberConfirm()
	{
		return validateTextBoxNewPhoneNumberConfirm(true);
	}

	protected boolean validateTextBoxNewPhoneNumberConfirm(final boolean showError)
	{
		isNewPhoneNumberConfirmValid = textBoxNewPhoneNumberConfirm.validate(showError);
		checkSendSmsCodeButton();
		return isNewPhoneNumberConfirmValid;
	}

	/**
	 * The SMS button needs a valid number, a matching confirmation and a positive availability
	 * answer; any one false disables it.
	 */
	protected void checkSendSmsCodeButton()
	{
		if (isNewPhoneNumberValid && isNewPhoneNumberConfirmValid && phoneNumberAvailable)
		{
			buttonSendSmsCode.setEnabled(true);
		}
		else
		{
			buttonSendSmsCode.setEnabled(false);
		}
	}

	/**
	 * Validates first without showing errors. A valid number locks the inputs, shows the indicator
	 * and asks the server. An invalid one makes no request and marks the number unavailable.
	 */
	protected void checkPhoneNumber()
	{
		GWT.log("checkPhoneNumber");
		if (validateTextBoxNewPhoneNumber(false))
		{
			GWT.log("checkPhoneNumber1");
			setLocked(true);
			showLoadingIndicatorCheckPhoneNumber();

			final UserProfileCheckPhoneNumberRq checkPhoneNumberRq = new UserProfileCheckPhoneNumberRq(textBoxNewPhoneNumber.getText());
			EhrRS_UserProfile.Util.getInstance().checkPhoneNumber(checkPhoneNumberRq, new AsyncCallback<UserProfileCheckRsp>()
			{
				@Override
				public void onSuccess(UserProfileCheckRsp result)
				{
					GWT.log("checkPhoneNumber-onSuccess");
					// Stores the answer as final so the availability validator now depends on
					// phoneNumberAvailable.
					setCheckAvailiblityPhoneNumber(false);
					setPhoneNumberAvailable(true);
					// Assigned directly from the server answer, overriding the value set just
					// above.
					phoneNumberAvailable = result.isAvailable();
					hideLoadingIndicatorCheckPhoneNumber();
					setLocked(false);

					if (phoneNumberAvailable)
					{
						textBoxNewPhoneNumber.clearStatusText();
						textBoxNewPhoneNumberConfirm.setFocus(true);
					}
					else
					{
						// The error is set by hand here because no validation runs after the
						// answer arrives.
						textBoxNewPhoneNumber.setErrorText(textPhoneNumberNotAvailable);
						textBoxNewPhoneNumber.setFocus(true);
						buttonSendSmsCode.setEnabled(false);
					}
				}

				@Override
				public void onFailure(Throwable throwable)
				{
					GWT.log("checkPhoneNumber-onFailure");
					// The pending flag set by the value-change handler is left as is, but the
					// cleared box and the false availability keep the SMS button disabled.
					setPhoneNumberAvailable(false);
					setLocked(false);
					hideLoadingIndicatorCheckPhoneNumber();
					textBoxNewPhoneNumber.clear();
					textBoxNewPhoneNumber.setErrorText(textPhoneNumberCheckFailed);
					textBoxNewPhoneNumber.setFocus(true);
					buttonSendSmsCode.setEnabled(false);
				}
			});
		}
		else
		{
			GWT.log("checkPhoneNumber2");
			// Resets the availability and the lock without a request, e.g. when the box is empty
			// or fails the format pattern.
			setPhoneNumberAvailable(false);
			setLocked(false);
			hideLoadingIndicatorCheckPhoneNumber();
		}
	}

	/**
	 * Writes only while checkUniquePhoneNumber is true; otherwise the field keeps its current
	 * value.
	 */
	protected void setPhoneNumberAvailable(boolean available)
	{
		if (checkUniquePhoneNumber)
		{
			this.phoneNumberAvailable = available;
		}
	}

	protected void setCheckAvailiblityPhoneNumber(final boolean checkAvailiblity)
	{
		if (checkUniquePhoneNumber)
		{
			this.checkAvailiblityPhoneNumber = checkAvailiblity;
		}
	}

	protected void hideLoadingIndicatorCheckPhoneNumber()
	{
		hideLoadingIndicator(loadingIndicatorCheckPhoneNumber);
	}


	protected void showLoadingIndicatorCheckPhoneNumber()
	{
		showLoadingIndicator(loadingIndicatorCheckPhoneNumber);
	}

	/**
	 * Clearing the inline display lets the stylesheet value apply again, undoing
	 * hideLoadingIndicator.
	 */
	protected void showLoadingIndicator(Widget widget)
	{
		widget.getElement().getStyle().clearDisplay();
	}

	protected void hideLoadingIndicator(Widget widget)
	{
		widget.getElement().getStyle().setDisplay(Style.Display.NONE);
	}

}
