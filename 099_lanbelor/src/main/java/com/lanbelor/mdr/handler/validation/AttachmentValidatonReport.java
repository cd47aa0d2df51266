/*
 * Holds the schema and schematron results of one attachment validation. When a schematron report
 * is set, only its failed assertions whose role is ERROR or FATAL are kept. isSuccess and toString
 * combine both reports and skip whichever is absent.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.hl7v3.validator.ValidationReport;
import com.lanbelor.xml.validation.schematron.svrl.FailedAssert;
import com.lanbelor.xml.validation.schematron.svrl.SchematronOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AttachmentValidatonReport {
	
	/**
	 * Roles are compared in upper case, so "error" counts as a failure while "warning" or a null
	 * role does not.
	 */
	private static final HashSet<String> SCH_ERROR_ROLES  = new HashSet<String>(
			Arrays.asList("ERROR", "FATAL")
			);
	
	private ValidationReport schemaValidationReport;
	private SchematronOutput schematronValidationReport;
	/**
	 * Stays null until a schematron report with a non-null result list is set.
	 */
	private List<FailedAssert> schematronFailedAssertions = null;
	
	public List<FailedAssert> getSchematronFailedAssertions(){
		return this.schematronFailedAssertions;
	}
	
	public void setSchematronValidationReport(SchematronOutput schematronValidationReport){
		this.schematronValidationReport = schematronValidationReport;
		
		// A null report, or a null result list, leaves the filtered assertions untouched.
		if(schematronValidationReport == null || schematronValidationReport.getActivePatternAndFiredRuleAndFailedAssert() == null) {
			return;
		}
		
		this.schematronFailedAssertions = schematronValidationReport.getActivePatternAndFiredRuleAndFailedAssert().stream()
				.filter(FailedAssert.class::isInstance).map(FailedAssert.class::cast)
				.filter(x -> x.getRole() != null && SCH_ERROR_ROLES.contains(x.getRole().toUpperCase())).collect(Collectors.toList());
		
	}
	
	public ValidationReport getSchemaValidationReport() {
		return schemaValidationReport;
	}
	public void setSchemaValidationReport(ValidationReport schemaValidationReport) {
		this.schemaValidationReport = schemaValidationReport;
	}
	
	/**
	 * A missing report counts as passing. For example, a schematron report with one FATAL
	 * assertion gives false, while two null reports give true.
	 */
	public boolean isSuccess() {
		boolean ret = true;
		
		if(this.schematronValidationReport != null) {
			ret = ret && (this.schematronFailedAssertions == null || this.schematronFailedAssertions.size() == 0) ; 
		}
		
		if(this.schemaValidationReport != null) {
			ret = ret && this.schemaValidationReport.isValid();
		}
		
		return ret;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if(this.schematronValidationReport != null) {
			sb.append("Schematron Report");
			sb.append(System.lineSeparator());
			// The schematron section lists one filtered assertion per line and shows only the
			// header when the list is null.
			if(this.schematronFailedAssertions != null) {
				sb.append(this.schematronFailedAssertions.stream().map(x -> toString(x)).collect(Collectors.joining(System.lineSeparator())));
			}
			sb.append(System.lineSeparator());
		}
		
		if(this.schemaValidationReport != null) {
			sb.append("Schema Report");
			sb.append(System.lineSeparator());
			sb.append(this.schemaValidationReport.toString());
			sb.append(System.lineSeparator());
		}
		
		return sb.toString();
	}
	
	/**
	 * Joins each non-null field of the assertion with ", "; a null assertion gives an empty
	 * string.
	 */
	private static String toString(FailedAssert failedAssert) {
		String ret = "";
		
		if(failedAssert != null) {
			List<String> values = new ArrayList<String>();	
			
			if(failedAssert.getId() != null) {
				values.add("Id: " + failedAssert.getId());
			}
			
			if(failedAssert.getFlag() != null) {
				values.add("Flag: " + failedAssert.getFlag());
			}
			
			if(failedAssert.getLocation() != null) {
				values.add("Location: " + failedAssert.getLocation());
			}
			
			if(failedAssert.getTest() != null) {
				values.add("Test: " + failedAssert.getTest());
			}
			
			if(failedAssert.getText() != null) {
				values.add("Text: " + failedAssert.getText());
			}
			
			// Diagnostic references are added only when present and are joined with "; ".
			if(failedAssert.getDiagnosticReference() != null && failedAssert.getDiagnosticReference().size() > 0) {
				values.add("DiagnosticReferences: " + failedAssert.getDiagnosticReference().stream()
						.map(x ->  "(Diagnostic: " + x.getDiagnostic() + ", Text: " + x.getText()).collect(Collectors.joining("; "))
						);
			}
			
			ret = values.stream().collect(Collectors.joining(", "));
		}
		
		return ret;
	}
}
