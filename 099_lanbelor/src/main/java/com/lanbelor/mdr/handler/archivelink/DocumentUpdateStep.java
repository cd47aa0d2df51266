/*
 * Names the steps of a document update and chains them: starting at GENERIC_DOCUMENT_UPDATE, each
 * nextStep leads on to FUCO_MAPPING, whose nextStep is null.
 */
package com.lanbelor.mdr.handler.archivelink;

import java.util.stream.Stream;

public enum DocumentUpdateStep {
	FUCO_MAPPING("FUCO XDS Metadata","FUCO MAPPING", null),
	DOCTYPE_MAPPING("Doctype XDS Metadata","DOCTYPE MAPPING", FUCO_MAPPING),
	XDS_METADATA("Static XDS Metadata","XDS METADATA", DOCTYPE_MAPPING),
	PATIENT_INFORMATION("Patient Identification","PID", XDS_METADATA),
	GENERIC_DOCUMENT_UPDATE("Generic Document Update","Generic Document Update", PATIENT_INFORMATION);
	
	String description;
	String label;
	DocumentUpdateStep nextStep;
	
	private DocumentUpdateStep(String description, String label, DocumentUpdateStep nextStep) {
		this.description = description;
		this.label = label;
		this.nextStep = nextStep;
	}
	
	/**
	 * Matches the constant name, not the label, ignoring case, so "pid" or null yields
	 * GENERIC_DOCUMENT_UPDATE, while "pid" would not reach PATIENT_INFORMATION.
	 */
	public static DocumentUpdateStep forName (String name) {
		return Stream.of(DocumentUpdateStep.values())
				.filter(step -> step.name().equalsIgnoreCase(name))
				.findFirst()
				.orElse(GENERIC_DOCUMENT_UPDATE);
	}

}
