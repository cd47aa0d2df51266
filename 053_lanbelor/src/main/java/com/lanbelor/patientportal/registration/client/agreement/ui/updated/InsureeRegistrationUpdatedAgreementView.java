/*
 * Shows the updated terms-of-use and data-privacy texts with links, a personalized description,
 * two checkboxes, and agree and decline buttons. Each checkbox change updates a flag, and the
 * agree button is enabled only while both flags are true. Clicking agree passes a
 * LoadingActionCallback to the externally set handler: the callback locks the controls during the
 * request and shows an error window on failure. Clicking decline opens a confirmation window whose
 * yes button logs out, then redirects or reloads. Everything except the constructor is wired in
 * init, which must run before the controls respond.
 */
package com.lanbelor.patientportal.registration.client.agreement.ui.updated;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilLanguage;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.base.window.WindowAgreementDeclineConfirmation;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * View for Updated Agreement
 */
public class InsureeRegistrationUpdatedAgreementView extends Composite
{

    interface InsureeRegistrationUpdatedAgreementViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationUpdatedAgreementView>
    {
    }

    private static InsureeRegistrationUpdatedAgreementViewUiBinder uiBinder = GWT.create(InsureeRegistrationUpdatedAgreementViewUiBinder.class);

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
    protected MaterialButton buttonDecline = null;

    @UiField
    protected SpanElement htmlTermsOfUse = null;

    @UiField
    protected SpanElement htmlDataPrivacy = null;

    @UiField
    protected SpanElement htmlDescription = null;

    /**
     * This handler is read at click time, so it may be set after init. While it is null, clicking
     * agree does nothing.
     */
    protected ActionHandler<LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>> handlerOnAgree = null;

    /**
     * These flags mirror the two checkboxes through their value-change handlers and should change
     * only through the setters, which also refresh the agree button.
     */
    protected boolean agreedTermsOfUse = false;

    protected boolean agreedDataPrivacy = false;

    /**
     * Created in init with the configured help URL and reused on every decline click.
     */
    protected WindowAgreementDeclineConfirmation windowAgreementDeclineConfirmation = null;

    /**
     * Constructor
     */
    public InsureeRegistrationUpdatedAgreementView()
    {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    /**
     * Method to initialize agreement updated view
     *
     * @param clientConfig configuration of client
     */
    public void init(InsureeRegistrationClientConfigAgreement clientConfig, InsureeRegistrationGetUserInfoRsp userInfo)
    {
        // The language is captured once so that the click handlers created below resolve their
        // error texts from the same LanguageEvent.
        final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

        panelBase.setTextHeader(language.getLanguageProperties().getString("registration.agreement.update.header"));

        // Each non-empty name part is preceded by a space. A given name "X" and family name "Y"
        // give " X Y", and missing parts give "".
        StringBuilder stringBuilderName=new StringBuilder();
        String givenName=userInfo.getGivenName();
        String familyName=userInfo.getFamilyName();
        if (givenName!=null && !givenName.isEmpty())
        {
            stringBuilderName.append(" ");
            stringBuilderName.append(givenName);
        }
        if (familyName!=null && !familyName.isEmpty())
        {
            stringBuilderName.append(" ");
            stringBuilderName.append(familyName);
        }

        // The name is substituted into the message before escaping, so user-supplied names pass
        // through escapeHtmlWithAllowedEntities before innerHTML is set.
        htmlDescription.setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.agreement.update.description", new String[]{stringBuilderName.toString()})));
        // The description is escaped first, and getStringWithLinks then inserts the configured
        // URL. The link markup is therefore added after escaping.
        htmlTermsOfUse.setInnerHTML(UtilLanguage.getStringWithLinks(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.agreement.update.terms.of.use.description")), new String[]{clientConfig.getUrlTermsOfUse()}));
        htmlDataPrivacy.setInnerHTML(UtilLanguage.getStringWithLinks(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.agreement.update.data.privacy.description")), new String[]{clientConfig.getUrlDataPrivacy()}));


        buttonAgree.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.agreement.update.agree"));
        buttonAgree.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Error texts are resolved on each click, from the language captured in init.
                final String errorTitle = language.getLanguageProperties().getString("registration.agreement.update.error.title");
                final String errorText = language.getLanguageProperties().getString("registration.agreement.update.error.description");

                if (handlerOnAgree != null)
                {
                    handlerOnAgree.onAction(new LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>()
                    {
                        @Override
                        public void onSuccess(InsureeRegistrationUpdateAgreementRsp result)
                        {
                            // Nothing to do.
                        }

                        @Override
                        public void onFailure(Throwable throwable)
                        {
                            // Failure only shows a window with the localized title and text. The
                            // presenter's onLoadFinished has already re-enabled the controls.
                            new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
                        }

                        @Override
                        public void onLoadStart()
                        {
                            // All four controls are locked during the request, so agreement cannot
                            // be sent twice or the checkboxes changed midway.
                            MaterialLoader.progress(true);

                            buttonAgree.setEnabled(false);
                            buttonDecline.setEnabled(false);

                            checkboxDataPrivacy.setEnabled(false);
                            checkboxTermsOfUse.setEnabled(false);
                        }

                        @Override
                        public void onLoadFinished()
                        {
                            MaterialLoader.progress(false);

                            // Agree is re-enabled from the current flags rather than forced on, so
                            // it stays consistent with the checkboxes.
                            buttonAgree.setEnabled(agreedTermsOfUse && agreedDataPrivacy);
                            buttonDecline.setEnabled(true);

                            checkboxDataPrivacy.setEnabled(true);
                            checkboxTermsOfUse.setEnabled(true);
                        }
                    });
                }
            }
        });

        String urlHelp=clientConfig.getUrlHelp();
        // The title and description are passed as language-key strings, together with the help
        // URL.
        windowAgreementDeclineConfirmation=new WindowAgreementDeclineConfirmation("registration.agreement.update.decline.confirmation.title",
                "registration.agreement.update.decline.confirmation.description", urlHelp);
        windowAgreementDeclineConfirmation.setButtonYesTextLanguageKey("registration.agreement.update.decline.confirmation.button.yes");
        windowAgreementDeclineConfirmation.setButtonNoTextLanguageKey("registration.agreement.update.decline.confirmation.button.no");
        windowAgreementDeclineConfirmation.setClickHandlerButtonYes(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Logout
                EhrRS_InsureeRegistration.Util.getInstance().logout(new AsyncCallback<InsureeRegistrationLogoutRsp>()
                {
                    // After a successful logout, a blank logout URL reloads the page. Otherwise
                    // the browser navigates to that URL.
                    @Override
                    public void onSuccess(InsureeRegistrationLogoutRsp result)
                    {
                        GWT.log("Logout successful!");

                        String logoutUrl = clientConfig.getUrlLogout();
                        GWT.log("logoutUrl: " + logoutUrl);
                        // trim makes a URL of only spaces count as missing, so the page reloads
                        // instead.
                        if (logoutUrl == null || logoutUrl.trim().length() == 0)
                        {
                            Window.Location.reload();
                        } else {
                            Window.Location.assign(logoutUrl);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable)
                    {
                        GWT.log("Logout failed!");
                        GWT.log(throwable.getMessage());

                        // A failed logout still reloads the page, so the user does not stay on the
                        // agreement form.
                        Window.Location.reload();
                    }
                });
            }
        });

        buttonDecline.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.agreement.update.decline"));
        buttonDecline.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Decline only opens the confirmation; logout happens only if the user confirms
                // with yes.
                windowAgreementDeclineConfirmation.open();
            }
        });

        checkboxTermsOfUse.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                // The boolean value is taken from the event and stored through the setter, so the
                // agree button is re-evaluated on every tick.
                setAgreedTermsOfUse(event.getValue());
            }
        });

        checkboxDataPrivacy.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                setAgreedDataPrivacy(event.getValue());
            }
        });

        // reset runs last so both flags start false and agree is disabled, whatever the template's
        // initial button state.
        reset();
    }

    /**
     * Method to set handler to the event when agree
     *
     * @param handlerOnAgree handler
     */
    public void setHandlerOnAgree(ActionHandler<LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>> handlerOnAgree)
    {
        this.handlerOnAgree = handlerOnAgree;
    }

    /**
     * Method to perform reset
     */
    public void reset()
    {
        setAgreedTermsOfUse(false);
        setAgreedDataPrivacy(false);
    }

    /**
     * This is the one place that decides whether agree is enabled: both flags true enables it,
     * anything else disables it.
     */
    protected void onChangedAgreed()
    {
        buttonAgree.setEnabled(agreedTermsOfUse && agreedDataPrivacy);
    }

    /**
     * Setting the flag and refreshing the button happen together here, so the two cannot drift
     * apart.
     */
    protected void setAgreedTermsOfUse(boolean state)
    {
        agreedTermsOfUse=state;

        onChangedAgreed();
    }

    protected void setAgreedDataPrivacy(boolean state)
    {
        agreedDataPrivacy=state;

        onChangedAgreed();
    }

    /**
     * Method to validate data
     *
     * @return true, if data is valid. otherwise false.
     */
    public boolean validateData()
    {
        // The result is true only when both flags are true. For example, terms true and privacy
        // false give false.
        boolean isValid=true;

        isValid=agreedTermsOfUse && isValid;
        isValid=agreedDataPrivacy && isValid;

        return isValid;
    }

}
