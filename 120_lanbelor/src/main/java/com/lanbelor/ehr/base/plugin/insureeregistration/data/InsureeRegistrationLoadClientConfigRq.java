/*
 * Base request for loading a client configuration, carrying an optional language code. The
 * agreement, registration, smart onboarding, verification and video identification requests reuse
 * that field by passing it to this constructor.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadClientConfigRq</b></font><br>
 * This is InsureeRegistrationLoadClientConfigRq : It represents a REST request
 * for the client configuration.
 */
public class InsureeRegistrationLoadClientConfigRq extends EhrRequestBase {
    private static final long serialVersionUID = -3678469732844545481L;
    /**
     * Protected so subclasses can read it directly; it stays null unless passed to the constructor
     * or set.
     */
    protected String languageCode = null;

    /**
     * Constructor
     */
    public InsureeRegistrationLoadClientConfigRq() {
        super();
    }

    /**
     * Constructor
     *
     * @param languageCode
     *            the language code
     */
    public InsureeRegistrationLoadClientConfigRq(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String toString() {
        // Produces only the base request text; the language code is not appended.
        StringBuffer sb = toStringBaseRequest( this.getClass() );
        return sb.toString();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

}
