package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * <font size="10"><b>InsureeRegistrationPrepareVideoIdentRq</b></font><br>
 * This is InsureeRegistrationPrepareVideoIdentRq : It represents a REST
 * request for preparing the video identification.
 */
public class InsureeRegistrationPrepareVideoIdentRq extends EhrRequestBase {
    private static final long serialVersionUID = -5442543608353356773L;

    @Override
    public String toString() {
        // The request carries no fields of its own, so only the base request text is printed.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        return sb.toString();
    }

}
