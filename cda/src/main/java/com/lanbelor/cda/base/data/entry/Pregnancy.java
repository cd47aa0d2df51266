/*
 * Holds one pregnancy history observation as an Entry: the coded event, its value, free text and
 * the time it took effect. Nothing is checked or derived.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

import java.util.Date;

/**
 * A pregnancy history observation: the event and its value.
 */
public class Pregnancy extends Entry {

	private ConceptDescriptor event;
	/**
	 * Kept as a Value, a different type from the coded event, so the event and its result are set
	 * separately.
	 */
	private Value detail;
	private String description;
	/**
	 * A single point in time: unlike Problem, no end time is kept.
	 */
	private Date effectiveTime;

	/**
	 * The observation (pregnancy event).
	 */
	public ConceptDescriptor getEvent() {
		return event;
	}

	public void setEvent(ConceptDescriptor event) {
		this.event = event;
	}

	/**
	 * The value of the observation.
	 */
	public Value getDetail() {
		return detail;
	}

	public void setDetail(Value detail) {
		this.detail = detail;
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
}
