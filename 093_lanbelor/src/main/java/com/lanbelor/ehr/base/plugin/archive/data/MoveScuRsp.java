/*
 * Holds the outcome of a move as progress, study, AE titles, a feedback ID and a JSON text, or
 * else as a list of running moves. Study description and date are the only fields with setters, so
 * they are the only ones that can change after construction. Rad69ScuRsp reuses both filling
 * constructors unchanged.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Response for a move. The six-argument constructor fills the per-move status, and the list
 * constructor fills only runningDicomMove. All other fields keep their defaults. In XML (the web
 * service's answer) it is its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MoveScuRsp extends EhrResponseBase {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -6213751880994262236L;
    
    /**
     * The no-argument and list constructors leave this at -1. Any other value came from the
     * six-argument constructor.
     */
    private int progress = -1;
    private String study = null;
    private String studyDescription = null;
    private Date studyDate = null;
    private String calledAET = null;
    private String moveAET = null;
    private String feedbackID = null;
    private String jsonResponse = null;
    /**
     * The six-argument constructor leaves this null, and toString does not print it, so it shows
     * only through getRunningDicomMove.
     */
    private List<String> runningDicomMove = null;
    
    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public MoveScuRsp() {

    }
 
    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getRunningDicomMove.
     */
    public MoveScuRsp(List<String> runningDicomMove) {
        this.runningDicomMove = runningDicomMove;
    }
    
    /**
     * Stores the values without checking them. Progress may be any int, including a negative one.
     */
    public MoveScuRsp(int progress, String study, String calledAET, String moveAET, String feedbackID, String jsonResponse) {
        this.progress = progress;
        this.study = study;
        this.calledAET = calledAET;
        this.moveAET = moveAET;
        this.feedbackID = feedbackID;
        this.jsonResponse = jsonResponse;
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
    	 // Prints the fields in declaration order. A null field prints as "null", and studyDate
    	 // uses Date's own toString format.
    	 StringBuilder sb = toStringBaseRsp(getClass());       
    	 sb.append("\n-- MoveScuRsp ResponseData --");
    	 sb.append("\nprogress: " + progress);
    	 sb.append("\nstudy: " + study);
    	 sb.append("\nstudyDescription: " + studyDescription);
    	 sb.append("\nstudyDate: " + studyDate);
    	 sb.append("\ncalledAET: " + calledAET);
    	 sb.append("\nmoveAET: " + moveAET);
    	 sb.append("\nfeedbackID: " + feedbackID);
    	 sb.append("\njsonResponse: " + jsonResponse);

    	 return sb.toString();
    }

    public int getProgress() {
        return progress;
    }

    public String getStudy() {
        return study;
    }
    
    public void setStudyDescription(String studyDescription) {
    	this.studyDescription = studyDescription;
    }
    
    public String getStudyDescription() {
    	return studyDescription;
    }
    
    public void setStudyDate(Date studyDate) {
    	this.studyDate = studyDate;
    }
    
    public Date getStudyDate() {
    	return studyDate;
    }

    /**
     * The getter names spell Aet while the fields spell AET. With field access, JAXB derives the
     * XML names from the fields, not from these getters.
     */
    public String getCalledAet() {
        return calledAET;
    }
    
    public String getMoveAet() {
        return moveAET;
    }

    public String getFeedbackID() {
        return feedbackID;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
    
    public List<String> getRunningDicomMove() {
    	return runningDicomMove;
    }
}
