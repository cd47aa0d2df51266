/*
 * Response that carries one yes/no result for the insuree check. The flag is false unless set
 * through the constructor or setter.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationCheckInsureeRsp extends EhrResponseBase {

    private static final long serialVersionUID = -7594963769792331197L;

    private boolean isInsuree = false;


    public InsureeRegistrationCheckInsureeRsp() {
        super();
    }

    /**
     * Stores the flag as given; the no-argument constructor leaves it false.
     */
    public InsureeRegistrationCheckInsureeRsp(boolean isInsuree) {
        super();
        this.isInsuree = isInsuree;
    }



    @Override
    public String toString() {

        // Appends the flag as "isInsuree: true" or "false" after the base response text.
        StringBuilder sb = super.toStringBaseRsp(getClass());
        sb.append("isInsuree: " + isInsuree);
        sb.append("\n");

        return sb.toString();
    }


    public boolean isInsuree() {
        return isInsuree;
    }
    public void setInsuree(boolean isInsuree) {
        this.isInsuree = isInsuree;
    }

}
