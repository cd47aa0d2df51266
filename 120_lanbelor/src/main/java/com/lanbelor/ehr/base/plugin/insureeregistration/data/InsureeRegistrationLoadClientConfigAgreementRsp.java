/*
 * Wraps an agreement client configuration for return to the caller. The configuration arrives
 * through the constructor or the setter and the getter hands it back unchanged. toString adds the
 * configuration's own string form to the base response text.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigAgreementRsp</b></font><br>
 * This is InsureeRegistrationLoadClientConfigAgreementRsp : It represents the
 * response of the client configuration for the agreement.
 */
public class InsureeRegistrationLoadClientConfigAgreementRsp extends EhrResponseBase {
    private static final long serialVersionUID = 4802594115661897990L;
    /**
     * Stays null when built with the no-argument constructor and never set; toString then prints
     * "clientConfig: null".
     */
    protected InsureeRegistrationClientConfigAgreement clientConfig = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigAgreementRsp() {
        super();
    }

    /**
     * Constructor
     *
     * @param clientConfig
     *            clientConfig
     */
    public InsureeRegistrationLoadClientConfigAgreementRsp(InsureeRegistrationClientConfigAgreement clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // String concatenation calls the configuration's own toString, or writes null when no
        // configuration is held.
        sb.append("clientConfig: " + clientConfig);
        sb.append("\n");
        return sb.toString();
    }

    public InsureeRegistrationClientConfigAgreement getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(InsureeRegistrationClientConfigAgreement clientConfig) {
        this.clientConfig = clientConfig;
    }

}
