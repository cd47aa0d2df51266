/*
 * Carries one username to check. toString appends it to the base request text as it is.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request carrying the username whose availability is checked.
 */
public class InsureeRegistrationCheckUsernameRq extends EhrRequestBase {

    private static final long serialVersionUID = 3092214735507131880L;

    /**
     * Null until the one-argument constructor or setUsername sets it.
     */
    private String username = null;


    public InsureeRegistrationCheckUsernameRq() {
        super();
    }

    public InsureeRegistrationCheckUsernameRq(String username) {
        super();
        this.username = username;
    }


    @Override
    public String toString() {
        StringBuffer sb = super.toStringBaseRequest(getClass());
        // A null username prints as "username: null", because string concatenation turns null into
        // that text.
        sb.append("username: " + username);
        sb.append("\n");
        return sb.toString();
    }


    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
}
