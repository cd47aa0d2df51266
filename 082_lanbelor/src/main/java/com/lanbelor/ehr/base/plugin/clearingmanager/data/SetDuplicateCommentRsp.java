/*
 * Response for the comment request: an error flag plus a DblMngAdministrationRsp payload, with a
 * toString that appends both to the base response text from toStringBaseRsp.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SetDuplicateCommentRsp extends EhrResponseBase{
    private static final long serialVersionUID = -3005601804602813883L;

    /**
     * Starts as a fresh instance, so the getter returns non-null unless
     * setDblMngAdministrationRsp(null) was called.
     */
    private DblMngAdministrationRsp dblMngAdministrationRsp = new DblMngAdministrationRsp();
    private boolean error;

    /**
     * Uses the StringBuilder from toStringBaseRsp. The payload is printed in banner lines when
     * present. The null branch prints "DblMngAdministrationRsp: null" and is reached only after a
     * null was set.
     */
    public String toString() {
        StringBuilder sb = this.toStringBaseRsp(this.getClass());
        sb.append("ERROR Status: " + this.error);
        sb.append("\n");

        if (dblMngAdministrationRsp != null) {
            sb.append("---- DblMngAdministrationRsp ----");
            sb.append("\n");
            sb.append(dblMngAdministrationRsp);
            sb.append("\n");
            sb.append("---------------------------");
        } else {
            sb.append("DblMngAdministrationRsp: " + this.dblMngAdministrationRsp);
        }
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
