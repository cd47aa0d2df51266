/*
 * Request body for the JWT login endpoint, holding the token as a Base64 string; toString returns
 * an empty string, so printing the request never shows it.
 */
package com.lanbelor.ehr.base.plugin.login.rest;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class JwtLoginRq extends EhrRequestBase {

    private static final long serialVersionUID = -6647014882943436955L;

    protected String jwtBase64 = null;

    @Override
    public String toString() {
        return "";
    }

    public String getJwtBase64() {
        return jwtBase64;
    }

    public void setJwtBase64(String jwtBase64) {
        this.jwtBase64 = jwtBase64;
    }
}
