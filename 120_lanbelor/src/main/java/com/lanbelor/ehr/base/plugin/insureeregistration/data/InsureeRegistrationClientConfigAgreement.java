/*
 * Agreement settings: the shared client settings plus a portal URL and a help URL, both null until
 * set.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

public class InsureeRegistrationClientConfigAgreement extends InsureeRegistrationClientConfig {
    private static final long serialVersionUID = -1149206342422252151L;

    /**
     * Only this class declares these two fields; the smart-onboarding settings declare a separate
     * urlPortal of their own.
     */
    protected String urlPortal = null;
    protected String urlHelp = null;

    public String getUrlPortal() {
        return this.urlPortal;
    }

    public void setUrlPortal(final String urlPortal) {
        this.urlPortal = urlPortal;
    }

    public String getUrlHelp() {
        return this.urlHelp;
    }

    public void setUrlHelp(final String urlHelp) {
        this.urlHelp = urlHelp;
    }
}
