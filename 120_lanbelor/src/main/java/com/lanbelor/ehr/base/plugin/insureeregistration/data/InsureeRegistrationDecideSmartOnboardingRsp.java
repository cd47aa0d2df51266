package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationDecideSmartOnboardingRsp</b></font><br>
 * This is InsureeRegistrationDecideSmartOnboardingRsp : It represents a REST
 * response to the accept / decline of the preselected services
 */
public class InsureeRegistrationDecideSmartOnboardingRsp extends EhrResponseBase {
    private static final long serialVersionUID = -1289328274224882545L;

    /**
     * Constructor for InsureeRegistrationDecideSmartOnboardingRsp
     */
    public InsureeRegistrationDecideSmartOnboardingRsp() {
        super();
    }

    @Override
    public String toString() {
        // This response adds no fields, so its text is exactly the base response text.
        StringBuilder sb = toStringBaseRsp(this.getClass());
        return sb.toString();
    }

}
