package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * <font size="10"><b>InsureeRegistrationQuerySmartOnboardingDataRq</b></font><br>
 * This is InsureeRegistrationQuerySmartOnboardingDataRq : It represents a REST
 * request for query smart onboarding data.
 */
public class InsureeRegistrationQuerySmartOnboardingDataRq extends EhrRequestBase {
    private static final long serialVersionUID = 7263759748789492981L;

    /**
     * Stays null with the no-argument constructor until the setter supplies an id.
     */
    private String artifactId = null;

    public InsureeRegistrationQuerySmartOnboardingDataRq() {
        super();
    }

    /**
     * Constructor
     *
     * @param artifactId
     *            the id of the artifact that should be queried
     */
    public InsureeRegistrationQuerySmartOnboardingDataRq(String artifactId) {
        this.artifactId = artifactId;
    }

    @Override
    public String toString() {
        StringBuffer sb = toStringBaseRequest( this.getClass() );
        // The artifact id is printed as given, and an unset id prints as "null".
        sb.append("artifactId: " + artifactId);
        sb.append("\n");
        return sb.toString();
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }
}
