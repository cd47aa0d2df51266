/*
 * Returns a client configuration typed as the common base class, so any subtype, such as the video
 * identification configuration, fits in the same field. The value is set by the constructor or
 * setter and appended to the base response text by toString.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigRsp</b></font><br>
 * This is InsureeRegistrationLoadClientConfigRsp : It represents a REST
 * response for the client configuration.
 */
public class InsureeRegistrationLoadClientConfigRsp extends EhrResponseBase {

    private static final long serialVersionUID = -724911959299880187L;
    /**
     * Held as the base type, so a caller needing subtype fields must cast the value returned by
     * the getter.
     */
    protected InsureeRegistrationClientConfig clientConfig = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigRsp() {
        super();
    }

    /**
     * Constructor
     *
     * @param clientConfig
     *            clientConfig
     */
    public InsureeRegistrationLoadClientConfigRsp(InsureeRegistrationClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // The appended text comes from the runtime type's toString, so it depends on which
        // configuration subtype is stored.
        sb.append("clientConfig: " + clientConfig);
        sb.append("\n");
        return sb.toString();
    }

    public InsureeRegistrationClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(InsureeRegistrationClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }
}
