/*
 * Serializable holder for settings shared by the client configurations derived from it: login and
 * logout URLs, a log level, and URLs for terms of use, data privacy, registration, two agreements
 * and a network page. Every field starts null and is only read and written through getters and
 * setters; nothing is checked or derived. The fields are protected, so subclasses and same-package
 * code can reach them directly as well as through the accessors.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import java.io.Serializable;

public class InsureeRegistrationClientConfig implements Serializable {



    private static final long serialVersionUID = -2913350575869001201L;


    /**
     * Every value starts null, and each getter returns null until its setter is called.
     */
    protected String urlLogin = null;
    protected String urlLogout = null;
    /**
     * Kept as a string; this class neither parses nor checks it.
     */
    protected String logLevel = null;


    /**
     * The registration settings subclass declares its own fields with these two names and
     * overrides their accessors, so on such an object these fields stay null unless assigned
     * directly.
     */
    protected String urlTermsOfUse = null;
    protected String urlDataPrivacy = null;
    protected String urlRegistration = null;

    protected String urlPostIdentAgreement = null;
    protected String urlMeineBehandlungAgreement = null;


    protected String urlGesundheitsnetzwerk = null;



    public String getUrlLogin() {
        return urlLogin;
    }
    /**
     * Stores the value as given, null included; the same holds for every setter here.
     */
    public void setUrlLogin(String urlLogin) {
        this.urlLogin = urlLogin;
    }

    public String getUrlLogout() {
        return urlLogout;
    }
    public void setUrlLogout(String urlLogout) {
        this.urlLogout = urlLogout;
    }

    public String getLogLevel() {
        return logLevel;
    }
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }


    public String getUrlTermsOfUse() {
        return urlTermsOfUse;
    }
    public void setUrlTermsOfUse(String urlTermsOfUse) {
        this.urlTermsOfUse = urlTermsOfUse;
    }

    public String getUrlDataPrivacy() {
        return urlDataPrivacy;
    }
    public void setUrlDataPrivacy(String urlDataPrivacy) {
        this.urlDataPrivacy = urlDataPrivacy;
    }

    public String getUrlRegistration() {
        return urlRegistration;
    }
    public void setUrlRegistration(String urlRegistration) {
        this.urlRegistration = urlRegistration;
    }

    public String getUrlPostIdentAgreement() { return urlPostIdentAgreement; }
    public void setUrlPostIdentAgreement(String urlPostIdentAgreement) { this.urlPostIdentAgreement = urlPostIdentAgreement; }

    public String getUrlMeineBehandlungAgreement() { return urlMeineBehandlungAgreement; }
    public void setUrlMeineBehandlungAgreement(String urlMeineBehandlungAgreement) { this.urlMeineBehandlungAgreement = urlMeineBehandlungAgreement; }


    public String getUrlGesundheitsnetzwerk() { return urlGesundheitsnetzwerk; }
    public void setUrlGesundheitsnetzwerk(String urlGesundheitsnetzwerk) { this.urlGesundheitsnetzwerk = urlGesundheitsnetzwerk; }

}
