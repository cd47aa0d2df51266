/*
 * An immutable holder of one coded concept, filled once by the constructor;
 * KeyObjectCreator.putCode copies its four fields into a code item.
 */
package com.lanbelor.dicom.kos.dataobject;

/**
 * A DICOM coded concept: coding scheme designator and version, code value, code meaning.
 */
public class DicomCodeDefinition {

	private final String codingSchemeDesignator;
	/**
	 * May be null: putCode then leaves the version out, as happens with the Person Observer Name
	 * and Key Object Description codes.
	 */
	private final String codingSchemeVersion;
	private final String codeValue;
	private final String codeMeaning;

	public DicomCodeDefinition(String codingSchemeDesignator, String codingSchemeVersion, String codeValue, String codeMeaning) {
		this.codingSchemeDesignator = codingSchemeDesignator;
		this.codingSchemeVersion = codingSchemeVersion;
		this.codeValue = codeValue;
		this.codeMeaning = codeMeaning;
	}

	public String getCodingSchemeDesignator() {
		return codingSchemeDesignator;
	}

	public String getCodingSchemeVersion() {
		return codingSchemeVersion;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public String getCodeMeaning() {
		return codeMeaning;
	}
}
