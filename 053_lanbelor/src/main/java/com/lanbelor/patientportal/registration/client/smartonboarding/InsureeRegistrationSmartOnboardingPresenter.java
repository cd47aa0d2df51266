/*
 * Drives the smart-onboarding flow: it loads data for an artifact id, fills the view and sends the
 * user's accept or decline decision to the server. init chains two asynchronous calls. The first
 * loads the client configuration for the selected language, which also sets the logger level; the
 * second queries the onboarding data for the artifact. Only a successful second call stores
 * smartOnboardingData. onActivate later uses that field to choose between the form and the error
 * page, and onDecideSmartOnboarding copies its contents into the accept request. The view reports
 * the user's choice through the decide handler registered in initView.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.callback.LoadingActionCallback;

import java.util.ArrayList;
import java.util.List;

public class InsureeRegistrationSmartOnboardingPresenter //NOSONAR
{
    /**
     * Created through GWT deferred binding. Here it is used only to reach the logger, whose level
     * is set from the loaded client config.
     */
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
    protected IInsureeRegistrationSmartOnboardingView view;
    /**
     * Stays null until querySmartOnboardingData succeeds. While it is null, onActivate shows the
     * error page instead of the form.
     */
    protected InsureeRegistrationQuerySmartOnboardingDataRsp smartOnboardingData = null;
    protected DateTimeFormat dateFormaterBirthdate = DateTimeFormat.getFormat("yyyyMMdd");
    /**
     * Kept from init so the accept request names the same artifact the data was queried for.
     */
    protected String artifactId;

    public InsureeRegistrationSmartOnboardingPresenter(IInsureeRegistrationSmartOnboardingView view)
    {
        this.view = view;
    }

    public IsWidget getView()
    {
        return view;
    }

    /**
     * Depends on init having finished. If this runs before the data query returns,
     * smartOnboardingData is still null and the error page is shown.
     */
    public void onActivate()
    {
        GWT.log("InsureeRegistrationSmartOnboardingPresenter-onActivate");
        if (smartOnboardingData != null)
        {
            view.showForm();
        }
        else
        {
            view.showPageError();
        }
    }

    public void reset()
    {
        view.reset();
    }

    /**
     * The callback gets TRUE once the view is initialised, even when the artifact cannot be
     * retrieved. It fails for any other error from either call.
     */
    public void init(final AsyncCallback<Boolean> callback, final String artifactId)
    {
        GWT.log("InsureeRegistrationSmartOnboardingPresenter-init");

        this.artifactId = artifactId;
        GWT.log("artifactId: " + artifactId);

        // Load client config:
        InsureeRegistrationLoadClientConfigSmartOnboardingRq rqClientConfig = new InsureeRegistrationLoadClientConfigSmartOnboardingRq(LanguageManager.getInstance().getLanguageSelected().getCode());
        EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigSmartOnboarding(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigSmartOnboardingRsp>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("loadClientConfig-onFailure");
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(final InsureeRegistrationLoadClientConfigSmartOnboardingRsp resultClientConfig)
            {
                GWT.log("loadClientConfig-onSuccess");
                // The log level name from the server config is mapped to a Level before the data
                // query starts, so the rest of the flow logs at the configured level.
                clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));

                // The data query starts only inside this success branch, so the client config is
                // always available when the view is initialised.
                InsureeRegistrationQuerySmartOnboardingDataRq querySmartOnboardingDataRq = new InsureeRegistrationQuerySmartOnboardingDataRq(artifactId);
                EhrRS_InsureeRegistration.Util.getInstance().querySmartOnboardingData(querySmartOnboardingDataRq, new AsyncCallback<InsureeRegistrationQuerySmartOnboardingDataRsp>()
                {
                    @Override
                    public void onFailure(Throwable caught)
                    {
                        GWT.log("querySmartOnboardingData-onFailure");
                        // Failures are matched by the action of the exception code, not by
                        // identity. An EhrException whose action equals that of
                        // SMART_ONBOARDING_RETRIEVE_ARTIFACT still initialises the view without
                        // data and reports success; smartOnboardingData stays null, so onActivate
                        // shows the error page. Any other failure goes straight to the caller.
                        if (caught instanceof EhrException && EhrExceptionCode.SMART_ONBOARDING_RETRIEVE_ARTIFACT.getAction().equals(((EhrException) caught).getExceptionCode().getAction()))
                        {
                            initView(resultClientConfig.getClientConfig(), null, callback);
                            callback.onSuccess(Boolean.TRUE);
                        }
                        else
                        {
                            callback.onFailure(caught);
                        }
                    }

                    @Override
                    public void onSuccess(InsureeRegistrationQuerySmartOnboardingDataRsp result)
                    {
                        GWT.log("querySmartOnboardingData-onSuccess");
                        // Stored before initView, so both the view and the later decision request
                        // see the loaded data.
                        smartOnboardingData = result;
                        initView(resultClientConfig.getClientConfig(), smartOnboardingData, callback);
                        callback.onSuccess(Boolean.TRUE);
                    }
                });
            }
        });
    }

    /**
     * Hands the view the smartOnboardingData field and wires the two view actions. Decide goes to
     * onDecideSmartOnboarding, and show-success switches the view to its success page.
     */
    protected void initView(InsureeRegistrationClientConfigSmartOnboarding clientConfig, InsureeRegistrationQuerySmartOnboardingDataRsp data, AsyncCallback<Boolean> callback)
    {
        // set client config and smart onboarding data on view
        view.init(clientConfig, smartOnboardingData);
        view.setHandlerOnDecide(new ActionHandler<LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>>()
        {
            @Override
            public void onAction(LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp> actionObject)
            {
                GWT.log("InsureeRegistrationSmartOnboardingPresenter-setHandlerOnDecide-onAction");
                onDecideSmartOnboarding(actionObject);
            }
        });
        view.setHandlerOnShowSuccess(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                GWT.log("InsureeRegistrationSmartOnboardingPresenter-setHandlerOnShowSuccess-onAction");
                view.showPageSuccess();
            }
        });
    }

    protected void onDecideSmartOnboarding(LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp> callback)
    {
        // A decline sends only accepted=false. An accept also copies the artifact id, the name,
        // birthdate, insurance number and mobile phone from the loaded data, plus the consent
        // use-case keys, so smartOnboardingData has to be set.
        boolean accepted = view.getDecision();

        InsureeRegistrationDecideSmartOnboardingRq rq = new InsureeRegistrationDecideSmartOnboardingRq();
        rq.setAccepted(accepted);

        if (accepted)
        {
            rq.setArtifactId(artifactId);
            rq.setFamilyName(smartOnboardingData.getFamilyName());
            rq.setGivenName(smartOnboardingData.getGivenName());
            rq.setBirthdate(smartOnboardingData.getBirthdate());
            rq.setKvnr(smartOnboardingData.getKvnr());
            rq.setMobilePhone(smartOnboardingData.getMobilePhone());
            rq.setUseCasesAccepted(getConsentUseCaseListAsStringList(view.getUseCasesAccepted()));
            rq.setUseCasesDeclined(getConsentUseCaseListAsStringList(view.getUseCasesDeclined()));
        }

        // onLoadStart runs before the request, and onLoadFinished runs before either outcome is
        // forwarded. The caller's loading indicator therefore ends before it handles the result or
        // the error.
        callback.onLoadStart();
        // The response goes through an EhrPortalCallback that wraps the inner callback. The inner
        // callback only forwards the outcome to the view's LoadingActionCallback.
        EhrRS_InsureeRegistration.Util.getInstance().decideSmartOnboarding(rq, (AsyncCallback) new EhrPortalCallback(new AsyncCallback<InsureeRegistrationDecideSmartOnboardingRsp>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("decideSmartOnboarding-onFailure");
                callback.onLoadFinished();
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(InsureeRegistrationDecideSmartOnboardingRsp result)
            {
                GWT.log("decideSmartOnboarding-onSuccess");
                callback.onLoadFinished();
                callback.onSuccess(result);
            }
        }));
    }

    /**
     * Maps each use case to its key in list order. Null or empty input gives an empty list, never
     * null, so the request always carries a list. For example, two use cases with keys A and B
     * give [A, B].
     */
    protected List<String> getConsentUseCaseListAsStringList(List<ConsentUseCase> useCases)
    {
        List<String> useCasesAsString = new ArrayList<String>(0);

        if (useCases != null && !useCases.isEmpty())
        {
            for (ConsentUseCase currentConsentUseCase : useCases)
            {
                useCasesAsString.add(currentConsentUseCase.getKey());
            }
        }

        return useCasesAsString;
    }
}
