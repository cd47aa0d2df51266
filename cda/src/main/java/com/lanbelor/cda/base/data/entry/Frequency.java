package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;

import java.io.Serializable;

/**
 * The frequency of an administration (HL7 v3 PIVL_TS/EIVL_TS): its period and phase, or the event it is related to.
 */
public class Frequency implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataType;
	private boolean institutionSpecified;
	private Value period;
	private ValueInterval phase;
	private Value standardDeviation;
	private ConceptDescriptor timingEvent;
	private ValueInterval offset;

	/**
	 * The type of the timing (PIVL_TS, EIVL_TS, ...).
	 */
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isInstitutionSpecified() {
		return institutionSpecified;
	}

	public void setInstitutionSpecified(boolean institutionSpecified) {
		this.institutionSpecified = institutionSpecified;
	}

	public Value getPeriod() {
		return period;
	}

	public void setPeriod(Value period) {
		this.period = period;
	}

	public ValueInterval getPhase() {
		return phase;
	}

	public void setPhase(ValueInterval phase) {
		this.phase = phase;
	}

	public Value getStandardDeviation() {
		return standardDeviation;
	}

	public void setStandardDeviation(Value standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	/**
	 * The event of an event related timing (EIVL), for example before meal.
	 */
	public ConceptDescriptor getTimingEvent() {
		return timingEvent;
	}

	public void setTimingEvent(ConceptDescriptor timingEvent) {
		this.timingEvent = timingEvent;
	}

	public ValueInterval getOffset() {
		return offset;
	}

	public void setOffset(ValueInterval offset) {
		this.offset = offset;
	}
}
