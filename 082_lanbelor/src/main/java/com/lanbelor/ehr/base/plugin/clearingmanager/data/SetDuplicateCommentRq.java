/*
 * Holds the data for setting a comment: a free-text comment, one DuplicateOrigin and one
 * link-group patient DTO, all set and read through plain getters and setters. toString extends the
 * base request text from EhrRequestBase with these fields. A patient that is set is shown in a
 * dashed block, and one that is null is shown as a labelled "null".
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateOrigin;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class SetDuplicateCommentRq extends EhrRequestBase{

    /**
     * The serialization stream checks this value, so changing it stops instances written under the
     * old value from being read back.
     */
    private static final long serialVersionUID = 6465374166016812227L;


    private String duplicateComment;

    private DuplicateOrigin originPatient;
    private EhrPatientClientDto linkgroupPatient;


    /**
     * Builds on the StringBuffer from toStringBaseRequest for the runtime class. Each patient is
     * printed through its own toString inside banner lines, or as "OriginPatient: null" /
     * "LinkgroupPatient: null" when unset. Every section ends with a newline, so the sections stay
     * on separate lines.
     */
    public String toString() {
        StringBuffer sb = this.toStringBaseRequest(this.getClass());


        sb.append("Duplicate Comment: " + this.duplicateComment);
        sb.append("\n");

        if (originPatient != null) {
            sb.append("---- Origin Patient----");
            sb.append("\n");
            sb.append(originPatient);
            sb.append("\n");
            sb.append("---------------------------");
        } else {
            sb.append("OriginPatient: " + this.originPatient);
        }
        sb.append("\n");

        if (linkgroupPatient != null) {
            sb.append("---- Linkgroup Patient----");
            sb.append("\n");
            sb.append(linkgroupPatient);
            sb.append("\n");
            sb.append("---------------------------");
        } else {
            sb.append("LinkgroupPatient: " + this.linkgroupPatient);
        }
        sb.append("\n");


        return sb.toString();
    }

    public String getDuplicateComment() {
        return duplicateComment;
    }

    public void setDuplicateComment(String duplicateComment) {
        this.duplicateComment = duplicateComment;
    }

    public DuplicateOrigin getOriginPatient() {
        return originPatient;
    }

    public void setOriginPatient(DuplicateOrigin originPatient) {
        this.originPatient = originPatient;
    }

    public EhrPatientClientDto getLinkgroupPatient() {
        return linkgroupPatient;
    }

    public void setLinkgroupPatient(EhrPatientClientDto linkgroupPatient) {
        this.linkgroupPatient = linkgroupPatient;
    }
}
