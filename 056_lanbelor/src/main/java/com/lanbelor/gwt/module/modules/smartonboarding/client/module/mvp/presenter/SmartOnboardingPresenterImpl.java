/*
 * Presenter for a patient onboarding form that turns view actions into calls on the onboarding
 * remote service and feeds the results back into the view. The constructor binds the view and
 * language handler, then registers the view's action handlers, then a remote action step, and
 * finally requests the current language. Most remote calls follow one pattern: validate the view,
 * build a request from its fields, disable the view and show a loader, and on either outcome
 * re-enable it and forward to the caller's callback. The remote action step fills the same form
 * from URL query parameters instead of user input.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.SmartOnboardingView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.List;

public class SmartOnboardingPresenterImpl extends PresenterBase<SmartOnboardingPresenter, SmartOnboardingView> implements SmartOnboardingPresenter {


  /**
   * Typed reference to the view, assigned in the constructor before bind() and init() use it;
   * every request builder and callback reads and updates the form through it.
   */
  protected SmartOnboardingView view = null;

  /**
   * Shared yyyyMMdd format, used both to render the view's birthdate into requests and to parse
   * the "dob" URL parameter, e.g. 31 Jan 1980 becomes "19800131" and back.
   */
  protected DateTimeFormat dateFormaterBirthdate = DateTimeFormat.getFormat("yyyyMMdd");

  public SmartOnboardingPresenterImpl(EventBus eventBus,
                                      Module<SmartOnboardingPresenter> module,
                                      SpiritGwtApplicationModuleConfig moduleClientConfig,
                                      SmartOnboardingView view) throws Exception {
    // The view is stored before bind() and init() run, because both dereference it.
    super(eventBus, module, moduleClientConfig, view);
    this.view = view;
    // bind() must come first, so the LanguageProvideEvent handler is in place before the
    // LanguageRequestEvent at the end of the constructor is fired.
    bind();
    init();

    // Remote actions
    this.registerRemoteActionHandler(ModuleRemoteActionStep.SHOW_SMART_ONBOARDING, new RemoteActionStepHandler() {
      public void execute(AsyncCallback<Boolean> callback) {
        remoteActionSmartOnboarding(callback);
      }
    });

    // Fire language request event to update view language
    eventBus.fireEvent(new LanguageRequestEvent(this));
  }

  @Override
  public SmartOnboardingView getView() {
    return view;
  }

  /**
   * Links the view back to this presenter and subscribes to language events addressed to this
   * presenter as source, passing each one to onLanguageChange.
   */
  public void bind() throws Exception {
    view.setPresenter(this);
    eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
      public void onLanguageProvide(LanguageProvideEvent event) {
        onLanguageChange(event);
      }
    });
  }

  public void onFirstActivate() {
  }

  /**
   * First activation loads the selectable use cases; the callback succeeds only after the view has
   * been populated, or fails with the remote error.
   */
  public void onFirstActivate(AsyncCallback<Boolean> callback) {
    queryAvailableUseCases(callback);
  }

  /**
   * Fires on every activation, so each visit to the form starts without a selected patient.
   */
  public void onActivate() {
    // Reset patient context
    eventBus.fireEvent(new PatientSelectionResetEvent());
  }

  public void onPassivate() {
  }

  /**
   * Connects each user action of the view to the presenter method that performs the matching
   * remote call; the view supplies the callback, so it learns the outcome itself.
   */
  protected void init() {

    // Set view handlers
    view.setOnConfirmIdentityHandler(new ActionHandlerSimple() {
      @Override
      public void onAction() {
        // Confirm identity button clicked by user
        onboard();
      }
    });

    view.setOnRequestVerificationCodeHandler(new ActionHandler<AsyncCallback<Boolean>>() {
      @Override
      public void onAction(AsyncCallback<Boolean> callback) {
        // Verification-code button clicked by user
        requestVerificationCode(callback);
      }
    });

    view.setOnSubmitUseCasesHandler(new ActionHandler<LoadingActionCallback<SmartOnboardRsp>>() {
      @Override
      public void onAction(LoadingActionCallback<SmartOnboardRsp> actionObject) {
        // Confirm identity with submitUseCases  button clicked by user
        smartOnboard(actionObject);
      }
    });

    view.setOnVerifyCodeHandler(new ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>>() {
      @Override
      public void onAction(VerifyCodeRq rq, AsyncCallback<Boolean> callback) {
        verifyCode(rq, callback);
      }
    });

    view.setOnQueryIlsHandler(new ActionHandler<AsyncCallback<QueryIlsRsp>>() {
      @Override
      public void onAction(AsyncCallback<QueryIlsRsp> actionObject) {
        queryIls(actionObject);
      }
    });

    view.setOnQueryMpiHandler(new ActionHandler<AsyncCallback<QueryMpiRsp>>() {
      @Override
      public void onAction(AsyncCallback<QueryMpiRsp> actionObject) {
        queryMpi(actionObject);
      }
    });
  }

  /**
   * Variant that loads the use cases without reporting completion to anyone.
   */
  protected void queryAvailableUseCases() {
    queryAvailableUseCases(null);
  }

  /**
   * A null response still ends in callback.onSuccess(true), only without touching the view; the
   * callback is optional throughout.
   */
  protected void queryAvailableUseCases(AsyncCallback<Boolean> callback) {
    GWT.log("queryAvailableUseCases");
    QueryAvailableUseCasesRq queryAvailableUseCasesRq = new QueryAvailableUseCasesRq();
    EhrRS_Onboarding.Util.getInstance().queryAvailableUseCases(queryAvailableUseCasesRq, new EhrPortalCallback<QueryAvailableUseCasesRsp>(new AsyncCallback<QueryAvailableUseCasesRsp>() {
      @Override
      public void onSuccess(QueryAvailableUseCasesRsp result) {
        GWT.log("queryAvailableUseCases-onSuccess");
        if (result != null) {
          List<ConsentUseCase> availableUseCases = result.getConsentUseCases();
          GWT.log("availableUseCases-size: " + availableUseCases.size());
          // The list is set before preselectUseCases(), so the preselection has entries to work
          // on.
          view.setAvailableUseCases(availableUseCases);
          view.preselectUseCases();
        }
        if (callback != null) {
          callback.onSuccess(true);
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        GWT.log("queryAvailableUseCases-onFailure");
        if (callback != null) {
          callback.onFailure(caught);
        }
      }
    }));
  }

  /**
   * Entry point for the confirm-identity button, which has no callback to report to.
   */
  protected void onboard() {
    onboard(null);
  }

  /**
   * Full onboarding: sends identity, both patient ids, selected use cases and the verification
   * settings in one request.
   */
  protected void onboard(AsyncCallback<OnboardRsp> callback) {
    GWT.log("onboard");
    // When the patient is not marked explained or the form is invalid, the method returns without
    // any request and without invoking the callback.
    if (!view.isPatientExplained()
      || !view.isDataValid()) {
      GWT.log("patient not explained or submitUseCases data not valid");
      return;
    }

    // Data
    List<ConsentUseCase> useCasesToSubmit = view.getSelectedUseCases();
    OnboardRq onboardRq = new OnboardRq();
    onboardRq.setGivenName(view.getGivenName());
    onboardRq.setFamilyName(view.getFamilyName());
    onboardRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
    onboardRq.setMobilePhone(view.getMobilePhoneNumber());
    onboardRq.setKvnrPatientId(view.getInsureeNumber());
    onboardRq.setKvnrDomainId(view.getInsureeDomain());
    onboardRq.setLocalPatientId(view.getLocalNumber());
    onboardRq.setLocalDomainId(view.getLocalDomain());
    onboardRq.setUseCasesToSubmit(useCasesToSubmit);
    onboardRq.setVerificationCode(view.getVerificationCode());
    onboardRq.setVerifyCode(view.isVerifyCode());
    onboardRq.setSubmitEvds(view.isSubmitEvds());

    // Loader and disabled view block a second submit while the request is pending; both callbacks
    // undo them first.
    MaterialLoader.progress(true);
    view.setEnabled(false);
    EhrRS_Onboarding.Util.getInstance().onboard(onboardRq, new EhrPortalCallback<OnboardRsp>(new AsyncCallback<OnboardRsp>() {

      @Override
      public void onSuccess(OnboardRsp result) {
        GWT.log("onboard-onSuccess");
        MaterialLoader.progress(false);
        view.setEnabled(true);
        // A null response re-enables the view but shows no message, keeps the form data and does
        // not invoke the callback.
        if (result != null) {
          // Show result in success messages-box
          view.showOnboardingSuccessful();
          // The form is cleared only after a successful onboarding, so a failed attempt keeps the
          // entered data for another try.
          view.clearData();
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        MaterialLoader.progress(false);
        view.setEnabled(true);
        GWT.log("onboard-onFailure");
        if (callback != null) {
          callback.onFailure(caught);
        }

      }
    }));
  }

  protected void clearData() {
    view.clearData();
  }

  /**
   * Asks the service to send a verification code by SMS to the entered mobile number, keyed by the
   * insuree number. Unlike onboarding it checks only form validity; an invalid form returns
   * without invoking the callback.
   */
  protected void requestVerificationCode(AsyncCallback<Boolean> callback) {
    if (!view.isDataValid()) {
      // data not valid
      return;
    }

    SendSmsRq sendSmsRq = new SendSmsRq();
    sendSmsRq.setId(view.getInsureeNumber());
    sendSmsRq.setMobilePhoneNumber(view.getMobilePhoneNumber());
    view.setEnabled(false);
    MaterialLoader.progress(true);

    EhrRS_Onboarding.Util.getInstance().sendSms(sendSmsRq, new EhrPortalCallback<SendSmsRsp>(new AsyncCallback<SendSmsRsp>() {
      @Override
      public void onFailure(Throwable caught) {
        GWT.log("sendSms-onFailure");
        view.setEnabled(true);
        MaterialLoader.progress(false);
        if (callback != null) {
          callback.onFailure(caught);
        }
      }

      @Override
      public void onSuccess(SendSmsRsp result) {
        GWT.log("sendSms-onSuccess");
        view.setEnabled(true);
        MaterialLoader.progress(false);
        if (callback != null) {
          callback.onSuccess(true);
        }
      }
    }));
  }

  /**
   * The request comes ready-made from the view. The callback receives the response's
   * isSuccessful() flag instead of the response, so a rejected code still arrives through
   * onSuccess, with false.
   */
  protected void verifyCode(VerifyCodeRq rq, AsyncCallback<Boolean> callback) {
    view.setEnabled(false);
    MaterialLoader.progress(true);
    EhrRS_Onboarding.Util.getInstance().verifyCode(rq, new EhrPortalCallback<VerifyCodeRsp>(new AsyncCallback<VerifyCodeRsp>() {
      @Override
      public void onFailure(Throwable caught) {
        view.setEnabled(true);
        MaterialLoader.progress(false);
        if (callback != null) {
          callback.onFailure(caught);
        }
      }

      @Override
      public void onSuccess(VerifyCodeRsp result) {
        view.setEnabled(true);
        MaterialLoader.progress(false);
        if (callback != null) {
          // result is dereferenced without a null check, unlike the other success handlers.
          callback.onSuccess(result.isSuccessful());
        }
      }
    }));
  }

  protected void queryIls() {
    queryIls(null);
  }

  /**
   * Looks up the patient by birthdate and insuree id and domain only; the same guard as onboard()
   * applies, and an invalid form means no request and no callback.
   */
  protected void queryIls(AsyncCallback<QueryIlsRsp> callback) {
    GWT.log("queryIls");
    if (!view.isPatientExplained()
      || !view.isDataValid()) {
      GWT.log("patient not explained or queryIls data not valid");
      return;
    }

    // Data
    QueryIlsRq queryIlsRq = new QueryIlsRq();
    queryIlsRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
    queryIlsRq.setKvnrPatientId(view.getInsureeNumber());
    queryIlsRq.setKvnrDomainId(view.getInsureeDomain());

    MaterialLoader.progress(true);
    view.setEnabled(false);
    EhrRS_Onboarding.Util.getInstance().queryIls(queryIlsRq, new EhrPortalCallback<QueryIlsRsp>(new AsyncCallback<QueryIlsRsp>() {

      @Override
      public void onSuccess(QueryIlsRsp result) {
        GWT.log("queryIls-onSuccess");
        MaterialLoader.progress(false);
        view.setEnabled(true);
        // A null response re-enables the view but the callback is not invoked.
        if (result != null) {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        MaterialLoader.progress(false);
        view.setEnabled(true);
        GWT.log("queryIls-onFailure");
        if (callback != null) {
          callback.onFailure(caught);
        }
      }
    }));
  }

  protected void smartOnboard() {
    smartOnboard(null);
  }

  /**
   * Alternative onboarding that sends identity, insuree id and the selected use cases as key
   * strings, without verification code or local id. It checks only form validity, and it signals
   * progress through view.showLoading instead of the global MaterialLoader.
   */
  protected void smartOnboard(LoadingActionCallback<SmartOnboardRsp> callback) {
    GWT.log("smartOnboard");
    if (!view.isDataValid()) {
      GWT.log("patient not explained or submitUseCases data not valid");
      return;
    }

    // Data
    SmartOnboardRq onboardRq = new SmartOnboardRq();
    onboardRq.setGivenName(view.getGivenName());
    onboardRq.setFamilyName(view.getFamilyName());
    onboardRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
    onboardRq.setMobilePhone(view.getMobilePhoneNumber());
    onboardRq.setKvnrPatientId(view.getInsureeNumber());
    onboardRq.setKvnrDomainId(view.getInsureeDomain());
    onboardRq.setRequestedUseCases(convertUseCaseListToStringList(view.getSelectedUseCases()));

    view.showLoading(true);
    view.setEnabled(false);
    EhrRS_Onboarding.Util.getInstance().smartOnboard(onboardRq, new EhrPortalCallback<SmartOnboardRsp>(new AsyncCallback<SmartOnboardRsp>() {

      @Override
      public void onSuccess(SmartOnboardRsp result) {
        GWT.log("smartOnboard-onSuccess");
        view.showLoading(false);
        view.setEnabled(true);
        // On a null response the view is re-enabled, the form keeps its data and the callback is
        // not invoked.
        if (result != null) {
          // Show result in success messages-box
          view.showSmartOnboardingSuccessful();
          view.clearData();
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        view.showLoading(false);
        view.setEnabled(true);
        GWT.log("smartOnboard-onFailure");
        if (callback != null) {
          callback.onFailure(caught);
        }
      }
    }));
  }

  /**
   * Reduces use cases to their keys for the request, e.g. entries with keys "A", "" and null give
   * ["A"]. A null or empty input yields an empty list, never null; ids are only logged.
   */
  protected List<String> convertUseCaseListToStringList(List<ConsentUseCase> useCases) {
    GWT.log("convertUseCaseListToStringList");
    GWT.log("convertUseCaseListToStringList-listSize: " + (useCases != null ? useCases.size() : 0));
    List<String> useCasesAsString = new ArrayList<>(0);
    if (useCases != null && !useCases.isEmpty()) {
      for (ConsentUseCase currentEntry : useCases) {
        String currentKey = currentEntry.getKey();
        String currentId = currentEntry.getId();
        GWT.log("convertUseCaseListToStringList-currentKey: " + currentKey);
        GWT.log("convertUseCaseListToStringList-currentId: " + currentId);
        if (currentKey != null && !currentKey.isEmpty()) {
          useCasesAsString.add(currentEntry.getKey());
        }
      }
    }
    return useCasesAsString;
  }

  protected void queryMpi() {
    queryMpi(null);
  }

  /**
   * Same shape as queryIls(), aimed at the MPI lookup: birthdate plus insuree id and domain, with
   * the same guard and the same silence on a null response.
   */
  protected void queryMpi(AsyncCallback<QueryMpiRsp> callback) {
    GWT.log("queryMpi");
    if (!view.isPatientExplained()
      || !view.isDataValid()) {
      GWT.log("patient not explained or queryIls data not valid");
      return;
    }

    // Data
    QueryMpiRq queryMpiRq = new QueryMpiRq();
    queryMpiRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
    queryMpiRq.setKvnrPatientId(view.getInsureeNumber());
    queryMpiRq.setKvnrDomainId(view.getInsureeDomain());

    MaterialLoader.progress(true);
    view.setEnabled(false);
    EhrRS_Onboarding.Util.getInstance().queryMpi(queryMpiRq, new EhrPortalCallback<QueryMpiRsp>(new AsyncCallback<QueryMpiRsp>() {

      @Override
      public void onSuccess(QueryMpiRsp result) {
        GWT.log("queryMpi-onSuccess");
        MaterialLoader.progress(false);
        view.setEnabled(true);
        if (result != null) {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        MaterialLoader.progress(false);
        view.setEnabled(true);
        GWT.log("queryMpi-onFailure");
        if (callback != null) {
          callback.onFailure(caught);
        }
      }
    }));
  }

  /**
   * Fills the form from URL parameters. Each missing or malformed mandatory parameter reports its
   * own onFailure, so the callback can get several failures. Processing carries on afterwards, and
   * the fields are set with nulls. onSuccess(true) is called only when no failure was reported.
   */
  protected void remoteActionSmartOnboarding(AsyncCallback<Boolean> callback) {
    // A one-element array gives the anonymous callback a flag it can set, since captured locals
    // cannot be reassigned; it records whether any parameter check failed.
    final boolean[] failed = new boolean[]{false};
    AsyncCallback<Boolean> paramCallback = new AsyncCallback<Boolean>() {
      @Override
      public void onFailure(Throwable caught) {
        failed[0] = true;
        if (callback != null) {
          callback.onFailure(caught);
        }
      }

      @Override
      public void onSuccess(Boolean result) {
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    };
    // Reset comes before any field is set, so values from an earlier run cannot mix with the new
    // parameters.
    view.resetStateForRemoteAction();
    String firstName = getAndCheckParameter("givenName", true, paramCallback);
    String lastName = getAndCheckParameter("familyName", true, paramCallback);
    String dateOfBirth = getAndCheckParameter("dob", true, paramCallback);
    // The returned array is never null: index 0 holds the domain and index 1 the id, both null
    // when the parameter was missing or rejected.
    String[] kvnr = getAndCheckPatIdParameter("kvnr", true, paramCallback);
    String mobilePhoneNumber = getAndCheckParameter("mobilePhone", false, paramCallback);
    // Only validated, the local patient id is not applied to the view
    getAndCheckPatIdParameter("lpid", false, paramCallback);

    // Names are set even when null, so a missing mandatory name leaves the field empty after the
    // reset.
    view.setGivenName(firstName);
    view.setFamilyName(lastName);

    if (dateOfBirth != null) {
      // The dob must match yyyyMMdd, e.g. "19800131". Otherwise it is reported as malformed.
      try {
        view.setBirthdate(dateFormaterBirthdate.parse(dateOfBirth));
      } catch (IllegalArgumentException e) {
        paramCallback.onFailure(new Exception("The parameter 'dob' is malformed!"));
      }
    }

    // kvnr is split as domain|id, so the id goes to the insuree number and the domain to the
    // insuree domain.
    view.setInsureeNumber(kvnr[1]);
    view.setInsureeDomain(kvnr[0]);

    view.setMobilePhoneNumber(mobilePhoneNumber);
    GWT.log("remoteActionSmartOnboarding-end");
    // Runs after all checks have been reported, so the success call comes only when none of the
    // checks, including the dob parse, failed.
    if (!failed[0] && callback != null) {
      callback.onSuccess(true);
    }

  }

  /**
   * Reads a query parameter through the module manager. A missing or empty mandatory parameter
   * reports a failure and returns null; an optional one is returned as found, which may be null or
   * empty.
   */
  protected String getAndCheckParameter(String urlParameterName, boolean mandatory, AsyncCallback<Boolean> callback) {
    String parameter = getModule().getModuleManager().getQueryParameter(urlParameterName);
    if (parameter == null
      || parameter.isEmpty()) {
      if (mandatory) {
        if (callback != null) {
          callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is missing!"));
        }
        return null;
      }
    }
    return parameter;
  }

  /**
   * Parses a "domain|id" parameter into {domain, id}. Every rejection returns {null, null}: a
   * mandatory parameter that is missing, no separator, a piece count other than two, or an empty
   * id. A missing optional parameter returns {null, null} without a failure.
   */
  protected String[] getAndCheckPatIdParameter(String urlParameterName, boolean mandatory, AsyncCallback<Boolean> callback) {
    String parameterPatientId[] = new String[]{null, null};
    String parameterPatientIdSplitted[] = null;
    String parameter = getModule().getModuleManager().getQueryParameter(urlParameterName);
    GWT.log(urlParameterName + ": " + parameter);
    if (parameter == null
      || parameter.isEmpty()) {
      if (mandatory) {
        if (callback != null) {
          callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is missing!"));
        }
        return parameterPatientId;
      }
    } else {
      // Expected format: domain|id
      int index = parameter.indexOf("|");
      GWT.log("index: " + index);
      // The separator is checked before splitting so that a value without any "|" is reported as
      // malformed rather than passed through as a single piece.
      if (index == -1) {
        if (callback != null) {
          callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));
        }
        return parameterPatientId;
      }

      // The argument is a regular expression, so "|" must be escaped. Trailing empty strings are
      // dropped, so "D|" yields one piece and is rejected, while "|123" yields {"", "123"} and
      // passes with an empty domain; "a|b|c" yields three pieces and is rejected.
      parameterPatientIdSplitted = parameter.split("\\|");
      if (parameterPatientIdSplitted.length != 2) {
        if (callback != null) {
          callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));
        }
        return parameterPatientId;
      } else {
        // Check for null or empty id
        if (parameterPatientIdSplitted[1] == null
          || parameterPatientIdSplitted[1].isEmpty()) {
          if (callback != null) {
            callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));
          }
          return parameterPatientId;
        }
      }
      // Only a split with exactly two pieces and a non-empty id replaces the {null, null} default.
      parameterPatientId = parameterPatientIdSplitted;
    }
    GWT.log("Return: " + parameterPatientId);
    return parameterPatientId;
  }
}
