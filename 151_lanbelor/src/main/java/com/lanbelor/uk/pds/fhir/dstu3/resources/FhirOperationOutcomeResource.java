/*
 * Builds one OperationOutcome issue from a severity, an issue type, an optional coded detail and
 * optional diagnostic text, and returns null when neither a code nor a diagnostic is given.
 */
package com.lanbelor.uk.pds.fhir.dstu3.resources;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.OperationOutcome;

public class FhirOperationOutcomeResource {

    public static OperationOutcome.OperationOutcomeIssueComponent getIssue(OperationOutcome.IssueSeverity severity,
                                                           OperationOutcome.IssueType issueType,
                                                           String code,
                                                           String system,
                                                           String diagnostic) {

        // If there is no code, and no diagnostic string there is no issue here so we return null
        OperationOutcome.OperationOutcomeIssueComponent ret = null;

        // Either value alone is enough: a diagnostic with no code gives an issue without details,
        // and a code alone gives an issue whose diagnostics are passed as null.
        if (code != null || diagnostic != null) {
            ret = new OperationOutcome.OperationOutcomeIssueComponent();
            ret.setSeverity(severity);
            ret.setDiagnostics(diagnostic);
            ret.setCode(issueType);

            if (code != null) {
                CodeableConcept codeableConcept = new CodeableConcept();
                codeableConcept.addCoding().setCode(code).setSystem(system);
                ret.setDetails(codeableConcept);
            }
        }
        return ret;
    }
}
