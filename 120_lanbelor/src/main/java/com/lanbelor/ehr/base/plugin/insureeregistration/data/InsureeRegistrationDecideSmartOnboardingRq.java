/*
 * Carries a caller's accept or decline decision on a preselected set of services, tied to an
 * artifact id, together with insuree identity data and two lists of use-case names, one accepted
 * and one declined. Values come in through the two-argument constructor or the setters and go out
 * unchanged through plain getters. Nothing here validates them or checks the boolean, the lists
 * and the identity fields against each other. toString renders every field except the mobile phone
 * number, which it masks.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * <font size="10"><b>InsureeRegistrationDecideSmartOnboardingRq</b></font><br>
 * This is InsureeRegistrationDecideSmartOnboardingRq : It represents a REST
 * request containing the accept / decline for the preselected services
 */
public class InsureeRegistrationDecideSmartOnboardingRq extends EhrRequestBase {
    private static final long serialVersionUID = 6054839269097733513L;
    private String artifactId = null;
    /**
     * Defaults to false, so an instance built with the no-argument constructor and never set reads
     * as a decline.
     */
    private boolean accepted = false;

    // insuree data
    private String familyName = null;
    private String givenName = null;
    private String birthdate = null;
    private String kvnr = null;
    private String mobilePhone = null;

    /**
     * Either list may stay null, and nothing here keeps the two lists disjoint or consistent with
     * the accepted flag.
     */
    private List<String> useCasesAccepted = null;
    private List<String> useCasesDeclined = null;

    /**
     * Constructor for InsureeRegistrationDecideSmartOnboardingRq
     */
    public InsureeRegistrationDecideSmartOnboardingRq() { super(); }

    /**
     * Constructor for InsureeRegistrationDecideSmartOnboardingRq
     *
     * @param artifactId the id of the artifact
     * @param accepted accept service preselection
     */
    public InsureeRegistrationDecideSmartOnboardingRq(String artifactId, boolean accepted) {
        // The implicit superclass constructor runs before these assignments; the identity fields
        // and both lists stay null until their setters are called.
        this.artifactId = artifactId;
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        // Starts from the buffer the base request builds for the runtime class, then appends one
        // "name: value" line per field in declaration order; a null field prints as the text null.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("artifactId: " + artifactId);
        sb.append("\n");
        sb.append("accepted: " + accepted);
        sb.append("\n");
        sb.append("familyName: " + familyName);
        sb.append("\n");
        sb.append("givenName: " + givenName);
        sb.append("\n");
        sb.append("birthdate: " + birthdate);
        sb.append("\n");
        sb.append("kvnr: " + kvnr);
        sb.append("\n");
        // Writes a fixed mask instead of the value, so the phone number never appears in this
        // string whether it is set or null.
        sb.append("mobilePhone: ********");
        sb.append("\n");
        sb.append("useCasesAccepted: " + useCasesAccepted);
        sb.append("\n");
        sb.append("useCasesDeclined: " + useCasesDeclined);
        sb.append("\n");
        return sb.toString();
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getKvnr() {
        return kvnr;
    }

    public void setKvnr(String kvnr) {
        this.kvnr = kvnr;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public List<String> getUseCasesAccepted() {
        return useCasesAccepted;
    }

    public void setUseCasesAccepted(List<String> useCasesAccepted) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through the getter.
        this.useCasesAccepted = useCasesAccepted;
    }

    public List<String> getUseCasesDeclined() {
        return useCasesDeclined;
    }

    public void setUseCasesDeclined(List<String> useCasesDeclined) {
        this.useCasesDeclined = useCasesDeclined;
    }
}
