/*
 * Renders the smart-onboarding error screen. init fills the header, subheader, description and
 * login button label from the current language's property strings. A click on the button sends the
 * browser to the login URL from the client config. The description goes through the escaping
 * helper before it is set as inner HTML.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding.ui.error;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

import gwt.material.design.client.ui.MaterialButton;

public class InsureeRegistrationSmartOnboardingErrorView extends Composite {
    /**
     * One binder is shared by every instance of this view.
     */
    private static InsureeRegistrationSmartOnboardingErrorViewUiBinder uiBinder = GWT.create(InsureeRegistrationSmartOnboardingErrorViewUiBinder.class);

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null;
    @UiField
    protected MaterialButton buttonLogin = null;

    protected ActionHandlerSimple handlerOnShowLogin = null;

    interface InsureeRegistrationSmartOnboardingErrorViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationSmartOnboardingErrorView> {
    }

    public InsureeRegistrationSmartOnboardingErrorView() {
        // Binding must happen first, because init writes into the bound panelBase,
        // panelDescription and buttonLogin fields.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    @UiField
    protected HTMLPanel panelDescription;

    public void reset() {

    }

    /**
     * Each property is read from the language active at call time, so the texts do not follow a
     * later language change on their own.
     */
    public void init(InsureeRegistrationClientConfigSmartOnboarding clientConfig) {
        LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
        this.panelBase.setTextHeader(language.getLanguageProperties().getString("registration.smart.onboarding.error.header"));
        this.panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.smart.onboarding.error.header.sub"));
        // The text is set as inner HTML, so whatever the escaping helper lets through is rendered
        // as markup.
        this.panelDescription.getElement().setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.smart.onboarding.error.description")));
        this.buttonLogin.setText(language.getLanguageProperties().getString("registration.smart.onboarding.button.login"));
        this.buttonLogin.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The URL is read from clientConfig at click time. Assigning the location leaves
                // the current page, and with it the GWT application.
                Window.Location.assign(clientConfig.getUrlLogin());
            }
        });
    }

    public void showError(String text) {
        // Opens a modal info window with a fixed title and message.
        new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.").open();
    }

    public void setHandlerOnShowLogin(ActionHandlerSimple handler) {
        this.handlerOnShowLogin = handler;
    }

}
