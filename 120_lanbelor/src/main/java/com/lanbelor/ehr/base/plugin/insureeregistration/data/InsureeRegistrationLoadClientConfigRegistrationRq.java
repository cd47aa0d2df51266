package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigRegistrationRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigRegistrationRq : It represents a
 * REST request for registration client configuration.
 */
public class InsureeRegistrationLoadClientConfigRegistrationRq extends InsureeRegistrationLoadClientConfigRq {

    private static final long serialVersionUID = 8500834092458382515L;

    public InsureeRegistrationLoadClientConfigRegistrationRq() { super(); }

    /**
     * Passes the language code to the base request. The no-argument form leaves it null.
     */
    public InsureeRegistrationLoadClientConfigRegistrationRq(String languageCode) {
        super(languageCode);
    }

}
