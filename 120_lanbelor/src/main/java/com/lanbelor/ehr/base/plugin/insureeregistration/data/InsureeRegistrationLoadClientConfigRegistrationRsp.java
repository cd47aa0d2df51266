/*
 * Wraps a registration client configuration in a response. It is supplied through the constructor
 * or the setter, read back as is, and added to the base response text by toString.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigRegistrationRsp</b></font><br>
 * This is InsureeRegistrationLoadClientConfigRegistrationRsp : It represents a
 * REST response for the client configuration for registration.
 */
public class InsureeRegistrationLoadClientConfigRegistrationRsp extends EhrResponseBase {
    private static final long serialVersionUID = -724911959299880187L;
    /**
     * Null until passed to the one-argument constructor or set, and the getter returns null in
     * that state.
     */
    protected InsureeRegistrationClientConfigRegistration clientConfig = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigRegistrationRsp() {
        super();
    }

    /**
     * Constructor
     *
     * @param clientConfig
     *            clientConfig
     */
    public InsureeRegistrationLoadClientConfigRegistrationRsp(InsureeRegistrationClientConfigRegistration clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // Relies on the configuration's toString for the detail text; a missing configuration
        // prints as null rather than failing.
        sb.append("clientConfig: " + clientConfig);
        sb.append("\n");
        return sb.toString();
    }

    public InsureeRegistrationClientConfigRegistration getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(InsureeRegistrationClientConfigRegistration clientConfig) {
        this.clientConfig = clientConfig;
    }

}
