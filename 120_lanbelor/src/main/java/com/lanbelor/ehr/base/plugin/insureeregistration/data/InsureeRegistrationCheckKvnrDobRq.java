/*
 * Request with the same two string fields as the insuree check request, a KV number and a
 * birthdate. They are stored unchanged and written in full by toString.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationCheckKvnrDobRq extends EhrRequestBase {

    private static final long serialVersionUID = -613728649250981092L;

    private String kvnr = null;
    private String birthdate = null;



    public InsureeRegistrationCheckKvnrDobRq() {
        super();
    }

    /**
     * Stores both values as passed, null included; nothing is parsed or checked.
     */
    public InsureeRegistrationCheckKvnrDobRq(String kvnr, String birthdate ) {
        super();
        this.kvnr = kvnr;
        this.birthdate = birthdate;
    }



    @Override
    public String toString() {

        // Base request text plus one line per field; a null field prints as "null".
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
