/*
 * Declares the view contract for the smart-onboarding page, as used by
 * InsureeRegistrationSmartOnboardingPresenter. The presenter passes client config and onboarding
 * data in through init and registers handlers for the decide and show-success actions. It then
 * reads back the decision and the accepted and declined consent use cases, and switches the view
 * between form, error and success pages.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.callback.LoadingActionCallback;

import java.util.List;

public interface IInsureeRegistrationSmartOnboardingView extends IsWidget
{
    public void init(InsureeRegistrationClientConfigSmartOnboarding clientConfig, InsureeRegistrationQuerySmartOnboardingDataRsp smartOnboardingData);

    public void reset();

    public void showError(String error);

    public void showErrorState();

    public void showForm();

    public void loadingShow();

    public void loadingHide();

    /**
     * The handler receives a LoadingActionCallback. The presenter calls onLoadStart before the
     * server request and onLoadFinished before it passes on the result or failure.
     */
    public void setHandlerOnDecide(ActionHandler<LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>> handler);

    /**
     * The presenter reads the use-case lists and copies the onboarding data into the request only
     * when this returns true.
     */
    public boolean getDecision();

    public List<ConsentUseCase> getUseCasesAccepted();

    public List<ConsentUseCase> getUseCasesDeclined();

    public void showPageSuccess();

    public void setHandlerOnShowSuccess(ActionHandlerSimple handler);
    
    public void showPageError();
}
