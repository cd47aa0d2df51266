package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigSmartOnboardingRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigSmartOnboardingRq : It represents a
 * REST request for the client configuration for the smart onboarding.
 */
public class InsureeRegistrationLoadClientConfigSmartOnboardingRq extends InsureeRegistrationLoadClientConfigRq {
    private static final long serialVersionUID = -3327078103362046733L;

    public InsureeRegistrationLoadClientConfigSmartOnboardingRq() { super(); }

    /**
     * Passes the language code to the base request. The no-argument form leaves it null.
     */
    public InsureeRegistrationLoadClientConfigSmartOnboardingRq(String languageCode) {
        super(languageCode);
    }

}
