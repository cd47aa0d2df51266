/*
 * Serializable value holder for one KBS record, with plain get/set pairs and a multi-line
 * toString. Start and end are each kept twice, once as a string and once as a Date. The setters
 * change each form on its own and nothing converts one into the other, so the two forms can
 * disagree. Every field starts as null.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.data;

import java.io.Serializable;
import java.util.Date;

/**
 * KBSData.java 
 */
public class KBSData implements Serializable { 

    private static final long serialVersionUID = 8718196110534941418L; 

    private String kbsType = null;
    private String kbsTypeDetail = null;
    /**
     * This field is set apart from kbsStartDate with no link between them, so callers that need
     * both forms must set both; kbsEnd and kbsEndDate work the same way.
     */
    private String kbsStart = null;  
    private Date   kbsStartDate = null;
    private String kbsEnd = null;
    private Date   kbsEndDate = null;
    private String kbsOwner = null;
    private String kbsCreator = null;
    private String kbsReason = null;  
     
    
    public String getKbsType() {
        return kbsType;
    }
    public void setKbsType(String kbsType) {
        this.kbsType = kbsType;
    }
    public String getKbsTypeDetail() {
        return kbsTypeDetail;
    }
    public void setKbsTypeDetail(String kbsTypeDetail) {
        this.kbsTypeDetail = kbsTypeDetail;
    }
    public String getKbsStart() {
        return kbsStart;
    }
    public Date getKbsStartDate() {
        return kbsStartDate;
    }
    public void setKbsStart(String kbsStart) {
        this.kbsStart = kbsStart;
    }
    public void setKbsStartDate(Date kbsStartDate) {
        this.kbsStartDate = kbsStartDate;
    }
    public String getKbsEnd() {
        return kbsEnd;
    }
    public Date getKbsEndDate() {
        return kbsEndDate;
    }
    public void setKbsEnd(String kbsEnd) {
        this.kbsEnd = kbsEnd;
    }
    public void setKbsEndDate(Date kbsEndDate) {
        this.kbsEndDate = kbsEndDate;
    }
    public String getKbsCreator() {
        return kbsCreator;
    }
    public void setKbsCreator(String kbsCreator) {
        this.kbsCreator = kbsCreator;
    }
    public String getKbsOwner() {
        return kbsOwner;
    }
    public void setKbsOwner(String kbsOwner) {
        this.kbsOwner = kbsOwner;
    }
    public String getKbsReason() {
        return kbsReason;
    }
    public void setKbsReason(String kbsReason) {
        this.kbsReason = kbsReason;
    }

    /**
     * Each field goes on its own line after a leading newline, so the output starts with an empty
     * line, and a null field prints as the text null. The two Date fields are left out, so only
     * the string forms of start and end appear.
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("\nKBSData");
        sb.append("\nkbsType: " + kbsType);
        sb.append("\nkbsTypeDetail: " + kbsTypeDetail);
        sb.append("\nkbsStart: " + kbsStart);
        sb.append("\nkbsEnd: " + kbsEnd);
        sb.append("\nkbsCreator: " + kbsCreator);
        sb.append("\nkbsOwner: " + kbsOwner);
        sb.append("\nkbsReason: " + kbsReason);
        
        return sb.toString();
    }
}
