/*
 * Shows a confirmation window where the user types a verification code, and lets them request a
 * new code or, if allowed, skip the check. The constructor builds the text box and its validators
 * and places the box and the yes button in the body; initButtons builds the footer buttons. open()
 * resets the state and asks the request handler for a code, resend clears the box and requests
 * again with the controls locked until the callback answers, and yes runs the yes handler once the
 * input validates or skip was pressed. controlsEnabled and skipCodeVerification are shared state
 * that several methods read and reset.
 */
package com.lanbelor.gwt.module.common.gui.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.util.UtilityValidator;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;

/*-----------------------------------------------------------------------*/
public class SpiritMaterialWindowConfirmationVerificationCode extends SpiritMaterialWindowConfirmation {
    /***********************************************************************/
    /** METHODS **/
    /** CONSTRUCTOR **/
    public SpiritMaterialWindowConfirmationVerificationCode(String languageKeyTitle, String languageKeyDescription, String languageKeyYes, String languageKeyNo, String verificationCodeRegex, String verificationCodeExample) {
        // Delegates with allowSkipVerificationCode set to true, so the skip button is offered by
        // default.
        this(languageKeyTitle, languageKeyDescription, languageKeyYes, languageKeyNo, verificationCodeRegex, verificationCodeExample, true);
    }

    public SpiritMaterialWindowConfirmationVerificationCode(String languageKeyTitle, String languageKeyDescription, String languageKeyYes, String languageKeyNo, String verificationCodeRegex, String verificationCodeExample, boolean allowSkipVerificationCode) {
        // The superclass supplies the language, buttonYes, buttonNo, footer and body used below.
        super(languageKeyTitle, languageKeyDescription, languageKeyYes, languageKeyNo);

        // Read later by initButtons and updateControlsEnabled to decide whether the skip button is
        // created, placed in the footer and enabled.
        this.allowSkipVerificationCode = allowSkipVerificationCode;

        // Add the verification code text box to the window.
        textBoxVerificationBox = new MaterialTextBox();
        textBoxVerificationBox.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.code"));
        textBoxVerificationBox.setWidth("300px");
        textBoxVerificationBox.setDisplay(Display.INLINE_BLOCK);
        // The not-empty check is added in every case; a second validator is added after it
        // depending on whether a regex was given.
        textBoxVerificationBox.addValidator(UtilityValidator.getTextBoxNotEmptyValidator());
        if(verificationCodeRegex != null)
        {
            // With a regex, the input is checked against it, and the example string is passed
            // along with it.
            textBoxVerificationBox.addValidator(new ValidatorRegEx(verificationCodeRegex, verificationCodeExample, 1));
        }
        else
        {
            // Add a simple validation, checking only for a code of 4 characters
            // since no validation regex was specified.
            textBoxVerificationBox.addValidator(new AbstractValidator<String>("")
            {
                // Holds the last value passed to isValid.
                private String value = null;
                public int getPriority() { return 1; }

                @Override
                public boolean isValid(String value)
                {
                    this.value = value;
                    // Accepts only exactly four characters: "1234" passes, while "123", "12345"
                    // and null fail.
                    if(value != null && value.length() == 4)
                    {
                        return true;
                    }
                    return false;
                }

                public String getInvalidMessage(String key) 
                {
                    // The message is read through the window's language, as its label.
                    return language.getLanguageProperties().getString("Format: 123456");
                }
            });
        }
        // Add the columns.
        MaterialColumn columnTextBoxCode = new MaterialColumn(12, 12, 12);
        // Both columns span the full width at every size, so the button sits on its own line under
        // the text box.
        MaterialColumn columnButtonRequestCode = new MaterialColumn(12, 12, 12);
        columnTextBoxCode.add(textBoxVerificationBox);
        // The yes button lives in this body row rather than in the footer, which is why
        // initButtons never adds it there.
        columnButtonRequestCode.add(buttonYes);

        MaterialRow rowCode = new MaterialRow();
        rowCode.setTextAlign(TextAlign.CENTER);
        rowCode.add(columnTextBoxCode);
        rowCode.add(columnButtonRequestCode);
        getBody().add(rowCode);
    }

    /** GUI EVENTS **/
    /**
     * Handles a click on the yes button.
     * <p> 
     * 
     * @param event the corresponding {@link ClickEvent}
     * <p> 
     */
    protected void onButtonYes(ClickEvent event)
    {
        // Validate the input
        // Execute the action
        if(skipCodeVerification)
        {
            // When skip was pressed, the handler runs without validating the text box, so an empty
            // or malformed code still passes.
            if(handlerOnYes != null)
            {
                handlerOnYes.onAction();
            }
        }
        else
        {
            // validate() runs every validator added in the constructor; the yes handler runs only
            // when all of them pass.
            boolean isCodeInputValid = textBoxVerificationBox.validate();
            if(isCodeInputValid && handlerOnYes != null)
            {
                handlerOnYes.onAction();
            }
        }
    }

    /**
     * Requests a new verification code.
     * <p> 
     * 
     * @param event the corresponding {@link ClickEvent}
     * <p> 
     */
    protected void onButtonRequestCode(ClickEvent event)
    {
        // With no handler set, the click does nothing and the controls stay enabled.
        if(handlerOnRequestVerificationCode != null)
        {
            // Disable this window and all of its controls.
            setControlsEnabled(false);
            // The controls are re-enabled in both callbacks, so the window is unlocked whatever
            // the outcome; the Boolean result is not read.
            handlerOnRequestVerificationCode.onAction(
                new AsyncCallback<Boolean>()
                {
                    @Override
                    public void onFailure(Throwable caught)
                    {
                        setControlsEnabled(true);
                    }

                    @Override
                    public void onSuccess(Boolean result)
                    {
                        setControlsEnabled(true);
                    }
                }
            );
        }
    }

    /** GETTER & SETTER **/
    public void setOnRequestVerificationCodeHandler(ActionHandler<AsyncCallback<Boolean>> handlerOnRequestVerificationCode)
    {
        // The same handler is called on every open() and on each resend click.
        this.handlerOnRequestVerificationCode = handlerOnRequestVerificationCode;
    }

    public void setControlsEnabled(boolean enabled)
    {
        // Only a real change triggers updateControlsEnabled; calling setControlsEnabled(false)
        // twice updates the widgets once.
        if(controlsEnabled != enabled)
        {
            // Update the value.
            controlsEnabled = enabled;
            updateControlsEnabled();
        }
    }

    /**
     * 
     * 
     * @return a {@link String} containing
     *         the the user's input. 
     */
    public String getVerificationCode()
    {
        // Returns the raw text, whether or not it passed validation.
        return textBoxVerificationBox.getText();
    }

    /**
     * Empties the box, re-enables the controls and sets the skip flag to true;
     * updateControlsEnabled is called directly, so the widgets are refreshed even when
     * controlsEnabled was already true.
     */
    public void clearData()
    {
        textBoxVerificationBox.clear();
        // Update
        controlsEnabled = true; 
        skipCodeVerification = true; 
        updateControlsEnabled();
    }

    protected void updateControlsEnabled()
    {
        buttonNo.setEnabled(controlsEnabled);
        buttonYes.setEnabled(controlsEnabled);
        // The skip button is touched only when it was created and skipping is allowed.
        if(buttonSkipCodeVerification != null && allowSkipVerificationCode)
        {
            buttonSkipCodeVerification.setEnabled(controlsEnabled);
        }
        // buttonResendCode is used without a null check, so createButtonResendCode must have run
        // before this method is called.
        buttonResendCode.setEnabled(controlsEnabled);
        textBoxVerificationBox.setEnabled(controlsEnabled);
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // Each widget is null-checked because this can run before initButtons or the constructor
        // has created it.
        super.onLanguageChange(languageEvent);
        if(buttonSkipCodeVerification != null)
        {
            buttonSkipCodeVerification.setText(language.getLanguageProperties().getString("ModuleOnboarding.skip.code"));
        }
        if(buttonResendCode != null)
        {
            buttonResendCode.setText(language.getLanguageProperties().getString("ModuleOnboarding.resend.code"));
        }
        if(textBoxVerificationBox != null)
        {
            textBoxVerificationBox.setLabel(language.getLanguageProperties().getString("ModuleOnboarding.code"));
        }
    }

    protected void onButtonSkipSms(ClickEvent event)
    {
        // The flag is set before delegating so onButtonYes skips validation; it stays true until
        // open() or clearData sets it again.
        skipCodeVerification = true;
        this.onButtonYes(event);
    }

    protected MaterialButton createButtonSkipSms()
    {
        // Kept in a field so updateControlsEnabled and onLanguageChange can reach it; its text is
        // set only by onLanguageChange.
        buttonSkipCodeVerification = new MaterialButton();
        buttonSkipCodeVerification.setWaves(WavesType.LIGHT);
        buttonSkipCodeVerification.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                onButtonSkipSms(event);
            }
        });
        return buttonSkipCodeVerification;
    }

    protected void initButtons()
    {
        // Add buttons.
        createButtonYes();
        createButtonNo();
        if(allowSkipVerificationCode)
        {
            createButtonSkipSms();
        }
        createButtonResendCode();
        // Add to the footer
        footer.add(buttonResendCode);
        // The footer order is resend, then skip when allowed, then no.
        if(allowSkipVerificationCode)
        {
            footer.add(buttonSkipCodeVerification);
        }
        footer.add(buttonNo);
    }

    /**
     * 
     * 
     * @return the value of the field skipCodeVerification.
     */
    public boolean isSkipCodeVerification()
    {
        return skipCodeVerification;
    }

    @Override
    public void open()
    {
        // Each open starts with the skip flag cleared and the text box reset to an empty,
        // unvalidated state.
        skipCodeVerification = false;
        textBoxVerificationBox.reset();
        super.open();
        // A code is requested automatically on every open; unlike resend, the controls stay
        // enabled and both callbacks only write to the log.
        if(handlerOnRequestVerificationCode != null)
        {
            // Request a verification code.
            handlerOnRequestVerificationCode.onAction(
                new AsyncCallback<Boolean>() 
                {
                    @Override
                    public void onSuccess(Boolean result) 
                    {
                        GWT.log("handlerOnRequestVerificationCode-onSuccess");
                    }

                    @Override
                    public void onFailure(Throwable caught) 
                    {
                        GWT.log("handlerOnRequestVerificationCode-onFailure");
                    }
                }
            );
        }
    }

    protected void createButtonResendCode()
    {
        buttonResendCode = new MaterialButton();
        buttonResendCode.addClickHandler(
            new ClickHandler() 
            {
                public void onClick(ClickEvent event) 
                {
                    // The old input is cleared before the new request, so a stale code is not
                    // submitted with the new one.
                    textBoxVerificationBox.clear();
                    onButtonRequestCode(event);
                }
            }
        );

    }
    /***********************************************************************/
    /** DATA **/
    /** COMPONENTS **/
    protected MaterialTextBox textBoxVerificationBox;
    /** OTHER **/
    protected ActionHandler<AsyncCallback<Boolean>> handlerOnRequestVerificationCode = null;
    /**
     * Starts true; changed through setControlsEnabled and reset to true by clearData.
     */
    protected boolean controlsEnabled = true;
    protected MaterialButton buttonResendCode;
    /**
     * Stays null unless createButtonSkipSms ran, which initButtons does only when skipping is
     * allowed.
     */
    protected MaterialButton buttonSkipCodeVerification;
    /**
     * When true, onButtonYes runs the yes handler without validating the input.
     */
    protected boolean skipCodeVerification = false;
    /**
     * Set by the constructor; false hides the skip button and keeps it out of enable updates.
     */
    protected boolean allowSkipVerificationCode = true;
    /***********************************************************************/
}
/*-----------------------------------------------------------------------*/
