package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationLogoutRsp</b></font><br>
 * This is InsureeRegistrationLogoutRsp : Is returned as a response to the REST
 * request for logout.
 */
public class InsureeRegistrationLogoutRsp extends EhrResponseBase {
    private static final long serialVersionUID = 8918210421026607870L;

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // Adds a line break after the base response text even though no field follows.
        sb.append("\n");
        return sb.toString();
    }
}
