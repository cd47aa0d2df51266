/*
 * Holds a patient education act as an Entry with a coded act, a status from EnumStatusCode and a
 * free-text comment; each field starts null and changes only through its setter.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.constant.EnumStatusCode;

/**
 * A patient education act.
 */
public class PatientEducation extends Entry {

	private ConceptDescriptor code;
	private EnumStatusCode statusCode;
	/**
	 * Free text kept exactly as given, or null when none was set.
	 */
	private String comment;

	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}

	public EnumStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(EnumStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
