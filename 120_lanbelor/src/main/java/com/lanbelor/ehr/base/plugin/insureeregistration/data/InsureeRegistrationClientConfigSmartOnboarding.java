/*
 * Smart-onboarding settings: the shared client settings plus validation settings for six
 * personal-data inputs, a KV number flag, a legal age, a portal URL and a use-case agreement flag.
 * Like the registration settings it only stores values and checks nothing. It shares none of these
 * fields with that sibling class, so an object of one type carries none of the values set on the
 * other.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

public class InsureeRegistrationClientConfigSmartOnboarding extends InsureeRegistrationClientConfig {

  private static final long serialVersionUID = -1387755125474018987L;

   /**
    * Six entries, each null until set, covering only identity and phone inputs; there are no
    * entries for email, username, password, security question or verification code as in the
    * registration settings.
    */
   protected StringValidationInfo validationInfoKvnr = null;
   protected StringValidationInfo validationInfoBirthdate = null;
   protected StringValidationInfo validationInfoGender = null;
   protected StringValidationInfo validationInfoGivenName = null;
   protected StringValidationInfo validationInfoFamilyName = null;
   protected StringValidationInfo validationInfoMobilePhone = null;

   /**
    * Defaults to false and runs no test itself; it only carries the setting.
    */
   protected boolean validateKvnr = false;

   /**
    * Kept as text; nothing here parses or range-checks it.
    */
   protected String legalAge = null;

   /**
    * A separate field from the agreement settings' urlPortal, since the two classes are siblings
    * under the shared base.
    */
   protected String urlPortal = null;

   /**
    * Defaults to false and reads false until setShowUseCaseAgreements(true) is called.
    */
   protected boolean showUseCaseAgreements = false;

   public StringValidationInfo getValidationInfoKvnr() {
     return validationInfoKvnr;
   }
   /**
    * Stores the reference as given, null included; the other setters here work the same way.
    */
   public void setValidationInfoKvnr(final StringValidationInfo validationInfoKvnr) {
     this.validationInfoKvnr = validationInfoKvnr;
   }

   public StringValidationInfo getValidationInfoBirthdate() {
     return validationInfoBirthdate;
   }
   public void setValidationInfoBirthdate(final StringValidationInfo validationInfoBirthdate) {
     this.validationInfoBirthdate = validationInfoBirthdate;
   }

   public StringValidationInfo getValidationInfoGender() {
     return validationInfoGender;
   }
   public void setValidationInfoGender(final StringValidationInfo validationInfoGender) {
     this.validationInfoGender = validationInfoGender;
   }

   public StringValidationInfo getValidationInfoGivenName() {
     return validationInfoGivenName;
   }
   public void setValidationInfoGivenName(final StringValidationInfo validationInfoGivenName) {
     this.validationInfoGivenName = validationInfoGivenName;
   }

   public StringValidationInfo getValidationInfoFamilyName() {
     return validationInfoFamilyName;
   }
   public void setValidationInfoFamilyName(final StringValidationInfo validationInfoFamilyName) {
     this.validationInfoFamilyName = validationInfoFamilyName;
   }

   public StringValidationInfo getValidationInfoMobilePhone() {
     return validationInfoMobilePhone;
   }
   public void setValidationInfoMobilePhone(final StringValidationInfo validationInfoMobilePhone) {
     this.validationInfoMobilePhone = validationInfoMobilePhone;
   }

   public boolean isValidateKvnr() {
     return validateKvnr;
   }
   public void setValidateKvnr(final boolean validateKvnr) {
     this.validateKvnr = validateKvnr;
   }

   public String getLegalAge() {
     return legalAge;
   }
   public void setLegalAge(final String legalAge) {
     this.legalAge = legalAge;
   }

   public String getUrlPortal() { return this.urlPortal; }
   public void setUrlPortal(final String urlPortal) { this.urlPortal = urlPortal; }

   public boolean isShowUseCaseAgreements() { return this.showUseCaseAgreements; }
   public void setShowUseCaseAgreements(final boolean showUseCaseAgreements) { this.showUseCaseAgreements = showUseCaseAgreements; }
}
