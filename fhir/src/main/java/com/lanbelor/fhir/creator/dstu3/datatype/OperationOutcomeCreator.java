package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.OperationOutcome;

/**
 * Builds a FHIR DSTU3 OperationOutcome with one issue.
 */
public class OperationOutcomeCreator {

	/**
	 * @param detailsSystem the system of the issue's details code (may be null)
	 * @param detailsCode the issue's details code (may be null)
	 * @param detailsText the text of the issue's details
	 * @param location the element the issue is about (may be null)
	 */
	public static OperationOutcome createOperationOutcome(OperationOutcome.IssueSeverity severity, OperationOutcome.IssueType type, String detailsSystem,
			String detailsCode, String detailsText, String location) {
		OperationOutcome ret = new OperationOutcome();
		OperationOutcome.OperationOutcomeIssueComponent issue = ret.addIssue();
		issue.setSeverity(severity);
		issue.setCode(type);
		if (detailsSystem != null || detailsCode != null || detailsText != null) {
			CodeableConcept details = new CodeableConcept();
			if (detailsSystem != null || detailsCode != null)
				details.addCoding(new Coding(detailsSystem, detailsCode, null));
			details.setText(detailsText);
			issue.setDetails(details);
		}
		if (location != null)
			issue.addLocation(location);
		return ret;
	}
}
