package com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

/**
 * This GWT RemoteService implements the asynchronous server communications layer of the client-server remoting
 * framework.<br>
 * It provides asynchronous access to all methods of the according EBP AND ON NO OTHER METHODS.<br>
 * It enables asynchronous communication with the server and regards session handling for all connected
 * clients.<br>
 */
public interface EhrRS_OnboardingAsync
    {

    /**
     * Queries all available ConsentUseCases for onboarding.
     *
     * @param rq
     *         The instance of {@link QueryAvailableUseCasesRq}
     * @param callback
     *         The callback instance
     */
    void queryAvailableUseCases(QueryAvailableUseCasesRq rq, AsyncCallback<QueryAvailableUseCasesRsp> callback);

    /**
     * Sends an SMS for onboarding purposes.
     *
     * @param rq
     *         The instance of {@link SendSmsRq}
     * @param callback
     *         The callback instance
     */
    void sendSms(SendSmsRq rq, AsyncCallback<SendSmsRsp> callback);

    /**
     * Performs the normal onboarding.
     *
     * @param rq
     *         The instance of {@link OnboardRq}
     * @param callback
     *         The callback instance
     */
    void onboard(OnboardRq rq, AsyncCallback<OnboardRsp> callback);

    /**
     * Performs the smart onboarding.
     *
     * @param rq
     *         The instance of SmartOnboardRq
     * @param callback
     *         The callback instance
     */
    void smartOnboard(SmartOnboardRq rq, AsyncCallback<SmartOnboardRsp> callback);

    /**
     * Checks the OTP code entered by user. If the OTP code is valid, based on the UC,
     * return a redirect URL with the ILS token.
     *
     * @param rq
     *         The instance of {@link VerifyCodeRq}
     * @param callback
     *         The callback instance
     */
    void verifyCode(VerifyCodeRq rq, AsyncCallback<VerifyCodeRsp> callback);

    /**
     * Resolves the patient using the ILS token.
     *
     * @param rq
     *         The instance of {@link QueryIlsRq}
     * @param callback
     *         The callback instance
     */
    void queryIls(QueryIlsRq rq, AsyncCallback<QueryIlsRsp> callback);

    /**
     * Resolves the patient using the MPI ID
     *
     * @param rq
     *         The instance of QueryMpiRq
     * @param callback
     *         The callback instance
     */
    void queryMpi(QueryMpiRq rq, AsyncCallback<QueryMpiRsp> callback);
    }
