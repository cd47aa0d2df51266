package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigVideoIdentRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigVideoIdentRq : It represents a
 * REST request for the client configuration for the video identification.
 */
public class InsureeRegistrationLoadClientConfigVideoIdentRq extends InsureeRegistrationLoadClientConfigRq {

    private static final long serialVersionUID = 3915902377665622268L;

    public InsureeRegistrationLoadClientConfigVideoIdentRq() { super(); }

    /**
     * Passes the language code to the base request. The no-argument form leaves it null.
     */
    public InsureeRegistrationLoadClientConfigVideoIdentRq(String languageCode) {
        super(languageCode);
    }

}
