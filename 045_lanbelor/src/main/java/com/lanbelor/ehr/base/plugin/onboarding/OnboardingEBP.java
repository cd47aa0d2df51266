/*
 * Exposes the onboarding operations of an EHR session as a plugin. The constructor hands the
 * session and a shared static config descriptor to the base plugin, then registers a servlet
 * executer. Each operation fetches the handler registered under "OnboardingHandler" and passes its
 * request, connection context and SOAP log object to one executor on that handler. The executor's
 * generic result is then cast to the matching response type.
 */
package com.lanbelor.ehr.base.plugin.onboarding;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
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
import com.lanbelor.ehr.base.plugin.onboarding.handler.OnboardingHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Implementation for the OnboardingEBP plugin.
 */
final class OnboardingEBP extends EhrBasePlugin<OnboardingEBPCfg> implements OnboardingEBPAccess {

    /**
     * Holds the config of this plugin.
     */
    private static final COBCfg<OnboardingEBPCfg> ebpCobCfg
            = new COBCfg<>(
                new COBIteratorFilterClass(OnboardingEBPCfg.class),
                EhrBaseService.class,
                COBCfgValueResolver.COB_ONLY,
                OnboardingEBPCfg.class,
                null,
                false,
                "OnboardingEBPCfg");

    /**
     * Initializes the plugin with the given session and registers the servlet executer.
     */
    OnboardingEBP(EhrSessionBase session) throws Exception {
        // The config descriptor is static, so every session's plugin gets the same lookup: it
        // filters by the OnboardingEBPCfg class beneath EhrBaseService and resolves values from
        // the config objects only.
        super(session, ebpCobCfg);

        // The session routes requests named "OnboardingAction" to this executer. Java runs
        // super(...) first, so registration happens only after the base plugin constructed without
        // throwing.
        session.addServletExecuter("OnboardingAction", new OnboardingEBPServletExecuter());
    }

    public String getPluginName() {
        // Reads the creator's constant, so the reported name stays equal to
        // OnboardingEBPCreator.PLUGIN_NAME, "OnboardingEBP".
        return OnboardingEBPCreator.PLUGIN_NAME;
    }

    public String getPluginVendor() {
        return "Tiani Spirit";
    }

    public String getPluginVersion() {
        return "1.0";
    }

    /**
     * Returns the Handler for the Plugin
     */
    private OnboardingHandler getOnboardingHandler() throws EhrException {
        // The handler is looked up by name on every call rather than cached in a field. Each
        // operation therefore uses whatever handler the base plugin holds at that moment. If an
        // object of another type is registered under this name, the cast throws
        // ClassCastException.
        return (OnboardingHandler) getHandler("OnboardingHandler");
    }

    /**
     * Query for available Use Cases.
     */
    @Override
    public QueryAvailableUseCasesRsp queryAvailableUseCases(QueryAvailableUseCasesRq queryAvailableUseCasesRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // If the executor returns some other object, the cast fails with ClassCastException rather
        // than EhrException.
        return (QueryAvailableUseCasesRsp) getOnboardingHandler().getQueryAvailableUseCasesExec().execBase(queryAvailableUseCasesRq, connectionContext, stlSoap);
    }

    /**
     * Sends a SMS.
     */
    @Override
    public SendSmsRsp sendSms(SendSmsRq sendSmsRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Same dispatch as above, through the send-SMS executor, with the arguments passed through
        // unchanged.
        return (SendSmsRsp) getOnboardingHandler().getSendSmsExec().execBase(sendSmsRq, connectionContext, stlSoap);
    }

    /**
     * Onboards a patient.
     */
    @Override
    public OnboardRsp onboard(OnboardRq onboardRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Dispatches through the onboard executor.
        return (OnboardRsp) getOnboardingHandler().getOnboardExec().execBase(onboardRq, connectionContext, stlSoap);
    }

    /**
     * Verifies the Code.
     */
    @Override
    public VerifyCodeRsp verifyCode(VerifyCodeRq verifyCodeRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Dispatches through the verify-code executor.
        return (VerifyCodeRsp) getOnboardingHandler().getVerifyCodeExec().execBase(verifyCodeRq, connectionContext, stlSoap);
    }

    /**
     * Query the ILS.
     */
    @Override
    public QueryIlsRsp queryIls(QueryIlsRq queryIlsRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Dispatches through the ILS query executor.
        return (QueryIlsRsp) getOnboardingHandler().getQueryIlsExec().execBase(queryIlsRq, connectionContext, stlSoap);
    }

    /**
     * Smart onboarding.
     */
    @Override
    public SmartOnboardRsp smartOnboard(SmartOnboardRq smartOnboardRq,
                                               EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Unlike the other operations, this one calls a typed method on the handler directly, so
        // there is no executor and no cast.
        return getOnboardingHandler().smartOnboard(smartOnboardRq, connectionContext, stlSoap);
    }

    /**
     * Query the MPI.
     */
    @Override
    public QueryMpiRsp queryMpi(QueryMpiRq queryMpiRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        // Dispatches through the MPI query executor, with the same cast as the other
        // executor-based operations.
        return (QueryMpiRsp) getOnboardingHandler().getQueryMpiExec().execBase(queryMpiRq, connectionContext, stlSoap);
    }
}
