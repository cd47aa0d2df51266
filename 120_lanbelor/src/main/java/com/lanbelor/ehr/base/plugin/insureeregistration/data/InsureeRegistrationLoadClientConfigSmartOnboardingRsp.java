/*
 * Wraps the smart onboarding client configuration in a response. The configuration is supplied
 * through the constructor or the setter and returned unchanged by the getter. toString extends the
 * base response text with the configuration's string form.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigSmartOnboardingRsp</b></font><br>
 * This is InsureeRegistrationLoadClientConfigSmartOnboardingRsp : It represents
 * the response of the client configuration for the smart onboarding.
 */
public class InsureeRegistrationLoadClientConfigSmartOnboardingRsp extends EhrResponseBase {
    private static final long serialVersionUID = 4403865465605988436L;
    /**
     * Protected and null by default; it keeps that value when the no-argument constructor is used
     * and no setter follows.
     */
    protected InsureeRegistrationClientConfigSmartOnboarding clientConfig = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigSmartOnboardingRsp() {
        super();
    }

    /**
     * Constructor
     *
     * @param clientConfig
     *            clientConfig
     */
    public InsureeRegistrationLoadClientConfigSmartOnboardingRsp(
            InsureeRegistrationClientConfigSmartOnboarding clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // Concatenation falls back to the text null when nothing is held, so toString does not
        // throw on an empty response.
        sb.append("clientConfig: " + clientConfig);
        sb.append("\n");
        return sb.toString();
    }

    public InsureeRegistrationClientConfigSmartOnboarding getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(InsureeRegistrationClientConfigSmartOnboarding clientConfig) {
        this.clientConfig = clientConfig;
    }

}
