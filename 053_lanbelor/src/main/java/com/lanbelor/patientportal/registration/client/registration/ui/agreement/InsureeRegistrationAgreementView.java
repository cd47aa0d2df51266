/*
 * Shows the terms-of-use and data-privacy consent step, with localized texts and links to URLs
 * from the client configuration. init wires the buttons and checkboxes. Each checkbox change
 * updates its own flag, and onChangedAgreed enables the agree button only while both flags are
 * true. Pressing agree runs the agree handler and then the show-form handler. Pressing back opens
 * a confirmation window whose yes button sends the browser to the configured login URL.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.agreement;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilLanguage;
import com.lanbelor.patientportal.registration.client.base.window.WindowAgreementDeclineConfirmation;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationAgreementView extends Composite {

    private static InsureeRegistrationAgreementViewUiBinder uiBinder = GWT.create(InsureeRegistrationAgreementViewUiBinder.class);

    @UiField
    protected MaterialPanel panelView = null;

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null;

    @UiField
    protected MaterialCheckBox checkboxTermsOfUse = null;

    @UiField
    protected MaterialCheckBox checkboxDataPrivacy = null;

    @UiField
    protected MaterialButton buttonAgree = null;

    @UiField
    protected MaterialButton buttonBack = null;

    @UiField
    protected SpanElement htmlTermsOfUse = null;

    @UiField
    protected SpanElement htmlDataPrivacy = null;

    /**
     * Optional callbacks set from outside; each is checked for null before it is invoked.
     */
    protected ActionHandlerSimple handlerOnAgree = null;

    protected ActionHandlerSimple handlerOnShowForm = null;

    protected ActionHandlerSimple handlerOnShowLogin = null;

    /**
     * Agreement flags mirror the checkboxes and are changed only through their setters, which keep
     * the agree button's state in sync.
     */
    protected boolean agreedTermsOfUse = false;

    protected boolean agreedDataPrivacy = false;

    protected WindowAgreementDeclineConfirmation windowAgreementDeclineConfirmation = null;

    public InsureeRegistrationAgreementView() {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    /**
     * Registers click and value-change handlers each time it runs, so it is meant to be called
     * once per instance.
     */
    public void init(InsureeRegistrationClientConfigRegistration clientConfig) {
        LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
        panelBase.setTextHeader(language.getLanguageProperties().getString("registration.agreement.header"));
        // Text is HTML-escaped before the configured URL is passed in, so markup added in the link
        // step is not escaped while the rest of the resource text is.
        htmlTermsOfUse.setInnerHTML(
                UtilLanguage.getStringWithLinks(
                        UtilEscapeText.escapeHtmlWithAllowedEntities(
                                language.getLanguageProperties().getString("registration.agreement.terms.of.use.description"))
                        , new String[]{clientConfig.getUrlTermsOfUse()}));
        htmlDataPrivacy.setInnerHTML(
                UtilLanguage.getStringWithLinks(
                        UtilEscapeText.escapeHtmlWithAllowedEntities(
                                language.getLanguageProperties().getString("registration.agreement.data.privacy.description"))
                        , new String[]{clientConfig.getUrlDataPrivacy()}));
        buttonAgree.setText(language.getLanguageProperties().getString("registration.agreement.button.agree"));
        buttonAgree.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The agree handler runs before navigation to the form, and each step is skipped
                // when its handler is unset.
                if (handlerOnAgree != null) {
                    handlerOnAgree.onAction();
                }
                if (handlerOnShowForm != null) {
                    handlerOnShowForm.onAction();
                }
            }
        });
        // Created here with language keys for title and description; its yes button leaves the
        // registration by loading the configured login page.
        windowAgreementDeclineConfirmation = new WindowAgreementDeclineConfirmation(
                "registration.agreement.decline.confirmation.title",
                "registration.agreement.decline.confirmation.description");
        windowAgreementDeclineConfirmation.setClickHandlerButtonYes(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                Window.Location.assign(clientConfig.getUrlLogin());
            }
        });
        buttonBack.setText(language.getLanguageProperties().getString("registration.agreement.button.back"));
        // Back does not navigate directly; it only opens the decline confirmation.
        buttonBack.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                windowAgreementDeclineConfirmation.open();
            }
        });
        // Checkbox events drive the flags, so the agree button reacts immediately to each tick or
        // untick.
        checkboxTermsOfUse.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                setAgreedTermsOfUse(event.getValue());
            }
        });
        checkboxDataPrivacy.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                setAgreedDataPrivacy(event.getValue());
            }
        });

        // Sets both flags false, which starts the view with the agree button disabled.
        reset();
    }

    public void setHandlerOnAgree(ActionHandlerSimple handler) {
        handlerOnAgree = handler;
    }

    /**
     * Only the internal flags are reset; the checkbox widgets are not touched here.
     */
    public void reset() {
        setAgreedTermsOfUse(false);
        setAgreedDataPrivacy(false);
    }

    protected void onChangedAgreed() {
        // For example, terms true and privacy false gives false, so the button is disabled, and
        // only true and true enables it.
        buttonAgree.setEnabled(agreedTermsOfUse && agreedDataPrivacy);
    }

    protected void setAgreedTermsOfUse(boolean state) {
        agreedTermsOfUse = state;
        onChangedAgreed();
    }

    protected void setAgreedDataPrivacy(boolean state) {
        agreedDataPrivacy = state;
        onChangedAgreed();
    }

    /**
     * True only when both consents are given, the same condition that enables the agree button.
     */
    public boolean validateData() {
        boolean isValid = true;
        isValid = agreedTermsOfUse && isValid;
        isValid = agreedDataPrivacy && isValid;
        return isValid;
    }

    public void setHandlerOnShowForm(ActionHandlerSimple handler) {
        handlerOnShowForm = handler;
    }

    public void setHandlerOnShowLogin(ActionHandlerSimple handler) {
        handlerOnShowLogin = handler;
    }

    interface InsureeRegistrationAgreementViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationAgreementView> {
    }
}
