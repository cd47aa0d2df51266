/*
 * Response for the status request: an error flag, false by default, and a DblMngAdministrationRsp
 * payload that starts as a new instance. toString appends both to the base response text.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SetDuplicateStatusRsp extends EhrResponseBase {

    private static final long serialVersionUID = -1142785073908266737L;

    private DblMngAdministrationRsp dblMngAdministrationRsp = new DblMngAdministrationRsp();
    private boolean error = false;

    public SetDuplicateStatusRsp() {
    }

    /**
     * The String argument is ignored, and the fields keep their initializer values.
     */
    public SetDuplicateStatusRsp(String data) {
    }

    public String toString() {
        StringBuilder sb = this.toStringBaseRsp(this.getClass());

        sb.append("ERROR Status: " + this.error);
        sb.append("\n");
        // The payload is printed inline after its label through its own toString, with no banner
        // lines. A null payload prints "null".
        sb.append("DblMngAdministrationRsp: " + this.dblMngAdministrationRsp);
        sb.append("\n");

        return sb.toString();
    }

    public DblMngAdministrationRsp getDblMngAdministrationRsp() {
        return dblMngAdministrationRsp;
    }

    public void setDblMngAdministrationRsp(DblMngAdministrationRsp dblMngAdministrationRsp) {
        this.dblMngAdministrationRsp = dblMngAdministrationRsp;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
