/*
 * Mutable holder pairing a RegistrationAttribute with the validation pattern and uniqueness flag
 * that RegistrationTypeConfiguration reads from each allowedAttributes child. It keeps Object's
 * identity-based equals and hashCode, so a set of these holds one element per instance.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.susi.user.fhir.registration.provider.RegistrationAttribute;

public class ValidatingRegistrationAttribute  {

    private RegistrationAttribute registrationAttribute = null;
    private String validationPattern = null;
    private boolean unique = false;

    public RegistrationAttribute getRegistrationAttribute() {
        return registrationAttribute;
    }
    public void setRegistrationAttribute(RegistrationAttribute registrationAttribute) {
        this.registrationAttribute = registrationAttribute;
    }
    public String getValidationPattern() {
        return validationPattern;
    }
    public void setValidationPattern(String validationPattern) {
        this.validationPattern = validationPattern;
    }
    public boolean isUnique() {
        return unique;
    }
    public void setUnique(boolean unique) {
        this.unique = unique;
    }
      
}
