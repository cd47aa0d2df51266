/*
 * Registration settings: the shared client settings plus one StringValidationInfo per form input,
 * the code lists offered for gender and security questions, a KV number flag, a legal age and two
 * uniqueness flags. All members are plain fields with getters and setters; nothing is validated or
 * computed here, so a caller fills the object before others read it. The terms-of-use and
 * data-privacy URLs are redeclared here, which changes where their values live.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

public class InsureeRegistrationClientConfigRegistration extends InsureeRegistrationClientConfig {


    private static final long serialVersionUID = 1995268335547007043L;


    /**
     * One validation setting per form input, twelve in all, each null until set; a getter returns
     * null for any entry never assigned, so readers must handle a missing entry.
     */
    protected StringValidationInfo validationInfoKvnr = null;
    protected StringValidationInfo validationInfoBirthdate = null;
    protected StringValidationInfo validationInfoGender = null;
    protected StringValidationInfo validationInfoGivenName = null;
    protected StringValidationInfo validationInfoFamilyName = null;
    protected StringValidationInfo validationInfoMobilePhone = null;
    protected StringValidationInfo validationInfoEmail = null;
    protected StringValidationInfo validationInfoSecurityQuestion = null;
    protected StringValidationInfo validationInfoSecurityAnswer = null;
    protected StringValidationInfo validationInfoUsername = null;
    protected StringValidationInfo validationInfoPassword = null;
    protected StringValidationInfo validationInfoVerificationCode = null;

    /**
     * Code lists for the gender and security-question inputs; the setters keep the list passed in,
     * not a copy, so later changes to that list show through the getters.
     */
    protected List<Code> codesGender = null;
    protected List<Code> codesSecurityQuestions = null;


    /**
     * These hide the inherited fields of the same names. The overriding accessors below read and
     * write only these, so on this object the inherited fields stay null unless assigned directly,
     * and code that reads those inherited fields sees a different value than the getters return.
     */
    protected String urlTermsOfUse = null;
    protected String urlDataPrivacy = null;

    /**
     * Defaults to false; it only carries the setting and runs no KV number test itself.
     */
    protected boolean validateKvnr = false;

    /**
     * Kept as text; this class neither parses nor range-checks it, so any conversion to a number
     * is up to whoever reads it.
     */
    protected String legalAge = null;

    /**
     * Both uniqueness flags default to true, unlike validateKvnr, so they read true until a caller
     * sets them to false.
     */
    protected boolean checkUniqueEmail = true;
    protected boolean checkUniqueMobilePhone = true;



    public StringValidationInfo getValidationInfoKvnr() {
        return validationInfoKvnr;
    }
    /**
     * Stores the reference as given, null included; every setter in this class works the same way.
     */
    public void setValidationInfoKvnr(StringValidationInfo validationInfoKvnr) {
        this.validationInfoKvnr = validationInfoKvnr;
    }

    public StringValidationInfo getValidationInfoBirthdate() {
        return validationInfoBirthdate;
    }
    public void setValidationInfoBirthdate(StringValidationInfo validationInfoBirthdate) {
        this.validationInfoBirthdate = validationInfoBirthdate;
    }

    public StringValidationInfo getValidationInfoGender() {
        return validationInfoGender;
    }
    public void setValidationInfoGender(StringValidationInfo validationInfoGender) {
        this.validationInfoGender = validationInfoGender;
    }

    public StringValidationInfo getValidationInfoGivenName() {
        return validationInfoGivenName;
    }
    public void setValidationInfoGivenName(StringValidationInfo validationInfoGivenName) {
        this.validationInfoGivenName = validationInfoGivenName;
    }

    public StringValidationInfo getValidationInfoFamilyName() {
        return validationInfoFamilyName;
    }
    public void setValidationInfoFamilyName(StringValidationInfo validationInfoFamilyName) {
        this.validationInfoFamilyName = validationInfoFamilyName;
    }

    public StringValidationInfo getValidationInfoMobilePhone() {
        return validationInfoMobilePhone;
    }
    public void setValidationInfoMobilePhone(StringValidationInfo validationInfoMobilePhone) {
        this.validationInfoMobilePhone = validationInfoMobilePhone;
    }

    public StringValidationInfo getValidationInfoEmail() {
        return validationInfoEmail;
    }
    public void setValidationInfoEmail(StringValidationInfo validationInfoEmail) {
        this.validationInfoEmail = validationInfoEmail;
    }

    public StringValidationInfo getValidationInfoSecurityQuestion() {
        return validationInfoSecurityQuestion;
    }
    public void setValidationInfoSecurityQuestion(StringValidationInfo validationInfoSecurityQuestion) {
        this.validationInfoSecurityQuestion = validationInfoSecurityQuestion;
    }

    public StringValidationInfo getValidationInfoSecurityAnswer() {
        return validationInfoSecurityAnswer;
    }
    public void setValidationInfoSecurityAnswer(StringValidationInfo validationInfoSecurityAnswer) {
        this.validationInfoSecurityAnswer = validationInfoSecurityAnswer;
    }

    public StringValidationInfo getValidationInfoUsername() {
        return validationInfoUsername;
    }
    public void setValidationInfoUsername(StringValidationInfo validationInfoUsername) {
        this.validationInfoUsername = validationInfoUsername;
    }

    public StringValidationInfo getValidationInfoPassword() {
        return validationInfoPassword;
    }
    public void setValidationInfoPassword(StringValidationInfo validationInfoPassword) {
        this.validationInfoPassword = validationInfoPassword;
    }

    public StringValidationInfo getValidationInfoVerificationCode() {
        return validationInfoVerificationCode;
    }
    public void setValidationInfoVerificationCode(StringValidationInfo validationInfoVerificationCode) {
        this.validationInfoVerificationCode = validationInfoVerificationCode;
    }



    public List<Code> getCodesGender() {
        return codesGender;
    }
    public void setCodesGender(List<Code> codesGender) {
        this.codesGender = codesGender;
    }

    public List<Code> getCodesSecurityQuestions() {
        return codesSecurityQuestions;
    }
    public void setCodesSecurityQuestions(List<Code> codesSecurityQuestions) {
        this.codesSecurityQuestions = codesSecurityQuestions;
    }



    /**
     * Returns this class's own field, not the hidden inherited one.
     */
    @Override
    public String getUrlTermsOfUse() {
        return urlTermsOfUse;
    }
    @Override
    public void setUrlTermsOfUse(String urlTermsOfUse) {
        this.urlTermsOfUse = urlTermsOfUse;
    }

    @Override
    public String getUrlDataPrivacy() {
        return urlDataPrivacy;
    }
    @Override
    public void setUrlDataPrivacy(String urlDataPrivacy) {
        this.urlDataPrivacy = urlDataPrivacy;
    }



    public boolean isValidateKvnr() {
        return validateKvnr;
    }
    public void setValidateKvnr(boolean validateKvnr) {
        this.validateKvnr = validateKvnr;
    }

    public String getLegalAge() {
        return legalAge;
    }
    /**
     * Takes the text unchanged; a value that is not a number is accepted here.
     */
    public void setLegalAge(String legalAge) {
        this.legalAge = legalAge;
    }


    public boolean isCheckUniqueEmail() {
        return checkUniqueEmail;
    }
    public void setCheckUniqueEmail(boolean checkUniqueEmail) {
        this.checkUniqueEmail = checkUniqueEmail;
    }

    public boolean isCheckUniqueMobilePhone() {
        return checkUniqueMobilePhone;
    }
    public void setCheckUniqueMobilePhone(boolean checkUniqueMobilePhone) {
        this.checkUniqueMobilePhone = checkUniqueMobilePhone;
    }


}
