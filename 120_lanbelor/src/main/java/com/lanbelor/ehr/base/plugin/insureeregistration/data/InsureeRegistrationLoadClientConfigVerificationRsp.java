/*
 * Carries the verification client configuration back to the caller. It is set through the
 * constructor or setter, read back as is, and written after the base response text in toString.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigVerificationRsp</b></font><br>
 * This is InsureeRegistrationLoadClientConfigVerificationRsp : It represents
 * the response of the client configuration for the verification.
 */
public class InsureeRegistrationLoadClientConfigVerificationRsp extends EhrResponseBase {
    private static final long serialVersionUID = -724911959299880187L;
    /**
     * Null unless supplied; the getter returns it as stored, with no default object created.
     */
    protected InsureeRegistrationClientConfigVerification clientConfig = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigVerificationRsp() {
        super();
    }

    /**
     * Constructor
     *
     * @param clientConfig
     *            clientConfig
     */
    public InsureeRegistrationLoadClientConfigVerificationRsp(InsureeRegistrationClientConfigVerification clientConfig) {
        this.clientConfig = clientConfig;
}

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // Uses the configuration's own toString for the detail line and writes null if no
        // configuration is set.
        sb.append("clientConfig: " + clientConfig);
        sb.append("\n");
        return sb.toString();
    }

    public InsureeRegistrationClientConfigVerification getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(InsureeRegistrationClientConfigVerification clientConfig) {
        this.clientConfig = clientConfig;
    }

}
