/*
 * Reduces a FHIR MethodOutcome to a single issue type that signals failure, logging every issue
 * along the way. extractIssueType returns null when there is no outcome, no OperationOutcome, or
 * no issue of severity error or fatal, and callers read null as success.
 */
package com.lanbelor.fhir.pix;

import ca.uhn.fhir.rest.api.MethodOutcome;

import com.lanbelor.translog.log.msg.STL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.StringType;

public class OutcomeParser {

	/**
	 * Severities treated as failure; warning and information issues are logged but never set the
	 * result.
	 */
	private static HashSet<OperationOutcome.IssueSeverity> ERROR_SEVERITY = new HashSet<OperationOutcome.IssueSeverity>(
			Arrays.asList(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueSeverity.FATAL));

	private STL logger = null;

	public OutcomeParser(final STL logger) {
		this.logger = logger;
	}

	public OperationOutcome.IssueType extractIssueType(final MethodOutcome outcome) {

		OperationOutcome.IssueType ret = null;

		if (outcome != null) {
			
			logger.info("Parsing the Outcome");
			
			if (outcome.getOperationOutcome() != null) {
	
				logger.info("Parsing the Operation Outcome");
	
				if (outcome.getOperationOutcome() instanceof OperationOutcome) {
					
					OperationOutcome operationOutcome = (OperationOutcome) outcome.getOperationOutcome();
	
					if (operationOutcome.hasIssue()) {
						// The loop does not stop at the first failure, so the last error or fatal
						// issue wins; e.g. ERROR/processing followed by FATAL with no code gives
						// UNKNOWN.
						for (final OperationOutcome.OperationOutcomeIssueComponent issue : operationOutcome.getIssue()) {
							if (ERROR_SEVERITY.contains(issue.getSeverity())) {	
								logger.info("Operation Failed with Severity: " + issue.getSeverity());
								ret = issue.getCode();
								//if we get a null ensure UNKNOWN is returned
								if (ret == null) {
									ret = OperationOutcome.IssueType.UNKNOWN;
								}
							}	
							logger.info("Issue.Severity : " + issue.getSeverity());
							logger.info("Issue.Code : " + issue.getCode());
							logger.info("Issue.Details : " + issue.getDetails());
							logger.info("Issue.Diagnostics : " + issue.getDiagnostics());
							
							if (issue.hasLocation()) {
								
								// Several locations are joined with newlines into one log entry.
								final String detail = issue.getLocation()
										.stream()
										.map(StringType::getValue)
										.collect(Collectors.joining("\n"));
									
								logger.info("Issue.Location : " + detail);
							}
							
						}
					}
				}
			}			
		}

		return ret;
	}
}
