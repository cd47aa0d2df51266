/*
 * Error descriptors for the user services. Besides the level, text and code held by
 * SExceptionInfo, each one carries a FHIR OperationOutcome issue type.
 * ProviderUtils.createOperationOutcome reads that issue type and the text when it builds the
 * response for an SException whose info is of this class.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.r4.model.OperationOutcome;

public class SExceptionInfoUserInfo extends SExceptionInfo {

    private OperationOutcome.IssueType issueType = null;

    public SExceptionInfoUserInfo(STLLevel level, String text, String code, OperationOutcome.IssueType issueType) {
        // Every instance uses the SUSI prefix; only the level, text, code and issue type vary.
        super(level, text, ExceptionPrefix.SUSI, code);
        this.issueType = issueType;
    }

    /**
     * The constants are declared as SExceptionInfo, so a caller that needs the issue type must
     * check the runtime class, as ProviderUtils does. Codes run from usr-001 to usr-007, and each
     * is paired with the issue type that appears in the resulting OperationOutcome.
     */
    public final static SExceptionInfo MissingRequiredAttribute = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Missing Required Attribute", "usr-001", OperationOutcome.IssueType.REQUIRED);
    public final static SExceptionInfo AttributeNotSupported = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Attribute Not Supported", "usr-002", OperationOutcome.IssueType.NOTSUPPORTED);
    public final static SExceptionInfo SemanticValidationFailed = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Semantic Validation Failed", "usr-003", OperationOutcome.IssueType.INVALID);
    public final static SExceptionInfo NoResourceFound = new SExceptionInfoUserInfo(STLLevel.ERROR, "No Resource Found",
            "usr-004", OperationOutcome.IssueType.NOTFOUND);
    public final static SExceptionInfo ResourceCouldNotBeLocated = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Resource Could not be located", "usr-005", OperationOutcome.IssueType.INVALID);
    public final static SExceptionInfo DuplicateResourceDectected = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Duplicate Resource Detected", "usr-006", OperationOutcome.IssueType.DUPLICATE);
    public final static SExceptionInfo UnableToFetchResources = new SExceptionInfoUserInfo(STLLevel.ERROR,
            "Unable To Fetch Resources", "usr-007", OperationOutcome.IssueType.PROCESSING);

    public OperationOutcome.IssueType getIssueType() {
        return issueType;
    }

}
