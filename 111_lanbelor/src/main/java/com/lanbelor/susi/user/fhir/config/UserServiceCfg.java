/*
 * Shared base for the document and registration service configurations. It holds the
 * assertion-required flag and the token issuer, which both subclasses set during serviceStart from
 * the isAssertionRequired and tokenIssuer attributes; the flag defaults to false.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.susi.http.SusiHttpService;

public abstract class UserServiceCfg extends SusiHttpService {
    private static final long serialVersionUID = -1938678993180464627L;
    
    private boolean assertionRequired = false;
    private String tokenIssuer = null;
    
    public boolean isAssertionRequired() {
        return assertionRequired;
    }
    public void setAssertionRequired(boolean assertionRequired) {
        this.assertionRequired = assertionRequired;
    }
    public String getTokenIssuer() {
        return tokenIssuer;
    }
    public void setTokenIssuer(String tokenIssuer) {
        this.tokenIssuer = tokenIssuer;
    }

}
