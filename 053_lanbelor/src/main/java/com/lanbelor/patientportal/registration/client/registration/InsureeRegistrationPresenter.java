/*
 * Drives a registration wizard in a GWT client by connecting a view to the remote registration
 * service. init loads a client configuration for the selected language, sets the logger level,
 * initializes the view and registers handlers that route each view action to a protected method
 * here. Each check, send or verify method validates data through the view and builds a request
 * from the view's getters. It then shows the view's loading indicator, calls the service
 * asynchronously, hides the indicator and hands the response or error to the callback the view
 * supplied. The view and the yyyyMMdd birthdate formatter are the only state; no handler exists
 * until init's config call succeeds.
 */
package com.lanbelor.patientportal.registration.client.registration;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.Date;
import java.util.List;

public class InsureeRegistrationPresenter {
	
	/**
	 * Obtained through GWT deferred binding; in this class it is used only in init, to apply the
	 * configured log level.
	 */
	protected ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
	protected IInsureeRegistrationView view;
	
	/**
	 * Birthdates go to the server as eight digits with no separators, so 5 March 1980 becomes
	 * "19800305"; checkKvnrDob uses it directly and the other requests use it through
	 * formatBirthdate.
	 */
	protected DateTimeFormat dateFormaterBirthdate = DateTimeFormat.getFormat("yyyyMMdd");
	
	/**
	 * Only stores the view; nothing is loaded or wired until init is called.
	 */
	public InsureeRegistrationPresenter(IInsureeRegistrationView view) {
		this.view = view;
	}
    
	/**
	 * The callback receives true only after the config has loaded, the view is initialized and
	 * every handler is registered; if the config call fails, the throwable is passed through
	 * unchanged and no handlers are registered.
	 */
	public void init(final AsyncCallback<Boolean> callback) {
		GWT.log("InsureeRegistrationPresenter-init");
        
		// load client config
		final InsureeRegistrationLoadClientConfigRegistrationRq rqClientConfig = new InsureeRegistrationLoadClientConfigRegistrationRq(LanguageManager.getInstance().getLanguageSelected().getCode());
		// The request carries the code of the language currently selected in LanguageManager, so
		// the config returned depends on that choice at the time init runs.
		EhrRS_InsureeRegistration
			.Util
			.getInstance()
				.loadClientConfigRegistration(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigRegistrationRsp>(){
					@Override
					public void onFailure(Throwable caught) {
						GWT.log("loadClientConfig-onFailure");
						callback.onFailure(caught);
					}
					
					@Override
					public void onSuccess(InsureeRegistrationLoadClientConfigRegistrationRsp resultClientConfig) {
						GWT.log("loadClientConfig-onSuccess");
					
						GWT.log("loadSecurityQuestions-onSuccess");
						// The level name from the config is mapped to a Level and applied before
						// the view is initialized, so logging from view setup already uses it.
						clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));
						
						
						// init view
						view.init(resultClientConfig.getClientConfig());
						
						// set handlers
						view.setHandlerOnAgree(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								// Agreeing only writes a log line here; moving on from the
								// agreement is left to the other show handlers the view triggers.
								GWT.log("InsureeRegistrationPresenter-setHandlerOnAgree-onAction");
							}
						});
						
						view.setHandlerOnShowAgreement(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								GWT.log("InsureeRegistrationPresenter-setHandlerOnShowAgreement-onAction");
								view.showAgreement();
							}
						});
						
						view.setHandlerOnShowForm(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								GWT.log("InsureeRegistrationPresenter-setHandlerOnShowForm-onAction");
								view.showForm();
							}
						});
						
						view.setHandlerOnShowSms(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								GWT.log("InsureeRegistrationPresenter-setHandlerOnShowSms-onAction");
								view.showSms();
							}
						});
						
						view.setHandlerOnShowEmail(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								GWT.log("InsureeRegistrationPresenter-setHandlerOnShowEmail-onAction");
								view.showEmail();
							}
						});
						
						// The check, verify and send handlers below pass the view's own callback
						// straight into the presenter method, so the view decides how to react to
						// each server answer while the presenter handles validation, request
						// building and the loading indicator.
						view.setHandlerOnCheckKvnrDob(new ActionHandler<AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationCheckKvnrDobRsp> actionObject) {
								
								checkKvnrDob(actionObject);
							}
						});
						
						
						view.setHandlerOnCheckUsername(new ActionHandler<AsyncCallback<InsureeRegistrationCheckUsernameRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationCheckUsernameRsp> actionObject) {
								checkUsername(actionObject);
							}
						});
						
						view.setHandlerOnCodeVerificatio(new ActionHandler<AsyncCallback<InsureeRegistrationVerifyCodeRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationVerifyCodeRsp> actionObject) {
								verifyCode(actionObject);
							}
						});
						
						// The SMS and email handlers take a LoadingActionCallback rather than a
						// plain AsyncCallback, so sendSms and sendEmail can also signal when
						// loading ends.
						view.setHandlerOnSendSms(new ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>>(){
							@Override
							public void onAction(LoadingActionCallback<InsureeRegistrationSendSmsRsp> actionObject) {
								sendSms(actionObject);
							}
						});
						
						view.setHandlerOnCheckInsuree(new ActionHandler<AsyncCallback<InsureeRegistrationCheckInsureeRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationCheckInsureeRsp> actionObject) {
								checkInsuree(actionObject);
							}
						});
						
						view.setHandlerOnSendEmail(new ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>>(){
							@Override
							public void onAction(LoadingActionCallback<InsureeRegistrationSendEmailRsp> actionObject) {
								sendEmail(actionObject);
							}
						});
						
						view.setHandlerOnCheckEmail(new ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationCheckRsp> actionObject) {
								checkEmail(actionObject);
							}
						});
						
						view.setHandlerOnCheckMobilephone(new ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>>(){
							@Override
							public void onAction(AsyncCallback<InsureeRegistrationCheckRsp> actionObject) {
								checkMobilephone(actionObject);
							}
						});
						
						// Resetting the SMS state stays within the view; no server call is made.
						view.setHandlerOnResetSmsState(new ActionHandlerSimple() {
							@Override
							public void onAction() {
								view.resetSmsState();
							}
						});
						
						// initial data for the view
						List<Code> genders = resultClientConfig.getClientConfig().getCodesGender();
						// Genders are pushed only when the config holds a non-empty list; with
						// null or empty the view keeps whatever gender options it already has.
						if (genders != null && ! genders.isEmpty()) {
							view.setGenders(genders);
						}
						
						// Reported last, so a caller that waits for success can rely on every
						// handler being in place.
						callback.onSuccess(true);
						
					}
				});
		
	}
	
	/**
	 * The view object itself is returned as the widget to display.
	 */
	public IsWidget getView() {
		GWT.log("InsureeRegistrationPresenter-getView");
		return view;
	}
	
	/**
	 * Each activation sends the user back to the agreement step, whatever step was shown before.
	 */
	public void onActivate() {
		GWT.log("InsureeRegistrationPresenter-onActivate");
		view.showAgreement();
	}
	
	
	/**
	 * Clearing the form and its state is left entirely to the view.
	 */
	public void reset() {
		view.reset();
	}
	
	
	
	
	/**
	 * If validateDataKvnrDob fails, no request is sent and the callback is never invoked, so the
	 * caller gets no answer for that attempt.
	 */
	protected void checkKvnrDob(final AsyncCallback<InsureeRegistrationCheckKvnrDobRsp> callback) {
		if (view.validateDataKvnrDob()) {
			final InsureeRegistrationCheckKvnrDobRq rq = new InsureeRegistrationCheckKvnrDobRq();
			rq.setKvnr(view.getInsureeNumber());
			rq.setBirthdate(dateFormaterBirthdate.format(view.getBirthdate()));
			
			// The indicator is shown before the call, and both result branches hide it before
			// forwarding, so it is hidden even when the callback is null.
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.checkKvnrDob(rq, new AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							GWT.log("Presenter-checkKvnrDob-onFailure");
							view.loadingHide();
							// A null callback is tolerated: the request still runs and only the
							// indicator is updated.
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationCheckKvnrDobRsp result) {
							GWT.log("Presenter-checkKvnrDob-onSuccess");
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	/**
	 * Same validate, show, call, hide and forward sequence as checkKvnrDob, sending only the
	 * username; on failed validation nothing is sent and the callback is not called.
	 */
	protected void checkUsername(final AsyncCallback<InsureeRegistrationCheckUsernameRsp> callback) {
		if (view.validateDataUsername()) {
			final InsureeRegistrationCheckUsernameRq rq = new InsureeRegistrationCheckUsernameRq();
			rq.setUsername(view.getUsername());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.checkUsername(rq, new AsyncCallback<InsureeRegistrationCheckUsernameRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationCheckUsernameRsp result) {
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	/**
	 * Validates just the email field and sends only the address; its response type is shared with
	 * checkMobilephone.
	 */
	protected void checkEmail(final AsyncCallback<InsureeRegistrationCheckRsp> callback) {
		if (view.validateDataEmail()) {
			final InsureeRegistrationCheckEmailRq rq = new InsureeRegistrationCheckEmailRq();
			rq.setEmail(view.getEmail());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.checkEmail(rq, new AsyncCallback<InsureeRegistrationCheckRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationCheckRsp result) {
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	/**
	 * Validates just the phone field and sends only the number, with the same indicator and
	 * forwarding handling as checkEmail.
	 */
	protected void checkMobilephone(final AsyncCallback<InsureeRegistrationCheckRsp> callback) {
		if (view.validateDataMobilephone()) {
			final InsureeRegistrationCheckMobilephoneRq rq = new InsureeRegistrationCheckMobilephoneRq();
			rq.setMobilephone(view.getMobilePhoneNumber());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.checkMobilephone(rq, new AsyncCallback<InsureeRegistrationCheckRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationCheckRsp result) {
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	/**
	 * Uses the full validateData check rather than a per-field one and sends the insuree number as
	 * the id together with the phone number. When validation fails, onLoadFinished is called at
	 * once so the caller can end its own loading state even though no request was made.
	 */
	protected void sendSms(final LoadingActionCallback<InsureeRegistrationSendSmsRsp> callback) {
		GWT.log("InsureeRegistrationPresenter-sendSms");
		
		if (view.validateData()) {
			final InsureeRegistrationSendSmsRq rq = new InsureeRegistrationSendSmsRq();
			rq.setId(view.getInsureeNumber());
			rq.setMobilePhoneNumber(view.getMobilePhoneNumber());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.sendSms(rq, new AsyncCallback<InsureeRegistrationSendSmsRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								
								// The caller's loading state is ended before it receives the
								// result, so its result handling starts with loading already
								// finished; the success branch keeps the same order.
								callback.onLoadFinished();
								
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationSendSmsRsp result) {
							view.loadingHide();
							if (callback != null) {
								
								callback.onLoadFinished();
								
								callback.onSuccess(result);
							}
						}
					});
			
		} else {
			callback.onLoadFinished();
		}
	}
	
	/**
	 * Sends the same id and phone fields as sendSms plus the code typed by the user; only
	 * validateVerificationCode is checked, so the other fields go out as the view currently holds
	 * them.
	 */
	protected void verifyCode(final AsyncCallback<InsureeRegistrationVerifyCodeRsp> callback) {
		GWT.log("InsureeRegistrationPresenter-verifyCode");
		
		if (view.validateVerificationCode()) {
			final InsureeRegistrationVerifyCodeRq rq = new InsureeRegistrationVerifyCodeRq();
			rq.setId(view.getInsureeNumber());
			rq.setMobilePhoneNumber(view.getMobilePhoneNumber());
			rq.setVerificationCode(view.getVerificationCode());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.verifyCode(rq, new AsyncCallback<InsureeRegistrationVerifyCodeRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationVerifyCodeRsp result) {
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	/**
	 * Although the full form is validated, only the insuree number and birthdate are sent, the
	 * date formatted the same way as in checkKvnrDob.
	 */
	protected void checkInsuree(final AsyncCallback<InsureeRegistrationCheckInsureeRsp> callback) {
		if (view.validateData()) {
			final InsureeRegistrationCheckInsureeRq rq = new InsureeRegistrationCheckInsureeRq();
			rq.setKvnr(view.getInsureeNumber());
			rq.setBirthdate(formatBirthdate(view.getBirthdate()));
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.checkInsuree(rq, new AsyncCallback<InsureeRegistrationCheckInsureeRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationCheckInsureeRsp result) {
							view.loadingHide();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	
	
	/**
	 * Runs only when both the full form and the verification code pass validation, and only then
	 * calls onLoadStart; on failed validation no callback method is invoked at all. The request
	 * bundles every form field, including both password entries and the code.
	 */
	protected void sendEmail(final LoadingActionCallback<InsureeRegistrationSendEmailRsp> callback) {
		GWT.log("InsureeRegistrationPresenter-sendEmail");
		
		if (view.validateData() && view.validateVerificationCode()) {
			callback.onLoadStart();
			
			final InsureeRegistrationSendEmailRq rq = new InsureeRegistrationSendEmailRq();
			rq.setKvnr(view.getInsureeNumber());
			rq.setBirthdate(formatBirthdate(view.getBirthdate()));
			rq.setGender(view.getGender());
			rq.setGivenName(view.getGivenName());
			rq.setFamilyName(view.getFamilyName());
			rq.setMobilePhoneNumber(view.getMobilePhoneNumber());
			rq.setEmail(view.getEmail());
			rq.setUsername(view.getUsername());
			rq.setPassword(view.getPassword());
			rq.setPasswordRepeat(view.getPasswordRepeat());
			rq.setVerificationCode(view.getVerificationCode());
			
			view.loadingShow();
			
			EhrRS_InsureeRegistration
				.Util
				.getInstance()
					.sendEmail(rq, new AsyncCallback<InsureeRegistrationSendEmailRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							view.loadingHide();
							// As in sendSms, loading is reported finished before the result is
							// forwarded; the success branch below follows the same order.
							callback.onLoadFinished();
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
						
						@Override
						public void onSuccess(InsureeRegistrationSendEmailRsp result) {
							view.loadingHide();
							callback.onLoadFinished();
							if (callback != null) {
								callback.onSuccess(result);
							}
						}
					});
			
		}
	}
	
	/**
	 * Shared by checkInsuree and sendEmail; a date of 1 December 1975 yields "19751201".
	 */
	protected String formatBirthdate(Date date) {
		return dateFormaterBirthdate.format(date);
	}

}
