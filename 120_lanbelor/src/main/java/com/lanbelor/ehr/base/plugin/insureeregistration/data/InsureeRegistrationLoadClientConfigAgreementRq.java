package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigAgreementRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigAgreementRq : It represents a REST
 * request for the client configuration for the agreement.
 */
public class InsureeRegistrationLoadClientConfigAgreementRq extends InsureeRegistrationLoadClientConfigRq {

    private static final long serialVersionUID = -3327078103362046733L;

    public InsureeRegistrationLoadClientConfigAgreementRq() { super(); }

    /**
     * Passes the language code to the base request. The no-argument form leaves it null.
     */
    public InsureeRegistrationLoadClientConfigAgreementRq( String languageCode ) { super( languageCode ); }

}
