/*
 * Binds an SVRL failed-assert element through its fields: the test, location, id, role and flag
 * attributes, and the text and diagnostic-reference children. The children must be in the SVRL
 * namespace to bind.
 */
package com.lanbelor.xml.validation.schematron.svrl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An assertion of a schematron that failed (SVRL failed-assert).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "diagnosticReference", "text" })
@XmlRootElement(name = "failed-assert", namespace = SchematronOutput.SVRL_NS)
public class FailedAssert {

	// Stays null when the element has no diagnostic references, until the getter creates a list.
	@XmlElement(name = "diagnostic-reference", namespace = SchematronOutput.SVRL_NS)
	protected List<DiagnosticReference> diagnosticReference;
	@XmlElement(namespace = SchematronOutput.SVRL_NS)
	protected String text;
	// No namespace is given, so these attributes match only when they are unqualified.
	@XmlAttribute
	protected String id;
	@XmlAttribute
	protected String location;
	@XmlAttribute
	protected String test;
	@XmlAttribute
	protected String role;
	@XmlAttribute
	protected String flag;

	public List<DiagnosticReference> getDiagnosticReference() {
		// Creates the list on first access and returns that same live list, so changes made
		// through it change this object.
		if (diagnosticReference == null) diagnosticReference = new ArrayList<DiagnosticReference>();
		return diagnosticReference;
	}

	public String getText() {
		// Surrounding whitespace and line breaks of the text element are trimmed; the result is
		// null when there is no text element.
		return text != null ? text.trim() : null;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getTest() {
		return test;
	}

	public String getRole() {
		return role;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * A diagnostic of the failed assertion.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class DiagnosticReference {
		/**
		 * The id of the diagnostic this reference names.
		 */
		@XmlAttribute
		protected String diagnostic;
		@XmlElement(namespace = SchematronOutput.SVRL_NS)
		protected String text;

		public String getDiagnostic() {
			return diagnostic;
		}

		public String getText() {
			// Unlike FailedAssert.getText, this text is returned untrimmed.
			return text;
		}
	}
}
