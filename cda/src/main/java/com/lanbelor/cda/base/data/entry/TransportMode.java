/*
 * Holds how the patient was transported to or from the emergency department, with free text and a
 * start and end time. hasValue reports whether any of these is set.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.util.Date;

/**
 * The mode of transport of the patient to or from the emergency department.
 */
public class TransportMode extends Entry {

	private ConceptDescriptor transportMode;
	private String description;
	private Date effectiveTime;
	private Date endTime;

	public ConceptDescriptor getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(ConceptDescriptor transportMode) {
		this.transportMode = transportMode;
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
		// True when any one field has content: a code that has a value, non-empty text, or either
		// time. For example, an empty description with every other field null gives false.
		return (transportMode != null && transportMode.hasValue())
				|| (description != null && !description.isEmpty())
				|| effectiveTime != null
				|| endTime != null;
	}
}
