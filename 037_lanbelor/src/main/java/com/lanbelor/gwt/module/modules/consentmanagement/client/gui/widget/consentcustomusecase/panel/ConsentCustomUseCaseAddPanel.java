/*
 * Builds the panel for creating a custom consent use case. The user enters a name, which is
 * checked by the inherited validators and an optional regex, and picks health care providers in an
 * embedded provider panel. prepareHcpPanel loads the provider list asynchronously into hcpPanel,
 * and preparePanel clears and resets both the name box and hcpPanel before the panel is reused.
 * addConsentUseCase validates, then gives the registered handler a new patient consent with status
 * NEW, a freshly keyed custom use case and the selected providers. Language changes are passed on
 * to hcpPanel.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCaseHcpPanel;

import gwt.material.design.client.ui.MaterialLabel;

public class ConsentCustomUseCaseAddPanel extends ConsentCustomUseCasePanelBase implements LanguageListener {

    interface ConsentCustomUseCaseAddPanelUiBinder extends UiBinder<Widget, ConsentCustomUseCaseAddPanel> {
    }

    private static ConsentCustomUseCaseAddPanelUiBinder uiBinder = GWT.create(ConsentCustomUseCaseAddPanelUiBinder.class);

    protected String toastTextCustomUseCaseAdded = "";

    /**
     * Receives the assembled consent from addConsentUseCase; while it is null, a valid add request
     * has no effect.
     */
    protected ActionHandler<PatientConsentClientDto> handlerOnAddConsentCustomUseCase = null;

    /**
     * With provided = true, UiBinder uses this instance instead of creating one, so the
     * constructor must assign it before createAndBindUi runs.
     */
    @UiField(provided = true)
    ConsentUseCaseHcpPanel hcpPanel = null;

    @UiField
    MaterialLabel contentHeaderText = null;

    /**
     * Holds the regex validator currently on the name box, so that setRegexName can remove it
     * before adding a new one; null when no pattern applies.
     */
    protected ValidatorRegexCustomUseCaseName validatorRegexName = null;

    public ConsentCustomUseCaseAddPanel(boolean showHcpLogo) {
        // Must come before createAndBindUi, because the provided field is what the bound layout
        // will contain.
        hcpPanel = new ConsentUseCaseHcpPanel(showHcpLogo);
        // Binding fills textBoxUseCaseName, buttonUseCaseNameInfo and contentHeaderText, which
        // initBase and onLanguageChange then use, so this order is required.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        initBase();
        // Applies the language the base constructor read from the application, which sets the
        // labels and header text for the first time.
        onLanguageChange(language);
    }

    public void addConsentUseCase() {
        // Runs every validator on the name box: not empty, not already existing, and the regex if
        // one is set.
        if (validateData()) {
            if (handlerOnAddConsentCustomUseCase != null) {
                // A new consent object is built on each call, so the handler never gets a shared
                // instance.
                handlerOnAddConsentCustomUseCase.onAction(preparePatientConsent());
            }
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        // hcpPanel is a separate listener, so it only follows language changes through this call.
        hcpPanel.onLanguageChange(languageEvent);

        contentHeaderText.setText(language.getLanguageProperties().getString("ModuleConsentManagement.hcps"));
    }

    @Override
    public void clearData() {
        super.clearData();
        hcpPanel.clearData();
    }

    @Override
    public void resetWidgets() {
        super.resetWidgets();
        hcpPanel.resetWidgets();
    }

    public void preparePanel() {
        // clearData is inherited as a no-op here, so this mainly clears hcpPanel; resetWidgets
        // then empties the name box and resets hcpPanel.
        clearData();
        resetWidgets();
    }

    public ConsentUseCase prepareConsentUseCase() {

        ConsentUseCase consentUseCase = new ConsentUseCase();

        // The key is the current time in milliseconds as a decimal string, so two use cases
        // created in the same millisecond get the same key.
        consentUseCase.setAttribute("key", Long.toString(System.currentTimeMillis()));
        consentUseCase.setCustom(true);

        // With an empty box no name is set; the not-empty validator in addConsentUseCase normally
        // stops that case earlier.
        if (textBoxUseCaseName.getText() != null && !textBoxUseCaseName.getText().isEmpty()) {
            consentUseCase.setName(textBoxUseCaseName.getText());
        }

        PatientConsentClientDto patientConsentToAdd = new PatientConsentClientDto();
        patientConsentToAdd.setConsentUseCase(consentUseCase);

        for (HealthCareProvider currentHcp : hcpPanel.getSelectedHealthCareProvider()) {
            patientConsentToAdd.getHealthCareProvider().add(currentHcp);
        }

        return consentUseCase;
    }

    public PatientConsentClientDto preparePatientConsent() {

        PatientConsentClientDto patientConsent = new PatientConsentClientDto();
        // A status of NEW marks this consent as not yet stored, unlike the ones edited in
        // ConsentCustomUseCasePanel.
        patientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.NEW);

        patientConsent.setConsentUseCase(prepareConsentUseCase());

        // Providers are copied in the order hcpPanel returns them; an empty selection leaves the
        // list empty.
        for (HealthCareProvider currentHcp : hcpPanel.getSelectedHealthCareProvider()) {
            patientConsent.getHealthCareProvider().add(currentHcp);
        }

        return patientConsent;
    }

    public void prepareHcpPanel(boolean showLoadingIndicator) {
        // The loading state is switched off again on both success and failure, so it cannot stay
        // on after an answer.
        hcpPanel.setIsLoading(true, showLoadingIndicator);

        GetHealthCareProvidersRq request = new GetHealthCareProvidersRq();
        request.setConsentUseCaseid(null);

        EhrRS_ConsentManagement.Util.getInstance().getHealthCareProviders(request,
                new EhrPortalCallback<GetHealthCareProvidersRsp>(new AsyncCallback<GetHealthCareProvidersRsp>() {
                    @Override
                    public void onSuccess(GetHealthCareProvidersRsp result) {
                        hcpPanel.setIsLoading(false, showLoadingIndicator);
                        // A null response, a null list and an empty list are all passed on as
                        // null, so hcpPanel sees a single "no providers" state.
                        if (result != null && result.getHealthCareProviders() != null
                                && !result.getHealthCareProviders().isEmpty()) {
                            hcpPanel.setAvailableHealthCareProviders(result.getHealthCareProviders());
                        } else {
                            hcpPanel.setAvailableHealthCareProviders(null);
                        }
                        // The filtered list is rebuilt after every answer so the view matches the
                        // new provider list.
                        hcpPanel.updateFilteredList();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        hcpPanel.setIsLoading(false, showLoadingIndicator);
                        // A failure is handled like an empty result: loading ends and no providers
                        // are shown.
                        hcpPanel.setAvailableHealthCareProviders(null);
                        hcpPanel.updateFilteredList();
                    }
                }));
    }

    @Override
    public void prepareDocumentPanel() {
    }

    public ConsentUseCaseHcpPanel getHcpPanel() {
        return hcpPanel;
    }

    public void setRegexName(String regexName) {
        // The old validator is removed first, so repeated calls replace the pattern instead of
        // stacking checks; for example setRegexName("[a-z]+") followed by setRegexName("") leaves
        // only the not-empty and uniqueness checks.
        if (validatorRegexName != null) {
            textBoxUseCaseName.removeValidator(validatorRegexName);
        }
        if (regexName != null && !regexName.isEmpty()) {
            validatorRegexName = new ValidatorRegexCustomUseCaseName(regexName);
            textBoxUseCaseName.addValidator(validatorRegexName);
        } else {
            validatorRegexName = null;
        }
    }

    public ActionHandler<PatientConsentClientDto> getHandlerOnAddConsentCustomUseCase() {
        return handlerOnAddConsentCustomUseCase;
    }

    public void setHandlerOnAddConsentCustomUseCase(
            ActionHandler<PatientConsentClientDto> handlerOnAddConsentCustomUseCase) {
        this.handlerOnAddConsentCustomUseCase = handlerOnAddConsentCustomUseCase;
    }

}
