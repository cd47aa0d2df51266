/*
 * Response type that adds nothing to MoveScuRsp. Its constructors pass their arguments straight
 * through, so the fields, defaults and toString are the parent's.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.util.List;

public class Rad69ScuRsp extends MoveScuRsp {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -4279199549733519904L;
    
    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public Rad69ScuRsp() {

    }
 
    public Rad69ScuRsp(List<String> runningDicomMove) {
        super(runningDicomMove);
    }
    
    /**
     * Stores the studyUid argument in the parent's study field, where getStudy reads it back.
     */
    public Rad69ScuRsp(int progress, String studyUid, String calledAET, String moveAET, String feedbackID, String jsonResponse) {
        super(progress, studyUid, calledAET, moveAET, feedbackID, jsonResponse);
    }
    
}
