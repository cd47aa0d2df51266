/*
 * Keeps one diagnosis as a code, an observation value, a description and a start and end time, and
 * reports through hasValue whether any of them carries content.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

import java.util.Date;

/**
 * A diagnosis entry (admission, discharge, referral, ED diagnosis or encounter result).
 */
public class Diagnosis extends Entry {

	private ConceptDescriptor diagnosis;
	private Value observation;
	private String description;
	private Date effectiveTime;
	private Date endTime;

	public ConceptDescriptor getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(ConceptDescriptor diagnosis) {
		this.diagnosis = diagnosis;
	}

	/**
	 * The diagnosis observation value.
	 */
	public Value getObservation() {
		return observation;
	}

	public void setObservation(Value observation) {
		this.observation = observation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Whether the entry holds a value.
	 */
	public boolean hasValue() {
		// Any one filled part is enough. A diagnosis with only an end time returns true, while one
		// whose code has no value, whose description is the empty string and whose times are null
		// returns false.
		return (diagnosis != null && diagnosis.hasValue())
				|| (observation != null && observation.hasValue())
				|| (description != null && !description.isEmpty())
				|| effectiveTime != null
				|| endTime != null;
	}
}
