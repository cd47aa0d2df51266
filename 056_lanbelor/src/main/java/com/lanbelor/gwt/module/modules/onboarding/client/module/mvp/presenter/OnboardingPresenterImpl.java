/*
 * Drives a patient onboarding screen by wiring the view's user actions to presenter methods. Each
 * method reads fields from the view, builds a request, calls the matching onboarding remote
 * service method and reports back through an optional AsyncCallback. Every call that disables the
 * view and shows the global loader re-enables the view and hides the loader in both its success
 * and failure branches. A remote action step can prefill the view from URL query parameters, and
 * the first activation loads the consent use cases the user can choose from. The view is the
 * shared state: requests carry whatever the user or the prefill left in it when the action fired.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter;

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
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.modules.onboarding.client.module.OnboardingModule;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.OnboardingView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.List;

/**
 * Presenter for the onboarding view. The birth date formatter field both parses the incoming dob
 * parameter and formats birth dates for the onboard, ILS and MPI requests, so every date sent uses
 * the same compact eight-digit form it arrived in.
 */
public class OnboardingPresenterImpl extends PresenterBase<OnboardingPresenter, OnboardingView> implements OnboardingPresenter
{
    //======================================================================================
    //== Member =================================================================

    // view/widget ---------------------------------
    protected OnboardingView view = null;

    // other ---------------------------------
    protected DateTimeFormat dateFormaterBirthdate = DateTimeFormat.getFormat("yyyyMMdd"); // example: 20110330

    //======================================================================================
    //== Konstruktor ================================================================

    public OnboardingPresenterImpl(EventBus eventBus, OnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig, OnboardingView view) throws Exception
    {
        // The base class receives the view as well, and the typed field below keeps a direct
        // OnboardingView reference for this class's own calls.
        super(eventBus, module, moduleClientConfig, view);

        this.view = view;

        // bind runs first so the view has its presenter and the language handler is registered
        // before the action handlers are installed and the language request goes out.
        bind();
        init();

        // When the application runs the SHOW_ONBOARDING remote action step, the prefill runs and
        // the step's callback is handed through to report whether the URL parameters were usable.
        registerRemoteActionHandler(ModuleRemoteActionStep.SHOW_ONBOARDING, new RemoteActionStepHandler(){
            public void execute(AsyncCallback<Boolean> callback)
            {
                remoteActionOnboarding(callback);
            }
        });

        // This event is fired with this presenter as its source. The handler that bind registered
        // only hears LanguageProvideEvent for that same source, so bind must already have run by
        // this point.
        eventBus.fireEvent(new LanguageRequestEvent(this));
    }

    //======================================================================================
    //== Methoden [PresenterBase] ===================================================

    @Override
    public OnboardingView getView()
    {
        return view;
    }

    public void bind() throws Exception
    {
        view.setPresenter(this);

        // The handler is scoped to this presenter as source, so language events aimed at other
        // presenters do not reach onLanguageChange here.
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                onLanguageChange(event);
            }
        });
    }

    /**
     * Left empty; the work of the first activation is done in the callback variant below.
     */
    public void onFirstActivate()
    {

    }

    public void onFirstActivate(AsyncCallback<Boolean> callback)
    {
        // The first activation reports success only after the use case query returns. It also
        // reports success when that query returns a null result.
        queryAvailableUseCases(callback);
    }

    public void onActivate()
    {
        // Every activation, not only the first, fires a patient selection reset on the shared
        // event bus.
        eventBus.fireEvent(new PatientSelectionResetEvent());
    }

    public void onPassivate()
    {

    }

    //======================================================================================
    //== Initialisierung ============================================================

    protected void init()
    {
        // Confirming identity calls onboard without a callback. The only feedback the user gets
        // from this path is the success message the view shows itself.
        view.setOnConfirmIdentityHandler(new ActionHandlerSimple() {
            @Override
            public void onAction()
            {
                onboard();
            }
        });

        view.setOnRequestVerificationCodeHandler(new ActionHandler<AsyncCallback<Boolean>>() {
            @Override
            public void onAction(AsyncCallback<Boolean> callback)
            {
                requestVerificationCode(callback);
            }
        });

        // Submitting use cases passes the view's own callback along, so the view receives the
        // OnboardRsp or the failure.
        view.setOnSubmitUseCasesHandler(new ActionHandler<AsyncCallback<OnboardRsp>>() {
            @Override
            public void onAction(AsyncCallback<OnboardRsp> actionObject)
            {
                onboard(actionObject);
            }
        });

        // The view builds the VerifyCodeRq itself; the presenter only forwards it with the
        // callback.
        view.setOnVerifyCodeHandler(new ActionHandlerTwoTypes<VerifyCodeRq, AsyncCallback<Boolean>>() {
            @Override
            public void onAction(VerifyCodeRq rq, AsyncCallback<Boolean> callback)
            {
                verifyCode(rq, callback);
            }
        });

        view.setOnQueryIlsHandler(new ActionHandler<AsyncCallback<QueryIlsRsp>>() {
            @Override
            public void onAction(AsyncCallback<QueryIlsRsp> actionObject)
            {
                queryIls(actionObject);
            }
        });

        view.setOnQueryMpiHandler(new ActionHandler<AsyncCallback<QueryMpiRsp>>() {
            @Override
            public void onAction(AsyncCallback<QueryMpiRsp> actionObject)
            {
                queryMpi(actionObject);
            }
        });
    }

    //======================================================================================
    //== Methoden ===================================================================

    protected void remoteActionOnboarding(AsyncCallback<Boolean> callback)
    {
        // The view is reset before any parameter is read, so values left over from an earlier
        // prefill do not mix with the new ones.
        view.resetStateForRemoteAction();

        // Each name is read from the module manager's query parameters. A missing or empty
        // mandatory value fires onFailure and yields null.
        String firstName = getAndCheckParameter("givenName", true, callback);
        String lastName = getAndCheckParameter("familyName", true, callback);
        String dateOfBirth = getAndCheckParameter("dob", true, callback);
        // Each mandatory parameter that is missing or malformed reports its own onFailure on the
        // same callback, and the view is still filled with whatever was read. This method calls
        // onSuccess only when every mandatory parameter was read and the date of birth parsed.
        String[] kvnr = getAndCheckPatIdParameter("kvnr", true, callback);
        // mobilePhone is optional, so its absence never fires onFailure. The view may receive null
        // or an empty string here.
        String mobilePhoneNumber = getAndCheckParameter("mobilePhone", false, callback);
        String[] localPid = getAndCheckPatIdParameter("lpid", true, callback);

        view.setGivenName(firstName);
        view.setFamilyName(lastName);

        // dateOfBirthValid starts as "present" and drops to false if parsing fails. A missing dob
        // has already been reported by getAndCheckParameter, so it is not reported a second time
        // here.
        boolean dateOfBirthValid = dateOfBirth != null;
        if (dateOfBirth != null)
        {
            try
            {
                // The parse throws IllegalArgumentException when the text does not fit the
                // yyyyMMdd pattern; the catch turns that into a 'dob is malformed' failure.
                view.setBirthdate(dateFormaterBirthdate.parse(dateOfBirth));
            }
            catch (IllegalArgumentException e)
            {
                dateOfBirthValid = false;

                if (callback != null)
                    callback.onFailure(new Exception("The parameter 'dob' is malformed!"));
            }
        }

        // The identifier arrays hold the domain at index 0 and the number at index 1. For example,
        // "abc|123" gives domain "abc" and number "123". On any failure both entries are null, and
        // those nulls are written into the view.
        view.setInsureeNumber(kvnr[1]);
        view.setInsureeDomain(kvnr[0]);

        view.setMobilePhoneNumber(mobilePhoneNumber);

        view.setLocalNumber(localPid[1]);
        view.setLocalDomain(localPid[0]);

        // The optional mobile number takes no part in this check, so a missing phone number never
        // prevents success.
        if (callback != null && firstName != null && lastName != null && dateOfBirthValid && kvnr[1] != null && localPid[1] != null)
            callback.onSuccess(true);
    }

    /**
     * Returns the raw query value. Only a mandatory parameter that is null or empty is reported,
     * and then null is returned. An optional parameter is returned as it came, which may be null
     * or an empty string.
     */
    protected String getAndCheckParameter(String urlParameterName, boolean mandatory, AsyncCallback<Boolean> callback)
    {
        String parameter = getModule().getModuleManager().getQueryParameter(urlParameterName);

        if (parameter == null || parameter.isEmpty())
        {
            if (mandatory)
            {
                if (callback != null)
                    callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is missing!"));

                return null;
            }
        }

        return parameter;
    }

    /**
     * Splits a "domain|number" parameter into a two-element array {domain, number}. For example,
     * "X|42" becomes ["X", "42"]. "X42" has no bar and is reported as malformed. "A|B|C" splits
     * into three parts and fails the length check. "A|" loses its trailing empty part in split,
     * leaves one element and also fails the length check. An optional parameter that is missing
     * returns {null, null} without reporting anything.
     */
    protected String[] getAndCheckPatIdParameter(String urlParameterName, boolean mandatory, AsyncCallback<Boolean> callback)
    {
        // This {null, null} default is what every failure path returns. Callers can therefore
        // always index [0] and [1] without checking the array itself.
        String[] parameterPatientId = new String[] {null, null};

        String parameter = getModule().getModuleManager().getQueryParameter(urlParameterName);
        GWT.log(urlParameterName + ": " + parameter);

        if (parameter == null || parameter.isEmpty())
        {
            if (mandatory)
            {
                if (callback != null)
                    callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is missing!"));

                return parameterPatientId;
            }
        }
        else
        {
            // The explicit search for a bar separates "no separator at all" from "wrong number of
            // parts", although both report the same malformed message.
            int index = parameter.indexOf("|");
            GWT.log("index: " + index);

            if (index == -1)
            {
                if (callback != null)
                    callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));

                return parameterPatientId;
            }

            String[] parameterPatientIdSplitted = parameter.split("\\|");

            if (parameterPatientIdSplitted.length != 2)
            {
                if (callback != null)
                    callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));

                return parameterPatientId;
            }

            // Only the number part must be non-empty. An empty domain, as in "|42", passes and is
            // returned as "".
            if (parameterPatientIdSplitted[1] == null || parameterPatientIdSplitted[1].isEmpty())
            {
                if (callback != null)
                    callback.onFailure(new Exception("The parameter '" + urlParameterName + "' is malformed!"));

                return parameterPatientId;
            }

            // From here on the caller gets the split array itself rather than the default.
            parameterPatientId = parameterPatientIdSplitted;
        }

        GWT.log("Return: " + parameterPatientId);

        return parameterPatientId;
    }

    /**
     * Convenience form for callers that need no completion notice.
     */
    protected void queryAvailableUseCases()
    {
        queryAvailableUseCases(null);
    }

    protected void queryAvailableUseCases(final AsyncCallback<Boolean> callback)
    {
        GWT.log("queryAvailableUseCases");

        // The service reply reaches the anonymous callback through an EhrPortalCallback wrapper.
        EhrRS_Onboarding.Util.getInstance().queryAvailableUseCases(new QueryAvailableUseCasesRq(), new EhrPortalCallback(new AsyncCallback<QueryAvailableUseCasesRsp>() {
            @Override
            public void onSuccess(QueryAvailableUseCasesRsp result)
            {
                GWT.log("queryAvailableUseCases-onSuccess");

                // A null result leaves the view's use case list as it was, but the callback still
                // reports success.
                if (result != null)
                {
                    List<ConsentUseCase> availableUseCases = result.getConsentUseCases();
                    GWT.log("availableUseCases-size: " + availableUseCases.size());

                    view.setAvailableUseCases(availableUseCases);
                    // Preselection runs after the new list is set, so it acts on the use cases
                    // that just arrived.
                    view.preselectUseCases();
                }

                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("queryAvailableUseCases-onFailure");

                if (callback != null)
                    callback.onFailure(caught);
            }
        }));
    }

    /**
     * No-callback form used by the confirm-identity handler.
     */
    protected void onboard()
    {
        onboard(null);
    }

    protected void onboard(final AsyncCallback<OnboardRsp> callback)
    {
        GWT.log("onboard");

        // Both guards return silently. In that case no request is sent and the callback is never
        // called, so a caller waiting on it gets no answer.
        if (!view.isPatientExplained() || !view.isDataValid())
        {
            GWT.log("patient not explained or submitUseCases data not valid");
            return;
        }

        List<ConsentUseCase> useCasesToSubmit = view.getSelectedUseCases();

        OnboardRq onboardRq = new OnboardRq();
        onboardRq.setGivenName(view.getGivenName());
        onboardRq.setFamilyName(view.getFamilyName());
        // The view's date goes out in the same yyyyMMdd form in which the dob parameter was read.
        onboardRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
        onboardRq.setMobilePhone(view.getMobilePhoneNumber());
        onboardRq.setKvnrPatientId(view.getInsureeNumber());
        onboardRq.setKvnrDomainId(view.getInsureeDomain());
        onboardRq.setLocalPatientId(view.getLocalNumber());
        onboardRq.setLocalDomainId(view.getLocalDomain());
        onboardRq.setUseCasesToSubmit(useCasesToSubmit);
        // The verification code and the two flags are copied as the view holds them. This method
        // itself does not check them.
        onboardRq.setVerificationCode(view.getVerificationCode());
        onboardRq.setVerifyCode(view.isVerifyCode());
        onboardRq.setSubmitEvds(view.isSubmitEvds());

        // The loader is shown and the view locked before the call. Both success and failure
        // branches undo this, so any new branch added to the reply handling must undo it too.
        MaterialLoader.progress(true);
        view.setEnabled(false);

        EhrRS_Onboarding.Util.getInstance().onboard(onboardRq, new EhrPortalCallback(new AsyncCallback<OnboardRsp>() {
            @Override
            public void onSuccess(OnboardRsp result)
            {
                GWT.log("onboard-onSuccess");

                MaterialLoader.progress(false);
                view.setEnabled(true);

                // A null result only unlocks the view. No success message appears, the data stays
                // and the callback is not called.
                if (result != null)
                {
                    view.showOnboardingSuccessful();
                    // Data is cleared only after the success message is shown, so the form empties
                    // only once the onboarding has been accepted.
                    view.clearData();

                    if (callback != null)
                        callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable caught)
            {
                MaterialLoader.progress(false);
                view.setEnabled(true);

                GWT.log("onboard-onFailure");

                if (callback != null)
                    callback.onFailure(caught);
            }
        }));
    }

    protected void clearData()
    {
        view.clearData();
    }

    /**
     * Sends the SMS request, using the insuree number as its id. Unlike onboard, this method
     * checks only data validity and not the explained flag. When that check fails it returns
     * silently without calling the callback.
     */
    protected void requestVerificationCode(final AsyncCallback<Boolean> callback)
    {
        if (!view.isDataValid())
            return;

        SendSmsRq sendSmsRq = new SendSmsRq();
        sendSmsRq.setId(view.getInsureeNumber());
        sendSmsRq.setMobilePhoneNumber(view.getMobilePhoneNumber());

        view.setEnabled(false);
        MaterialLoader.progress(true);

        EhrRS_Onboarding.Util.getInstance().sendSms(sendSmsRq, new EhrPortalCallback(new AsyncCallback<SendSmsRsp>() {
            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("sendSms-onFailure");
                view.setEnabled(true);
                MaterialLoader.progress(false);

                if (callback != null)
                    callback.onFailure(caught);
            }

            @Override
            public void onSuccess(SendSmsRsp result)
            {
                GWT.log("sendSms-onSuccess");
                view.setEnabled(true);
                MaterialLoader.progress(false);

                if (callback != null)
                    callback.onSuccess(true);
            }
        }));
    }

    /**
     * There is no validation guard here. The callback receives result.isSuccessful(), so a call
     * that completes without error can still report false when the code was rejected.
     */
    protected void verifyCode(VerifyCodeRq rq, AsyncCallback<Boolean> callback)
    {
        view.setEnabled(false);
        MaterialLoader.progress(true);

        EhrRS_Onboarding.Util.getInstance().verifyCode(rq, new EhrPortalCallback(new AsyncCallback<VerifyCodeRsp>() {
            @Override
            public void onFailure(Throwable caught)
            {
                view.setEnabled(true);
                MaterialLoader.progress(false);

                if (callback != null)
                    callback.onFailure(caught);
            }

            @Override
            public void onSuccess(VerifyCodeRsp result)
            {
                view.setEnabled(true);
                MaterialLoader.progress(false);

                if (callback != null)
                    callback.onSuccess(result.isSuccessful());
            }
        }));
    }

    protected void queryIls()
    {
        queryIls(null);
    }

    /**
     * Uses the same guard as onboard, but the request carries only the birth date and the insuree
     * number and domain.
     */
    protected void queryIls(final AsyncCallback<QueryIlsRsp> callback)
    {
        GWT.log("queryIls");

        if (!view.isPatientExplained() || !view.isDataValid())
        {
            GWT.log("patient not explained or queryIls data not valid");
            return;
        }

        QueryIlsRq queryIlsRq = new QueryIlsRq();
        queryIlsRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
        queryIlsRq.setKvnrPatientId(view.getInsureeNumber());
        queryIlsRq.setKvnrDomainId(view.getInsureeDomain());

        MaterialLoader.progress(true);
        view.setEnabled(false);

        EhrRS_Onboarding.Util.getInstance().queryIls(queryIlsRq, new EhrPortalCallback(new AsyncCallback<QueryIlsRsp>() {
            @Override
            public void onSuccess(QueryIlsRsp result)
            {
                GWT.log("queryIls-onSuccess");

                MaterialLoader.progress(false);
                view.setEnabled(true);

                // A null result unlocks the view but never calls the callback, so the caller gets
                // neither success nor failure.
                if (result != null)
                {
                    if (callback != null)
                        callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable caught)
            {
                MaterialLoader.progress(false);
                view.setEnabled(true);

                GWT.log("queryIls-onFailure");

                if (callback != null)
                    callback.onFailure(caught);
            }
        }));
    }

    protected void queryMpi()
    {
        queryMpi(null);
    }

    /**
     * Sends the same three fields as the ILS query, but to the service's MPI method, with the same
     * guard and the same handling of a null result.
     */
    protected void queryMpi(final AsyncCallback<QueryMpiRsp> callback)
    {
        GWT.log("queryMpi");

        if (!view.isPatientExplained() || !view.isDataValid())
        {
            GWT.log("patient not explained or queryIls data not valid");
            return;
        }

        QueryMpiRq queryMpiRq = new QueryMpiRq();
        queryMpiRq.setBirthDate(dateFormaterBirthdate.format(view.getBirthdate()));
        queryMpiRq.setKvnrPatientId(view.getInsureeNumber());
        queryMpiRq.setKvnrDomainId(view.getInsureeDomain());

        MaterialLoader.progress(true);
        view.setEnabled(false);

        EhrRS_Onboarding.Util.getInstance().queryMpi(queryMpiRq, new EhrPortalCallback(new AsyncCallback<QueryMpiRsp>() {
            @Override
            public void onSuccess(QueryMpiRsp result)
            {
                GWT.log("queryMpi-onSuccess");

                MaterialLoader.progress(false);
                view.setEnabled(true);

                if (result != null)
                {
                    if (callback != null)
                        callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable caught)
            {
                MaterialLoader.progress(false);
                view.setEnabled(true);

                GWT.log("queryMpi-onFailure");

                if (callback != null)
                    callback.onFailure(caught);
            }
        }));
    }
}
