package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <font size="10"><b>InsureeRegistrationGetUserInfoRsp</b></font><br>
 * This is <b>InsureeRegistrationGetUserInfoRsp</b>: It represents the response
 * containing the user information.
 */
public class InsureeRegistrationGetUserInfoRsp extends EhrResponseBase {
    private static final long serialVersionUID = 7347727524849990486L;
    private String familyName = null; // insuree familyname.
    private String givenName = null; // insuree givenname.

    /**
     * Constructor for InsureeRegistrationGetUserInfoRsp
     */
    public InsureeRegistrationGetUserInfoRsp() {
        // Leaves both names null until the setters are called.
        super();
    }

    /**
     * Constructor for InsureeRegistrationGetUserInfoRsp
     *
     * @param familyName
     *            insuree family name
     * @param givenName
     *            insuree given name
     */
    public InsureeRegistrationGetUserInfoRsp(String familyName, String givenName) {
        // Both values are stored as given. Null is accepted and toString prints it as "null".
        this.familyName = familyName;
        this.givenName = givenName;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());

        // These labels are capitalised and put the colon before the space, unlike the other
        // messages in this package, so log readers must allow both forms.
        sb.append("FamilyName :" + familyName);
        sb.append("\n");
        sb.append("GivenName :" + givenName);
        sb.append("\n");

        return sb.toString();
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
}
