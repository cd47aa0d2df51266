/*
 * Carries one e-mail address to check. toString writes the base request text followed by a fixed
 * mask instead of the address, so printing the request does not show the address.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request carrying the e-mail address whose availability is checked; it is masked in toString.
 */
public class InsureeRegistrationCheckEmailRq extends EhrRequestBase {

    private static final long serialVersionUID = -6402963557871290117L;

    /**
     * Null until the one-argument constructor or setEmail sets it.
     */
    private String email = null;


    public InsureeRegistrationCheckEmailRq() {
        super();
    }

    public InsureeRegistrationCheckEmailRq(String email) {
        super();
        this.email = email;
    }


    @Override
    public String toString() {
        StringBuffer sb = super.toStringBaseRequest(getClass());
        // The mask is always eight asterisks, whatever the address's length, and is written even
        // when email is null.
        sb.append("email: ********");
        sb.append("\n");
        return sb.toString();
    }


    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
}
