package com.lanbelor.ehr.base.plugin.onboarding;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * This is the interface to the Behaviour of the {@link OnboardingEBP}.
 */
public interface OnboardingEBPAccess extends EhrBasePluginAccess {

    /**
     * Query for available Use Cases.
     */
    public QueryAvailableUseCasesRsp queryAvailableUseCases(QueryAvailableUseCasesRq queryAvailableUseCasesRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Sends a SMS.
     */
    public SendSmsRsp sendSms(SendSmsRq sendSmsRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Onboards a patient.
     */
    public OnboardRsp onboard(OnboardRq onboardRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Smart onboarding.
     */
    public SmartOnboardRsp smartOnboard(SmartOnboardRq smartOnboardRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Verifies the Code.
     */
    public VerifyCodeRsp verifyCode(VerifyCodeRq verifyCodeRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Query the ILS.
     */
    public QueryIlsRsp queryIls(QueryIlsRq queryIlsRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Query the MPI.
     */
    public QueryMpiRsp queryMpi(QueryMpiRq queryMpiRq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
}
