package com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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

/**
 * This GWT RemoteService implements the server communications layer of the client-server remoting framework.
 * It provides access to all methods of the according EBP AND ON NO OTHER METHODS.<br>
 * It enables asynchronous communication with the server and regards session handling for all connected
 * clients.<br>
 */
@RemoteServiceRelativePath("EhrRS_Onboarding")
public interface EhrRS_Onboarding
    extends RemoteService
    {

    /**
     * Queries all available ConsentUseCases for onboarding.
     *
     * @param rq
     *         The instance of {@link QueryAvailableUseCasesRq}
     *
     * @return The instance of {@link QueryAvailableUseCasesRsp}
     *
     * @throws EhrException
     *         Server error
     */
    QueryAvailableUseCasesRsp queryAvailableUseCases(QueryAvailableUseCasesRq rq)
        throws EhrException;

    /**
     * Sends an SMS for onboarding purposes.
     *
     * @param rq
     *         The instance of {@link SendSmsRq}
     *
     * @return The instance of {@link SendSmsRsp}
     *
     * @throws EhrException
     *         Server error
     */
    SendSmsRsp sendSms(SendSmsRq rq)
        throws EhrException;

    /**
     * Performs the normal onboarding.
     *
     * @param rq
     *         The instance of {@link OnboardRq}
     *
     * @return The instance of {@link OnboardRsp}
     *
     * @throws EhrException
     *         Server error
     */
    OnboardRsp onboard(OnboardRq rq)
        throws EhrException;

    /**
     * Performs the smart onboarding.
     *
     * @param rq
     *         The instance of SmartOnboardRq
     *
     * @return The instance of SmartOnboardRsp
     *
     * @throws EhrException
     *         Server error
     */
    SmartOnboardRsp smartOnboard(SmartOnboardRq rq)
        throws EhrException;

    /**
     * Checks the OTP code entered by user. If the OTP code is valid, based on the UC,
     * return a redirect URL with the ILS token.
     *
     * @param rq
     *         The instance of {@link VerifyCodeRq}
     *
     * @return The instance of {@link VerifyCodeRsp}
     *
     * @throws EhrException
     *         Server error
     */
    VerifyCodeRsp verifyCode(VerifyCodeRq rq)
        throws EhrException;

    /**
     * Resolves the patient using the ILS token.
     *
     * @param rq
     *         The instance of {@link QueryIlsRq}
     *
     * @return The instance of {@link QueryIlsRsp}
     *
     * @throws EhrException
     *         Server error
     */
    QueryIlsRsp queryIls(QueryIlsRq rq)
        throws EhrException;

    /**
     * Resolves the patient using the MPI ID
     *
     * @param rq
     *         The instance of QueryMpiRq
     *
     * @return The instance of QueryMpiRsp
     *
     * @throws EhrException
     *         Server error
     */
    QueryMpiRsp queryMpi(QueryMpiRq rq)
        throws EhrException;

    /**
     * Utility/Convenience class.
     * Use EhrRS_Onboarding.Util.getInstance() to access the singleton instance of
     * EhrRS_OnboardingAsync.
     */
    public static class Util
    {

        /** the singleton instance */
        private static EhrRS_OnboardingAsync instance;

        /**
         * Returns the singleton instance.
         *
         * @return The singleton instance of EhrRS_OnboardingAsync
         */
        public static EhrRS_OnboardingAsync getInstance()
        {
            // GWT client code runs on the single browser thread, so this check-then-assign needs
            // no locking. The first call creates the proxy and every later call returns that same
            // object.
            if (instance == null)
                {
                // GWT.create on the synchronous interface yields the generated asynchronous proxy,
                // addressed through the @RemoteServiceRelativePath value "EhrRS_Onboarding". The
                // cast only holds while EhrRS_OnboardingAsync mirrors this interface method for
                // method: the same names and request types, plus a trailing AsyncCallback of the
                // response type. A method added to one interface must be added to the other, or
                // GWT rejects the pair when it builds the proxy.
                instance = (EhrRS_OnboardingAsync) GWT.create(EhrRS_Onboarding.class);
                }
            return instance;
        }
    }
}
