/*
 * Request that carries one mobile phone number as a string, set through the constructor or setter.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationCheckMobilephoneRq extends EhrRequestBase {

    private static final long serialVersionUID = -2430545540747807219L;

    private String mobilephone = null;


    public InsureeRegistrationCheckMobilephoneRq() {
        super();
    }

    /**
     * Stores the number as given, null included, without any format check.
     */
    public InsureeRegistrationCheckMobilephoneRq(String mobilephone) {
        super();
        this.mobilephone = mobilephone;
    }



    @Override
    public String toString() {

        // A fixed row of asterisks replaces the number, whatever its value, even null, so the
        // number itself never appears in this text.
        StringBuffer sb = super.toStringBaseRequest(getClass());
        sb.append("mobilephone: ********");
        sb.append("\n");

        return sb.toString();
    }


    public String getMobilephone() {
        return mobilephone;
    }
    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

}
