/*
 * Pairs a client PID record with a flag that says whether it may be removed. The one-argument
 * constructor sets the flag to false, and after construction only the flag can change, never the
 * record.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

public class PatientIdentifierWrapper {
    protected EhrPIDClientDto pid = null;
    protected boolean removable = false;

    public PatientIdentifierWrapper(EhrPIDClientDto pid) {
        this(pid, false);
    }

    public PatientIdentifierWrapper(EhrPIDClientDto pid, boolean removable) {
        this.pid = pid;
        this.removable = removable;
    }

    public EhrPIDClientDto getPid() {
        return pid;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
