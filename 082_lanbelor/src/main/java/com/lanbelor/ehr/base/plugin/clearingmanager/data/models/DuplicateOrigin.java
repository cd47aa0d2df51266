/*
 * Serializable pairing of a patient DTO with a DuplicateType, plus two optional identifiers (pid
 * and svnr) of the same EhrPIDClientDto type. SetDuplicateCommentRq holds one of these and
 * SetDuplicateStatusRq holds a list. toString prints all four fields, one per line.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.Serializable;

public class DuplicateOrigin implements Serializable {

    private static final long serialVersionUID = 7362655382115893466L;

    private DuplicateType type;
    
    private EhrPatientClientDto patient;
    private EhrPIDClientDto pid;
    private EhrPIDClientDto svnr;
    
    public DuplicateOrigin() {
    }

    /**
     * Sets only the patient and the type. pid and svnr stay null until setPID or setSVNR is
     * called.
     */
    public DuplicateOrigin(EhrPatientClientDto patient, DuplicateType type) {
        this.patient = patient;
        this.type = type;
    }


    public DuplicateType getType() {
        return type;
    }

    public void setType(DuplicateType type) {
        this.type = type;
    }

    public EhrPatientClientDto getPatient() {
        return patient;
    }

    public void setPatient(EhrPatientClientDto patient) {
        this.patient = patient;
    }

    public EhrPIDClientDto getPID() {
        return pid;
    }

    public void setPID(EhrPIDClientDto pid) {
        this.pid = pid;
    }

    public EhrPIDClientDto getSVNR() {
        return svnr;
    }

    public void setSVNR(EhrPIDClientDto svnr) {
        this.svnr = svnr;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Patient: " + this.patient);
        sb.append("\n");
        sb.append("Pid: " + this.pid);
        sb.append("\n");
        sb.append("Svnr: " + this.svnr);
        sb.append("\n");
        // Prints the name and ordinal, so REMOTE gives "REMOTE - 2" and a null type gives "null".
        // The ordinal follows the declaration order in DuplicateType, so reordering those
        // constants changes this output.
        sb.append("DuplicateType: " + (this.type != null ? this.type.toString() + " - " + this.type.ordinal() : null));
        sb.append("\n");

        return sb.toString();
    }
}
