/*
 * Response with a single boolean named available, false unless set through the constructor or
 * setter.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationCheckKvnrDobRsp extends EhrResponseBase {

    private static final long serialVersionUID = -2271410014102588605L;

    private boolean available = false;


    public InsureeRegistrationCheckKvnrDobRsp() {
        super();
    }

    /**
     * Stores the flag as given; the no-argument constructor leaves it false.
     */
    public InsureeRegistrationCheckKvnrDobRsp(boolean available) {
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
