/*
 * Response with a single boolean named available, false unless set through the constructor or
 * setter.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationCheckRsp extends EhrResponseBase {

    private static final long serialVersionUID = -1485859901917230607L;

    private boolean available = false;


    public InsureeRegistrationCheckRsp() {
        super();
    }

    /**
     * Stores the flag as given; the no-argument constructor leaves it false.
     */
    public InsureeRegistrationCheckRsp(boolean available) {
        super();
        this.available = available;
    }



    @Override
    public String toString() {

        // Appends "available: " and the flag after the base response text.
        StringBuilder sb = super.toStringBaseRsp(getClass());
        sb.append("available: " + available);
        sb.append("\n");

        return sb.toString();
    }


    public boolean isAvailable() {
        return available;
    }
    public void setAvailable(boolean available) {
        this.available = available;
    }

}
