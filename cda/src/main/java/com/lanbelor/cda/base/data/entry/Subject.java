/*
 * Holds the subject of an organizer, such as a relative in family history: a coded relationship, a
 * name and a coded gender. It is Serializable rather than an Entry and is referenced from
 * ObservationOrganizer.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.io.Serializable;

/**
 * The subject of an organizer (a relative for family history): relationship, name and gender.
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Relationship of the subject to the patient, as a code.
	 */
	private ConceptDescriptor subjectType;
	private String name;
	private ConceptDescriptor genderCode;

	public ConceptDescriptor getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(ConceptDescriptor subjectType) {
		this.subjectType = subjectType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ConceptDescriptor getGenderCode() {
		return genderCode;
	}

	public void setGenderCode(ConceptDescriptor genderCode) {
		this.genderCode = genderCode;
	}
}
