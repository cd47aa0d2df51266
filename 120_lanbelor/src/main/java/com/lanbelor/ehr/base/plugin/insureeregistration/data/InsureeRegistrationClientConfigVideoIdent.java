package com.lanbelor.ehr.base.plugin.insureeregistration.data;

/**
 * <font size="10"><b>InsureeRegistrationClientConfigVideoIdent</b></font><br>
 * This is InsureeRegistrationClientConfigVideoIdent: It represents the client
 * configuration for the video identification.
 */
public class InsureeRegistrationClientConfigVideoIdent extends InsureeRegistrationClientConfig {
    /**
     * Changing this value stops previously serialized instances of this class from being read back
     * with the current class.
     */
    private static final long serialVersionUID = 3698333261872904669L;
    /**
     * Stays null until the setter supplies a file name, so readers must handle the unset case.
     */
    protected String fileNameParticipatingHcps = null;
    /**
     * Defaults to false, so video identification stays off unless the configuration enables it.
     */
    protected boolean enableVideoIdent = false;

    /**
     * default Constructor
     */
    public InsureeRegistrationClientConfigVideoIdent() { super(); };

    /**
     * Returns the name of the configuration file to load for the list of
     * participating hcps.
     *
     * @return file name of the configuration.
     */
    public String getFileNameParticipatingHcps() {
        return fileNameParticipatingHcps;
    }

    /**
     * Sets the name of the file containing the list of participating hcps.
     *
     * @param fileNameParticipatingHcps
     *            the name of the file to set
     */
    public void setFileNameParticipatingHcps(String fileNameParticipatingHcps) {
        this.fileNameParticipatingHcps = fileNameParticipatingHcps;
    }

    /**
     * The is-prefix makes bean-style mappers see this property as enableVideoIdent.
     */
    public boolean isEnableVideoIdent() {
        return enableVideoIdent;
    }

    public void setEnableVideoIdent(boolean enableVideoIdent) {
        this.enableVideoIdent = enableVideoIdent;
    }

}
