/*
 * Declares the contract between the onboarding presenter and its view: the view holds the
 * patient's identity fields, the consent use cases, a verification code and flags read by the
 * presenter. The presenter registers its actions through the setOn...Handler methods, each typed
 * with an AsyncCallback of the matching response type (OnboardRsp, Boolean, QueryIlsRsp,
 * QueryMpiRsp). Validation, enabling, clearing and the success or failure displays are driven from
 * the presenter side.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.Date;
import java.util.List;

/**
 * The MVP-View of the OnboardingPresenter.
 */
public interface OnboardingView extends View<OnboardingPresenter> {

    void setGivenName(String givenName);

    String getGivenName();

    void setFamilyName(String familyName);

    String getFamilyName();

    void setBirthdate(Date birthdate);

    Date getBirthdate();

    void setMobilePhoneNumber(String mobilePhoneNumber);

    String getMobilePhoneNumber();

    void setInsureeNumber(String insureeNumber);

    String getInsureeNumber();

    void setInsureeDomain(String insureeDomain);

    String getInsureeDomain();

    void setLocalNumber(String localNumber);

    String getLocalNumber();

    void setLocalDomain(String localDomain);

    String getLocalDomain();

    /**
     * Takes an ActionHandlerSimple, so the confirm action carries no callback or payload, unlike
     * the other handler setters.
     */
    void setOnConfirmIdentityHandler(ActionHandlerSimple onConfirm);

    void setAvailableUseCases(List<ConsentUseCase> availableUseCases);

    List<ConsentUseCase> getSelectedUseCases();

    void setOnSubmitUseCasesHandler(ActionHandler<AsyncCallback<OnboardRsp>> onSubmitUseCases);

    boolean isDataValid();

    /**
     * Overload that also takes an AsyncCallback<Boolean> yet still returns a boolean, so callers
     * receive both a direct answer and a callback result.
     */
    boolean isDataValid(AsyncCallback<Boolean> callback);

    void clearData();

    boolean isPatientExplained();

    void setEnabled(boolean enabled);

    void setOnRequestVerificationCodeHandler(ActionHandler<AsyncCallback<Boolean>> onRequestVerificationCode);

    String getVerificationCode();

    void showOnboardingSuccessful();

    void showOnboardingFailed();

    /**
     * The only handler given two type parameters: a VerifyCodeRq request alongside the Boolean
     * callback.
     */
    void setOnVerifyCodeHandler(ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> onVerifyCode);

    void resetStateForRemoteAction();

    boolean isVerifyCode();

    void setOnQueryIlsHandler(ActionHandler<AsyncCallback<QueryIlsRsp>> onQueryIls);

    void preselectUseCases();

    boolean isSubmitEvds();

    void setOnQueryMpiHandler(ActionHandler<AsyncCallback<QueryMpiRsp>> onQueryMpi);

}
