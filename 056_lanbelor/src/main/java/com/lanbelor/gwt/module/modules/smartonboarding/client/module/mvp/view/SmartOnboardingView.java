/*
 * Declares what a smart-onboarding screen must offer its presenter, which the View type parameter
 * binds. It covers accessors for the patient's identity fields, choosing consent use cases, checks
 * and resets of form state, success, failure and loading displays, and setters through which
 * handlers for the remote onboarding steps are registered.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.Date;
import java.util.List;

/**
 * Interface for a view of SmartOnboarding module.
 */
public interface SmartOnboardingView extends View<SmartOnboardingPresenter> {

	void setGivenName(String givenName);

	String getGivenName();

	void setFamilyName(String familyName);

	String getFamilyName();

	void setBirthdate(Date birthdate);

	Date getBirthdate();

	void setMobilePhoneNumber(String mobilePhoneNumber);

	String getMobilePhoneNumber();

	/**
	 * The insuree and local identifiers are each kept as a number plus a domain, through separate
	 * accessors.
	 */
	void setInsureeNumber(String insureeNumber);

	String getInsureeNumber();

	void setInsureeDomain(String insureeDomain);

	String getInsureeDomain();

	void setLocalNumber(String localNumber);

	String getLocalNumber();

	void setLocalDomain(String localDomain);

	String getLocalDomain();

	/**
	 * Each handler setter takes the action to run for one step, and its type argument names the
	 * callback type that step's result comes back through.
	 */
	void setOnConfirmIdentityHandler(final ActionHandlerSimple handler);

	void setAvailableUseCases(final List<ConsentUseCase> consentUseCases);

	List<ConsentUseCase> getSelectedUseCases();

	void setOnSubmitUseCasesHandler(final ActionHandler<LoadingActionCallback<SmartOnboardRsp>> handler);

	boolean isDataValid();

	/**
	 * Overload of isDataValid that also takes an AsyncCallback<Boolean> for a result that arrives
	 * asynchronously. It still returns a boolean.
	 */
	boolean isDataValid(AsyncCallback<Boolean> callback);

	void clearData();

	boolean isPatientExplained();

	void setEnabled(boolean enabled);

	void setOnRequestVerificationCodeHandler(final ActionHandler<AsyncCallback<Boolean>> handler);

	String getVerificationCode();

	void showOnboardingSuccessful();

	void showOnboardingFailed();

	/**
	 * The two-type handler gets both the VerifyCodeRq to send and the callback that reports
	 * success.
	 */
	void setOnVerifyCodeHandler(final ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>> handler);

	void resetStateForRemoteAction();

	boolean isVerifyCode();

	void setOnQueryIlsHandler(final ActionHandler<AsyncCallback<QueryIlsRsp>> handler);

	void preselectUseCases();

	boolean isSubmitEvds();

	void showLoading(final boolean loading);

	void showSmartOnboardingSuccessful();

	void showSmartOnboardingFailed();

	/**
	 * Uses the same handler type as setOnSubmitUseCasesHandler, so both submissions report a
	 * SmartOnboardRsp through a LoadingActionCallback.
	 */
	void setOnSubmitSmartOnboarding(final ActionHandler<LoadingActionCallback<SmartOnboardRsp>> handler);

	void setOnQueryMpiHandler(final ActionHandler<AsyncCallback<QueryMpiRsp>> handler);
}
