/*
 * Turns any exception into a single-issue FHIR OperationOutcome with ERROR severity. It keeps the
 * issue type, text and location only when the exception carries an SExceptionInfoUserInfo; every
 * other exception gets a fixed generic issue.
 */
package com.lanbelor.susi.user.fhir.common;

import com.lanbelor.exception.SException;
import com.lanbelor.fhir.creator.r4.datatype.OperationOutcomeCreator;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;

import org.hl7.fhir.r4.model.OperationOutcome;

public class ProviderUtils {
    public static OperationOutcome createOperationOutcome(Exception e) {
        OperationOutcome ret = null;
        // The instanceof test on e runs first, so the cast in the second test never sees a
        // non-SException. An SException with any other info type takes the generic branch.
        if (e instanceof SException && ((SException)e).getInfo() instanceof SExceptionInfoUserInfo){
            SException se = (SException)e;
            SExceptionInfoUserInfo sInfo = (SExceptionInfoUserInfo)se.getInfo();
            ret = OperationOutcomeCreator.createOperationOutcome(OperationOutcome.IssueSeverity.ERROR, sInfo.getIssueType(), null, null, sInfo.getText(), se.getLocation());
        }else {
            ret = OperationOutcomeCreator.createOperationOutcome(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.PROCESSING, null, null, "An error occured when creating the Resource", "Resource Creation");
        }
        
        return ret;
    }    
}
