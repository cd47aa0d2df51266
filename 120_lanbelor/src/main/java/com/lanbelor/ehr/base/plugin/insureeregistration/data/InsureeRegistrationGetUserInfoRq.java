package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * <font size="10"><b>InsureeRegistrationGetUserInfoRq</b></font><br>
 * This is InsureeRegistrationGetUserInfoRq : It represents a REST request for
 * the user information.
 */
public class InsureeRegistrationGetUserInfoRq extends EhrRequestBase {
    private static final long serialVersionUID = -5998120756055531353L;

    @Override
    public String toString() {
        // The request carries no fields of its own, so only the base request text is printed.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        return sb.toString();
    }
}
