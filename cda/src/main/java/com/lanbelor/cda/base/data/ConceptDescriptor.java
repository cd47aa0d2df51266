package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A coded value of a CDA document (HL7 v3 CD/CE/CV: code, codeSystem, codeSystemName, displayName) with its first translation.
 */
public class ConceptDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String codeSystem;
	private String codeSystemName;
	private String display;
	private Translation translation;
	private String codeSystemVersion;
	private String fhirSystem;

	public ConceptDescriptor() {
	}

	public ConceptDescriptor(String code) {
		this.code = code;
	}

	public ConceptDescriptor(String code, String display) {
		this.code = code;
		this.display = display;
	}

	public ConceptDescriptor(String code, String display, String codeSystem, String codeSystemName) {
		this.code = code;
		this.display = display;
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeSystem() {
		return codeSystem;
	}

	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}

	public String getCodeSystemName() {
		return codeSystemName;
	}

	public void setCodeSystemName(String codeSystemName) {
		this.codeSystemName = codeSystemName;
	}

	/**
	 * The displayName, for a physical quantity or text value its value.
	 */
	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * The first &lt;translation&gt;, null when there is none.
	 */
	public Translation getTranslation() {
		return translation;
	}

	public void setTranslation(Translation translation) {
		this.translation = translation;
	}

	/**
	 * True when the code or the display holds a non-empty value.
	 */
	public String getCodeSystemVersion() {
		return codeSystemVersion;
	}

	public void setCodeSystemVersion(String codeSystemVersion) {
		this.codeSystemVersion = codeSystemVersion;
	}

	public boolean hasValue() {
		return (code != null && !code.isEmpty()) || (display != null && !display.isEmpty());
	}

	/**
	 * The FHIR system (URI) of the code system.
	 */
	public void setFHIRSystem(String fhirSystem) {
		this.fhirSystem = fhirSystem;
	}
}
