/*
 * Carries a status string, a list of DuplicateOrigin entries, one link-group patient, a start and
 * end date and a reverse flag. Callers create it empty and fill it through setters or
 * addOriginPatient. toString writes every field after the base request text, putting each origin
 * in its own banner block.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateOrigin;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Date;

public class SetDuplicateStatusRq extends EhrRequestBase {

    private static final long serialVersionUID = -7111383123826231818L;

    private String duplicateStatus;
    /**
     * Starts empty, so addOriginPatient works on a new instance without any setup. The getter
     * hands out this same list, so changes a caller makes to it show up in this request.
     */
    private ArrayList<DuplicateOrigin> originPatients = new ArrayList<DuplicateOrigin>();
    private EhrPatientClientDto linkgroupPatient;

    private Date startDate;
    private Date endDate;

    private boolean reverse;

    public SetDuplicateStatusRq() {
    }

    /**
     * The String argument is ignored, so this leaves every field at the same defaults as the
     * no-argument constructor.
     */
    public SetDuplicateStatusRq(String data) {
    }


    public String toString() {
        StringBuffer sb = this.toStringBaseRequest(this.getClass());


        sb.append("Duplicate Status: " + this.duplicateStatus);
        sb.append("\n");

        sb.append("Reverse: " + this.reverse);
        sb.append("\n");

        sb.append("Origin Patients: ");
        // A null list prints "null" right after the label, and an empty one prints "[]". Otherwise
        // each origin gets a newline and its own banner block, so two origins give two blocks.
        if (originPatients != null && !originPatients.isEmpty()) {
            for (DuplicateOrigin patient : originPatients) {
                sb.append("\n");
                sb.append("---- Origin Patient ----");
                sb.append("\n");
                sb.append(patient);
                sb.append("\n");
                sb.append("------------------------");
            }
        } else {
            sb.append(this.originPatients);
        }
        sb.append("\n");

        if (linkgroupPatient != null) {
            sb.append("---- Linkgroup Patient ----");
            sb.append("\n");
            sb.append(linkgroupPatient);
            sb.append("\n");
            sb.append("---------------------------");
        } else {
            sb.append("LinkgroupPatient: " + this.linkgroupPatient);
        }
        sb.append("\n");

        // Dates print through Date.toString, or as "null" when unset.
        sb.append("Start Date: " + this.startDate);
        sb.append("\n");
        sb.append("End Date: " + this.endDate);
        sb.append("\n");

        return sb.toString();
    }


    public String getDuplicateStatus() {
        return duplicateStatus;
    }

    public void setDuplicateStatus(String duplicateStatus) {
        this.duplicateStatus = duplicateStatus;
    }

    public ArrayList<DuplicateOrigin> getOriginPatients() {
        return originPatients;
    }

    /**
     * Stores the given list itself and does not copy it. After this is given null,
     * addOriginPatient fails with NullPointerException.
     */
    public void setOriginPatients(ArrayList<DuplicateOrigin> originPatients) {
        this.originPatients = originPatients;
    }

    public void addOriginPatient(DuplicateOrigin originPatient) {
        this.originPatients.add(originPatient);
    }

    public EhrPatientClientDto getLinkgroupPatient() {
        return linkgroupPatient;
    }

    public void setLinkgroupPatient(EhrPatientClientDto linkgroupPatient) {
        this.linkgroupPatient = linkgroupPatient;
    }


    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
