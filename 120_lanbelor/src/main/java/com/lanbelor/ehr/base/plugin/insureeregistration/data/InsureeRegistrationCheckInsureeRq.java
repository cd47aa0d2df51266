/*
 * Request that carries a KV number and a birthdate, both as plain strings, set through the
 * two-argument constructor or the setters. No format or checksum test runs here; values travel
 * exactly as given.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationCheckInsureeRq extends EhrRequestBase {

    private static final long serialVersionUID = -6485440577420137107L;

    private String kvnr = null;
    private String birthdate = null;



    public InsureeRegistrationCheckInsureeRq() {
        super();
    }

    /**
     * Stores both values as passed, null included, without any checks.
     */
    public InsureeRegistrationCheckInsureeRq(String kvnr, String birthdate ) {
        super();
        this.kvnr = kvnr;
        this.birthdate = birthdate;
    }



    @Override
    public String toString() {

        // Starts from the base request text for this class and appends each field on its own line;
        // both values are written in full, and a null field prints as "null".
        StringBuffer sb = super.toStringBaseRequest(getClass());
        sb.append("kvnr: " + kvnr);
        sb.append("\n");
        sb.append("birthdate: " + birthdate);
        sb.append("\n");

        return sb.toString();
    }



    public String getKvnr() {
        return kvnr;
    }
    public void setKvnr(String kvnr) {
        this.kvnr = kvnr;
    }

    public String getBirthdate() {
        return birthdate;
    }
    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }


}
