/*
 * Shows a password-change form with fields for the old password, the new password, its
 * confirmation and an SMS verification code, and sends the change to the user-profile remote
 * service. The user first requests a code through sendSmsChangePassword, which sets smsCodeSent.
 * Validation events on the code box set smsCodeValid. updateButtonConfirmState enables the confirm
 * button only while both flags are true. On confirm, all four boxes are validated and an
 * UserProfileUpdatePasswordRq is sent. The verification-code result in the response then chooses
 * between a success toast with reset and close, or an expired, max-retries or tries-left toast.
 * Closing always resets fields and flags.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRsp;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator.SpiritFieldMatchValidator;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.validator.SpiritRegexValidator;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources.ResourcesUserProfileWindow;

import gwt.material.design.client.base.validator.FieldMatchValidator;
import gwt.material.design.client.base.validator.RegExValidator;
import gwt.material.design.client.base.validator.ValidationChangedEvent;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.InputType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;

public class WindowChangePassword extends SpiritMaterialWindowWithFooter implements LanguageListener {
    /**
     * The style bundle is created once through GWT deferred binding and shared by every instance
     * of the window.
     */
    protected static ResourcesUserProfileWindow resourcesUserProfileWindow = GWT.create(ResourcesUserProfileWindow.class);

    /**
     * Toast texts start empty and are filled only by onLanguageChange. Until a language event
     * arrives, the toasts fire with empty text.
     */
    protected String textPasswordChangeSuccessful = "";
    protected String textPasswordChangeFailure = "";

    protected String textPasswordChangeFailureMaxTriesReached = "";
    protected String textPasswordChangeFailureCodeExpired = "";
    protected String textPasswordChangeFailureTriesLeft = "";

    protected String textSendSmsCodeSuccessful = "";
    protected String textSendSmsCodeFailed = "";

    /**
     * When null or empty, no format validator is attached to the matching box. The no-argument
     * constructor passes null for both patterns.
     */
    protected String regexPassword;
    protected String regexSmsCode;

    protected MaterialPanel panelNewPassword;
    protected SpiritMaterialTextBox textBoxOldPassword;
    protected SpiritMaterialTextBox textBoxNewPassword;
    protected SpiritMaterialTextBox textBoxNewPasswordConfirm;
    protected MaterialButton buttonConfirm;
    protected MaterialButton buttonCancel;
    protected SpiritMaterialIconButton buttonPasswordInfo;
    protected WindowPasswordInfo windowPasswordInfo;

    protected MaterialRow rowContent;

    protected MaterialPanel panelSmsCode;
    protected SpiritMaterialTextBox textBoxSmsCode;
    protected MaterialButton buttonSendSmsCode;

    /**
     * These two flags gate the confirm button through updateButtonConfirmState. They are cleared
     * in resetWidgets.
     */
    protected boolean smsCodeSent = false;
    protected boolean smsCodeValid = false;

    public WindowChangePassword() {
        this(null, null);
    }

    /**
     * Builds the four input columns and wires their validators and handlers. It then adds the
     * footer buttons and leaves confirm disabled, because both SMS flags start false.
     */
    public WindowChangePassword(String regexPassword, String regexSmsCode) {
        // The stylesheet must be injected before the style names added below have any visual
        // effect.
        resourcesUserProfileWindow.gss().ensureInjected();
        addStyleName(resourcesUserProfileWindow.gss().windowChangeUserProperty());

        // Created up front so the info button can open it at any time and onLanguageChange can
        // forward language events to it.
        windowPasswordInfo = new WindowPasswordInfo();

        this.regexPassword = regexPassword;
        this.regexSmsCode = regexSmsCode;

        rowContent = new MaterialRow();
        rowContent.setMarginBottom(0);
        rowContent.setMarginTop(15);

        // A column with 12 units at small, medium and large breakpoints, so each field takes a
        // full row.
        MaterialColumn columnOldPassword = new MaterialColumn(12, 12, 12);
        textBoxOldPassword = new SpiritMaterialTextBox();
        columnOldPassword.add(textBoxOldPassword);
        textBoxOldPassword.setLabel("Altes Passwort");
        textBoxOldPassword.setType(InputType.PASSWORD);
        // Validating on change and on every key release keeps the field's error status current
        // while the user types, not only on submit.
        textBoxOldPassword.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                textBoxOldPassword.validate();
            }
        });
        textBoxOldPassword.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                textBoxOldPassword.validate();
            }
        });

        MaterialColumn columnNewPassword = new MaterialColumn(12, 12, 12);
        panelNewPassword = new MaterialPanel();
        columnNewPassword.add(panelNewPassword);
        // This style name is shared with the SMS panel and lays out a text box with a button
        // beside it.
        panelNewPassword.addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyPanelTextBoxWithButton());
        textBoxNewPassword = new SpiritMaterialTextBox();
        textBoxNewPassword.setLabel("Neues Passwort");
        textBoxNewPassword.setType(InputType.PASSWORD);
        textBoxNewPassword.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                textBoxNewPassword.validate();
            }
        });
        textBoxNewPassword.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                textBoxNewPassword.validate();
            }
        });

        buttonPasswordInfo = new SpiritMaterialIconButton(IconType.INFO_OUTLINE);
        buttonPasswordInfo.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                windowPasswordInfo.open();
            }
        });

        panelNewPassword.add(textBoxNewPassword);
        panelNewPassword.add(buttonPasswordInfo);

        MaterialColumn columnNewPasswordConfirm = new MaterialColumn(12, 12, 12);
        textBoxNewPasswordConfirm = new SpiritMaterialTextBox();
        columnNewPasswordConfirm.add(textBoxNewPasswordConfirm);
        textBoxNewPasswordConfirm.setLabel("Passwort bestätigen");
        textBoxNewPasswordConfirm.setType(InputType.PASSWORD);
        textBoxNewPasswordConfirm.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                textBoxNewPasswordConfirm.validate();
            }
        });
        textBoxNewPasswordConfirm.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                textBoxNewPasswordConfirm.validate();
            }
        });

        MaterialColumn columnSmsCode = new MaterialColumn(12, 12, 12);

        panelSmsCode = new MaterialPanel();
        columnSmsCode.add(panelSmsCode);
        panelSmsCode.addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyPanelTextBoxWithButton());
        textBoxSmsCode = new SpiritMaterialTextBox();
        textBoxSmsCode.setLabel("SMS Code");
        // This is the only place smsCodeValid is set to true. It follows the validators attached
        // to the code box further down: not-empty, plus the optional regex.
        textBoxSmsCode.addValidationChangedHandler(new ValidationChangedEvent.ValidationChangedHandler() {
            @Override
            public void onValidationChanged(ValidationChangedEvent event) {
                setSmsCodeValid(event.isValid());
            }
        });
        textBoxSmsCode.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                textBoxSmsCode.validate();
            }
        });
        textBoxSmsCode.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                textBoxSmsCode.validate();
            }
        });
        buttonSendSmsCode = new MaterialButton();
        buttonSendSmsCode.setText("Request SMS");
        buttonSendSmsCode.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The button stays disabled while the request is pending so repeated clicks do not
                // send several SMS. Both callback branches re-enable it.
                buttonSendSmsCode.setEnabled(false);
                // Any code typed for an earlier SMS is discarded, because a new code is being
                // requested.
                textBoxSmsCode.clear();

                // The inner typed callback is wrapped in EhrPortalCallback and passed through a
                // raw AsyncCallback cast to match the service method's parameter type.
                EhrRS_UserProfile.Util.getInstance().sendSmsChangePassword((AsyncCallback) new EhrPortalCallback(new AsyncCallback<UserProfileSendSmsRsp>() {
                    @Override
                    public void onSuccess(UserProfileSendSmsRsp result) {
                        GWT.log("sendSmsChangePassword-onSuccess");

                        // Once set, smsCodeSent stays true even if a later request fails. Only
                        // resetWidgets clears it.
                        setSmsCodeSent(true);

                        buttonSendSmsCode.setEnabled(true);
                        MaterialToast.fireToast(textSendSmsCodeSuccessful);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        GWT.log("sendSmsChangePassword-onFailure");
                        buttonSendSmsCode.setEnabled(true);
                        MaterialToast.fireToast(textSendSmsCodeFailed);
                    }
                }));
            }
        });

        panelSmsCode.add(textBoxSmsCode);
        panelSmsCode.add(buttonSendSmsCode);


        // The confirmation box is valid only when its text matches the new-password box. The
        // second argument is the message key for a mismatch.
        FieldMatchValidator<String> fieldMatchValidatorPassword =
                new SpiritFieldMatchValidator<String>(textBoxNewPassword, "ModuleUserProfile.passwords.do.not.match");
        textBoxNewPasswordConfirm.addValidator(fieldMatchValidatorPassword);


        // The password format rule is optional and depends on the pattern given to the
        // constructor.
        if (this.regexPassword != null && !this.regexPassword.isEmpty()) {
            RegExValidator regexValidatorPassword = new SpiritRegexValidator(this.regexPassword, "ModuleUserProfile.password.invalid.format");
            textBoxNewPassword.addValidator(regexValidatorPassword);
        }

        if (this.regexSmsCode != null && !this.regexSmsCode.isEmpty()) {
            RegExValidator regexValidatorSmsCode = new SpiritRegexValidator(this.regexSmsCode, "ModuleUserProfile.sms.code.invalid.format");
            textBoxSmsCode.addValidator(regexValidatorSmsCode);
        }

        // Every box gets a not-empty validator. This is why an empty SMS code box reports invalid
        // and keeps smsCodeValid false.
        textBoxOldPassword.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
        textBoxNewPassword.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
        textBoxNewPasswordConfirm.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
        textBoxSmsCode.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());

        getBody().addStyleName(resourcesUserProfileWindow.gss().windowChangeUserPropertyBody());
        getBody().add(rowContent);
        rowContent.add(columnOldPassword);
        rowContent.add(columnNewPassword);
        rowContent.add(columnNewPasswordConfirm);
        rowContent.add(columnSmsCode);

        buttonConfirm = new MaterialButton();
        buttonConfirm.setText("Ändern");
        buttonConfirm.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The request is built only if all four boxes pass validation. Otherwise each
                // failing box shows its own status and nothing is sent.
                if (validateInputs()) {
                    // Disabled during the call to prevent duplicate submissions. Both the success
                    // and failure callbacks enable it again.
                    buttonConfirm.setEnabled(false);

                    // The old password goes in as the password and the new one as the password
                    // change. The confirmation text is checked only on the client.
                    KeycloakUserRequest keycloakUserRequest = new KeycloakUserRequest();
                    keycloakUserRequest.setPassword(textBoxOldPassword.getText());
                    keycloakUserRequest.setPasswordChange(textBoxNewPassword.getText());

                    UserProfileUpdatePasswordRq userProfileUpdatePasswordRequest = new UserProfileUpdatePasswordRq();
                    userProfileUpdatePasswordRequest.setKeycloakUserRequest(keycloakUserRequest);

                    // The SMS code travels beside the user request so the server can check it
                    // before changing the password.
                    userProfileUpdatePasswordRequest.setVerificationCode(textBoxSmsCode.getText());

                    EhrRS_UserProfile.Util.getInstance().updatePassword(userProfileUpdatePasswordRequest, (AsyncCallback) new EhrPortalCallback(new AsyncCallback<UserProfileUpdatePasswordRsp>() {
                        @Override
                        public void onSuccess(UserProfileUpdatePasswordRsp result) {
                            GWT.log("Password-Change successful");

                            // Re-enabled before the result is inspected. On the valid path,
                            // resetWidgets then disables it again because both flags are cleared.
                            buttonConfirm.setEnabled(true);

                            // A null result shows no toast and leaves the form as it is, with
                            // confirm already re-enabled.
                            if (result != null) {
                                // Only a valid verification code counts as success. Otherwise the
                                // password is treated as unchanged and the fields are kept, so the
                                // user can retry.
                                if (result.getVerificationCodeResult().isValid()) {
                                    GWT.log("Password-Change successful-Valid");

                                    MaterialToast.fireToast(textPasswordChangeSuccessful);

                                    //Clear widgets and close window
                                    resetWidgets();
                                    close();
                                } else {
                                    GWT.log("Password-Change successful-Not valid");

                                    // Expiry is checked before the retry limit, so a code that is
                                    // both expired and out of retries shows only the expired
                                    // message.
                                    if (result.getVerificationCodeResult().isExpired()) {
                                        GWT.log("Password-Change successful-Code expired");
                                        MaterialToast.fireToast(textPasswordChangeFailureCodeExpired);
                                    }else if (result.getVerificationCodeResult().isMaxRetriesReached()) {
                                        GWT.log("Password-Change successful-Maximum retries reached");
                                        MaterialToast.fireToast(textPasswordChangeFailureMaxTriesReached);
                                    } else {
                                        GWT.log("Password-Change successful-tries left: " + result.getVerificationCodeResult().getTriesLeft());
                                        // The remaining count is appended after a space. For
                                        // example, with 2 tries left the toast reads the
                                        // tries-left text followed by " 2".
                                        MaterialToast.fireToast(textPasswordChangeFailureTriesLeft +" "+result.getVerificationCodeResult().getTriesLeft());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            // Runs when the call itself fails, as opposed to a verification-code
                            // rejection. The entered values are kept.
                            GWT.log("Password-Change failed");

                            buttonConfirm.setEnabled(true);

                            MaterialToast.fireToast(textPasswordChangeFailure);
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
            public void onClick(ClickEvent event) {
                // Cancel goes through the overridden close, so the form is wiped as well.
                close();
            }
        });

        getFooter().add(buttonConfirm);
        getFooter().add(buttonCancel);

        // Both flags are false here, so the window opens with confirm disabled until a code has
        // been sent and entered in a valid form.
        updateButtonConfirmState();
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // A null event is ignored and the current texts are kept.
        if (languageEvent != null) {
            // Labels, button captions and all toast texts are replaced from the same language
            // properties, so they switch language together.
            setTitle(languageEvent.getLanguageProperties().getString("ModuleUserProfile.change.password"));
            textBoxOldPassword.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.old.password"));
            textBoxNewPassword.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.new.password"));
            textBoxNewPasswordConfirm.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.new.password.confirm"));
            textBoxSmsCode.setLabel(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code"));
            buttonConfirm.setText(languageEvent.getLanguageProperties().getString("general.confirm"));
            buttonCancel.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.cancel"));
            buttonSendSmsCode.setText(languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request"));
            textPasswordChangeSuccessful = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.success");
            textPasswordChangeFailure = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.failure");
            textPasswordChangeFailureMaxTriesReached = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.failure.max.tries.reached");
            textPasswordChangeFailureCodeExpired = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.failure.code.expired");
            textPasswordChangeFailureTriesLeft = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.failure.tries.left");
            textSendSmsCodeSuccessful = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.successful");
            textSendSmsCodeFailed = languageEvent.getLanguageProperties().getString("ModuleUserProfile.password.change.sms.code.request.failed");
            // The password-info window has its own texts and only receives them through this
            // forwarding.
            if (windowPasswordInfo != null) {
                windowPasswordInfo.onLanguageChange(languageEvent);
            }
        }
    }

    /**
     * Clears the values and status messages of all four boxes. It then resets both SMS flags
     * directly and recomputes the button state once, which disables confirm.
     */
    public void resetWidgets() {
        textBoxOldPassword.clear();
        textBoxOldPassword.clearStatusText();
        textBoxNewPassword.clear();
        textBoxNewPassword.clearStatusText();
        textBoxNewPasswordConfirm.clear();
        textBoxNewPasswordConfirm.clearStatusText();
        textBoxSmsCode.clear();
        textBoxSmsCode.clearStatusText();

        smsCodeSent = false;
        smsCodeValid = false;

        updateButtonConfirmState();
    }

    /**
     * Resetting first means that reopening the window never shows old passwords, a stale SMS code
     * or leftover error messages.
     */
    @Override
    public void close() {
        resetWidgets();

        // Parent
        super.close();
    }

    /**
     * Puts the cursor in the old-password box, the first field of the form.
     */
    protected void focusWindow() {
        textBoxOldPassword.setFocus(true);
    }

    /**
     * Uses &= rather than short-circuit && so that every box is validated and shows its status.
     * For example, an empty old password makes the result false, but the other three boxes still
     * display their own errors.
     */
    protected boolean validateInputs() {
        boolean valid = true;

        valid &= textBoxOldPassword.validate();
        valid &= textBoxNewPassword.validate();
        valid &= textBoxNewPasswordConfirm.validate();
        valid &= textBoxSmsCode.validate();

        return valid;
    }

    /**
     * The confirm button reflects the AND of the two SMS flags. The field validators are checked
     * separately, on click.
     */
    protected void updateButtonConfirmState() {
        if (smsCodeValid && smsCodeSent) {
            buttonConfirm.setEnabled(true);
        } else {
            buttonConfirm.setEnabled(false);
        }
    }

    /**
     * Setting either flag goes through its setter so the button state is recomputed immediately.
     */
    protected void setSmsCodeSent(boolean smsCodeSent) {
        this.smsCodeSent = smsCodeSent;
        updateButtonConfirmState();
    }

    protected void setSmsCodeValid(boolean smsCodeValid) {
        this.smsCodeValid = smsCodeValid;
        updateButtonConfirmState();
    }
}
