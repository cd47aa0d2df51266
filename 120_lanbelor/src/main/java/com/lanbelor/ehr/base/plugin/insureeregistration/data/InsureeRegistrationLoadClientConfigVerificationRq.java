package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigVerificationRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigVerificationRq : It represents a
 * REST request for the client configuration for the verification.
 */
public class InsureeRegistrationLoadClientConfigVerificationRq extends InsureeRegistrationLoadClientConfigRq {

    private static final long serialVersionUID = 4968146120962547126L;

    public InsureeRegistrationLoadClientConfigVerificationRq() { super(); }

    /**
     * Passes the language code to the base request. The no-argument form leaves it null.
     */
    public InsureeRegistrationLoadClientConfigVerificationRq(String languageCode) {
        super(languageCode);
    }

}
