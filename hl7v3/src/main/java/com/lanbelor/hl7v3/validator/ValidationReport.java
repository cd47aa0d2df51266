package com.lanbelor.hl7v3.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The findings of an XML schema validation: warnings, errors and fatal errors, each with where it
 * was found (the XPath of the element) and its cause.
 */
public class ValidationReport {

	private final List<ValidationError> errors = new ArrayList<ValidationError>();

	/**
	 * Whether the document has no error (warnings aside).
	 */
	public boolean isValid() {
		return errors.stream().noneMatch(e -> !"WARNING".equals(e.getSeverity()));
	}

	/**
	 * All findings, in the order they were found.
	 */
	public List<ValidationError> getAllErrors() {
		return errors;
	}

	void add(ValidationError error) {
		errors.add(error);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(isValid() ? "valid" : "invalid");
		for (ValidationError e : errors)
			sb.append(System.lineSeparator()).append(e.getSeverity()).append(" at ").append(e.getXpath()).append(": ").append(e.getCause());
		return sb.toString();
	}

	/**
	 * One finding.
	 */
	public static class ValidationError {
		private final String severity;
		private final String xpath;
		private final String cause;

		ValidationError(String severity, String xpath, String cause) {
			this.severity = severity;
			this.xpath = xpath;
			this.cause = cause;
		}

		public String getSeverity() {
			return severity;
		}

		public String getXpath() {
			return xpath;
		}

		public String getCause() {
			return cause;
		}
	}
}
