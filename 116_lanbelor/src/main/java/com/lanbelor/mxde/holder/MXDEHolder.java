package com.lanbelor.mxde.holder;

import java.util.Objects;

import org.hl7.fhir.r4.model.Reference;

/** 
 * Holds the patient reference and XDS document data used by the mapping classes. 
 * 
 */
public class MXDEHolder {

	/**
	 * Subject / Patient Reference
	 */
	private Reference patientRef;
	
	/**
	 * XDS Document Unique ID
	 */
	private String xdsDocUniqueId;
	
	/**
	 * confidentialityCode for MXDE Document Bundle Resource
	 */
	private String confidentialityCode;
	
	/**
	 * Constructor initializing required variables
	 * @param patientRef	Reference pointing to the Subject/Patient of Interest
	 * @param xdsDocUniqueId	XDS Document Unique ID
	 */
	public MXDEHolder(Reference patientRef, String xdsDocUniqueId) {
		// A null patient reference or unique ID is rethrown as IllegalArgumentException, with the
		// NullPointerException and its message kept as the cause.
		try {
			Objects.requireNonNull(patientRef, "Patient Reference cannot be null - required by mapping classes");
			Objects.requireNonNull(xdsDocUniqueId, "XDS Unique ID cannot be null - MXDE extracts data from a CDA Document");
		}
		catch(NullPointerException e) {
			throw new IllegalArgumentException(e);
		}
		
		// Both fields are assigned only after both checks pass and have no setters, so they are
		// never null once the holder exists.
		this.patientRef = patientRef;
		this.xdsDocUniqueId = xdsDocUniqueId;
	}
	
	/**
	 * Get Subject / Patient Reference
	 * @return
	 */
	public Reference getPatientRef() {
		return this.patientRef;
	}

	/**
	 * Get XDS Document Unique ID
	 * @return
	 */
	public String getXdsDocUniqueId() {
		return this.xdsDocUniqueId;
	}
	
	/**
	 * Get MXDE Document Bundle Document Confidentiality Code
	 * @return
	 */
	public String getConfidentialityCode() {
		// Null until setConfidentialityCode is called, because the constructor leaves it unset.
		return confidentialityCode;
	}

	/**
	 * Set MXDE Document Bundle Confidentiality code
	 * @param confidentialityCode
	 */
	public void setConfidentialityCode(String confidentialityCode) {
		this.confidentialityCode = confidentialityCode;
	}
}
